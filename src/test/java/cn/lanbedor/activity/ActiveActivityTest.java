package cn.lanbedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import cn.lanbedor.ih.R;
import cn.lanbedor.iptv.BuyActivity;
import cn.lanbedor.utils.Configure;
import cn.lanbedor.utils.FilePath;
import cn.lanbedor.utils.tools;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** O12: the campaign page from the list that the start-up stored: QR pop-up, buy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class ActiveActivityTest {
    @Before
    public void campaign() throws Exception {
        // Set before every test, so each starts with these screen values, the campaign flag on and
        // no session.
        tools.mScreenWidth = 1280;
        tools.mScreenHeight = 720;
        tools.g_nDensity = 1;
        Configure.isActive = 1;
        // Without a session, the QR pop-up must answer with the not-logged-in toast.
        Configure.session = null;
    }

    @Test
    public void qrNeedsLoginAndBuyOpensTheBuyScreenAtTheGivenItem() throws Exception {
        // the later start-up stores the campaign list and downloads its pictures with its update list
        stub.StubServer.ensureStarted();
        new File(FilePath.saveDirFile).mkdirs(); // the app's data directory, which the device makes at install
        Activity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // Waits up to 20 s for the flash screen to start its next activity; the test takes that as
        // the sign that the campaign data is stored.
        assertTrue(Wait.until(() -> shadowOf(flash).peekNextStartedActivity() != null, 20000));
        Activity a = Robolectric.buildActivity(ActiveActivity.class).setup().get();
        // the two pictures of the list, once each, and the focus frame
        assertEquals(3, ((ViewGroup) a.findViewById(1).getParent()).getChildCount());
        GuideActivityTest.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // With no session, the centre key on the first item brings up the unlogin string as the
        // latest toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unlogin), ShadowToast.getTextOfLatestToast());
        GuideActivityTest.press(a, KeyEvent.KEYCODE_BACK); // closes the pop-up, not the page
        assertFalse(a.isFinishing());
        // Moving right selects the second item, so the centre key starts BuyActivity with its
        // parameters and leaves tools.g_buyindex at 1.
        GuideActivityTest.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        GuideActivityTest.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(1, buy.getIntExtra("para1", 0));
        assertEquals(2, buy.getIntExtra("para2", 0));
        assertEquals(1, tools.g_buyindex);
    }

    @Test
    public void withoutCampaignOnlyTheNoticeIsShown() {
        // Overrides the flag set in the setup, for this test only.
        Configure.isActive = 0;
        Activity a = Robolectric.buildActivity(ActiveActivity.class).setup().get();
        // With the flag at 0 the page builds no item views, so the lookup returns null.
        assertNull(a.findViewById(1));
    }
}
