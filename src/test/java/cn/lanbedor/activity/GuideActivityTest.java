/*
 * Tests the first-run guide and the login screen through key presses, phone scans on the stub
 * server, and the intents each screen starts. A WeChat login sets Configure.session and
 * Configure.nickname. The binding guide follows until a phone is bound or the user skips, and then
 * the guide finishes and starts FlashActivity. The guide's shown flag and the stored session make
 * a later guide finish at once. Configure's session and nickname are static, so they are cleared
 * before every test.
 */
package cn.lanbedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import cn.lanbedor.utils.Configure;
import cn.lanbedor.utils.tools;

import host.Phone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** O1: the first-run guide (WeChat login and phone binding, or skip), the session kept for the next start; O27. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class GuideActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        stub.StubServer.ensureStarted();
    }

    @Before
    public void signedOut() {
        Configure.session = null;
        Configure.nickname = null;
    }

    /**
     * Sends a full key press, down then up, through dispatchKeyEvent, so the focused view handles
     * it as it would a remote key. Other test classes reuse this helper.
     */
    static void press(Activity a, int key) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /**
     * Takes the next intent the activity started from the shadow's queue, or null when none is
     * left.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void logInWithWeChatBindAPhoneAndStaySignedIn() throws Exception {
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        press(a, KeyEvent.KEYCODE_DPAD_CENTER); // "WeChat login" has the focus
        String user = "lily" + System.nanoTime(); // a WeChat user new to the server
        Phone.scan(a, user); // the phone confirms the login on the QR page
        assertTrue(Wait.until(() -> Configure.session != null, 5000));
        assertEquals(user, Configure.nickname);
        String session = Configure.session;
        assertFalse(Wait.until(a::isFinishing, 1000)); // no phone yet: the binding guide
        press(a, KeyEvent.KEYCODE_DPAD_CENTER); // "bind phone": the binding QR
        // Lets the binding QR page load before the phone scans it.
        Wait.until(() -> false, 1000);
        Phone.scan(a);
        assertTrue(Wait.until(a::isFinishing, 8000));
        assertEquals(FlashActivity.class.getName(), next(a).getComponent().getClassName());

        // the next start finds the session in the user provider and goes straight on
        Configure.session = null;
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The second guide restores the same session string the login produced, which was saved
        // before Configure.session was cleared.
        assertEquals(session, Configure.session);
        assertTrue(again.isFinishing());
    }

    @Test
    public void skipGoesOnWithoutSessionAndTheGuideIsShownOnce() {
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Moves the focus from the login choice to skip before the centre press.
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.isFinishing());
        assertEquals(FlashActivity.class.getName(), next(a).getComponent().getClassName());
        assertNull(Configure.session);
        // The skip stores GUIDE_KEY in the account preferences, and that flag is what makes the
        // next guide finish at once.
        assertTrue(tools.dm_getBool("account", "GUIDE_KEY", a));
        assertTrue(Robolectric.buildActivity(GuideActivity.class).setup().get().isFinishing());
    }

    @Test
    public void loginScreenOffersTheLoginAgainAndReturnsToItsCaller() throws Exception {
        // Marks the guide as already seen before the login screen opens. The screen must still
        // stay open for the login.
        tools.dm_setBool("account", "GUIDE_KEY", true, org.robolectric.RuntimeEnvironment.getApplication());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(a.isFinishing());
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Phone.scan(a, "reader" + System.nanoTime());
        assertTrue(Wait.until(() -> Configure.session != null, 5000));
        Wait.until(() -> false, 1000);
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT); // the binding guide: skip
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.isFinishing());
        // There is no next activity: after the login the screen only finishes, which returns
        // control to whatever opened it.
        assertNull(next(a));
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheUserIsRead() throws Exception {
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        String user = "max" + System.nanoTime();
        Phone.get("http://api.weixin.qq.com/stub/wx/expire"); // the token for the code expires before it is checked
        Phone.scan(a, user);
        assertTrue(Wait.until(() -> Configure.session != null, 5000));
        assertEquals(user, Configure.nickname);
    }
}
