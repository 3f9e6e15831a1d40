/*
 * Tests the screen that shows the session's bound phone or, when there is no phone or no session,
 * a message and an Enter key that opens the binding or the login screen. Sessions come from the
 * stub server with a fresh openid for each test. The assertions read every TextView in the window
 * through texts and the intent that the Enter press started.
 */
package cn.lanbedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanbedor.utils.Configure;

import host.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** O25: the bound phone of the session, or the way to log in or to bind one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class ConversionActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        stub.StubServer.ensureStarted();
    }

    @Before
    public void noPhoneKnown() {
        // Cleared before each test, so the check that the screen stored the phone cannot pass on a
        // value left by an earlier test.
        Configure.boundPhone = null;
    }

    /**
     * A depth-first walk that appends the text of every TextView under v to out, in tree order,
     * and returns out. Views that are neither a TextView nor a ViewGroup add nothing.
     */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    static String started(Activity a) {
        GuideActivityTest.press(a, KeyEvent.KEYCODE_ENTER);
        // Reads the intent that the Enter press started. If the press started nothing, the chained
        // calls throw.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static String session(String openid) throws Exception {
        return Phone.get("http://www.server.example/apiv3.aspx?func=1&openid=" + openid + "&uuid=u1&platform=ipvh1");
    }

    @Test
    public void showsThePhoneBoundToTheSession() throws Exception {
        Configure.session = session("o" + System.nanoTime());
        // The phone is bound on the stub before the screen opens, so the screen's first load must
        // already find it.
        Phone.get("http://www.server.example/stub/bind?se=" + Configure.session + "&phone=13912345678");
        Activity a = Robolectric.buildActivity(ConversionActivity.class).setup().get();
        assertTrue(texts(a.getWindow().getDecorView(), new ArrayList<>()).contains("13912345678"));
        assertEquals("13912345678", Configure.boundPhone);
    }

    @Test
    public void withoutPhoneEnterOpensBinding() throws Exception {
        Configure.session = session("o" + System.nanoTime());
        Activity a = Robolectric.buildActivity(ConversionActivity.class).setup().get();
        assertTrue(texts(a.getWindow().getDecorView(), new ArrayList<>()).contains("您还未绑定手机哦"));
        assertEquals(BoundActivity.class.getName(), started(a));
    }

    @Test
    public void signedOutEnterOpensLogin() {
        Configure.session = null;
        Activity a = Robolectric.buildActivity(ConversionActivity.class).setup().get();
        assertTrue(texts(a.getWindow().getDecorView(), new ArrayList<>()).contains("您还未登录哦"));
        assertEquals(LoginActivity.class.getName(), started(a));
    }
}
