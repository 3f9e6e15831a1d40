/*
 * Tests the later splash screen against the stub server. With a channel set in Configure.platform,
 * the screen must store the downloaded lists, save the campaign image, mark the campaign active
 * and then start MainActivity. A failed fetch of the channel's splash ini must raise the
 * no-network toast. Configure.platform is static and survives between tests, which is why it is
 * reset after each one.
 */
package cn.lanbedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.lanbedor.ih.R;
import cn.lanbedor.iptv.MainActivity;
import cn.lanbedor.utils.Configure;
import cn.lanbedor.utils.FilePath;
import cn.lanbedor.utils.Platconst;
import cn.lanbedor.utils.tools;

import host.Phone;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** O2: the later splash downloads the config, shows the campaign splash and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class FlashActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        stub.StubServer.ensureStarted();
        new File(FilePath.saveDirFile).mkdirs(); // the app's data directory, which the device makes at install
    }

    @After
    public void defaultChannel() {
        Configure.platform = Platconst.platform_huangwang;
    }

    @Test
    public void downloadsTheConfigAndOpensHome() throws Exception {
        Configure.platform = "ipvcw2"; // a channel with its own entry in specPlat.ini
        // The image is removed first, so its later existence proves that this run downloaded it.
        new File(FilePath.saveDirFile + "flash_active.png").delete();
        Activity a = Robolectric.buildActivity(FlashActivity.class).setup().get();
        assertTrue(Wait.until(() -> !tools.dm_readString("fileDatas", FilePath.activelist, a).isEmpty(), 5000));
        assertFalse(tools.dm_readString("fileDatas", FilePath.catwithltype, a).isEmpty());
        assertTrue(Wait.until(() -> new File(FilePath.saveDirFile + "flash_active.png").exists(), 5000));
        assertEquals(1, Configure.isActive);
        Intent home = null;
        // Polls every 200 ms, for up to 20 s, for the next started activity, because the splash
        // opens home only after its own delay. Wait.until with a condition that is never true just
        // lets real time and the looper pass.
        for (long end = System.currentTimeMillis() + 20000; home == null && System.currentTimeMillis() < end; ) {
            Wait.until(() -> false, 200);
            home = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aFailedFetchOfTheChannelsSplashIniSaysSo() throws Exception {
        Configure.platform = "ipvcw2";
        // The stub is told to fail requests for this path before the splash starts, so the
        // splash's first fetch of it already fails.
        Phone.get("http://www.server.example/stub/fail?path=/inis/active_flash.ini");
        Robolectric.buildActivity(FlashActivity.class).setup();
        String noNetwork = RuntimeEnvironment.getApplication().getString(R.string.noNetwork);
        assertTrue(Wait.until(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // it quits 5 s later (System.exit), which a test leaves pending
    }
}
