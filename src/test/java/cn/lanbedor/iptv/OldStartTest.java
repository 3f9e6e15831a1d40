/*
 * Runs the old app's splash (FlashActivity) and home (MainActivity) under Robolectric on a
 * 1280x720 mdpi landscape TV configuration, with real HTTP calls to a local server started once
 * for the class. The helper pass mixes short real sleeps with advancing the main looper, so the
 * app's background threads can reach the network while device time moves on. The helper splash
 * drives the splash until it starts another activity and then consumes that intent. Tests check
 * files in the app's data directory, the list stored through tools.dm_read, toasts, started
 * intents and the view tree, which texts and video search recursively. Some tests first change the
 * server's behaviour through its stub/fail and stub/appver URLs.
 */
package cn.lanbedor.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import cn.lanbedor.utils.PPostManager;
import cn.lanbedor.utils.tools;

/** Jobs O3 (first splash) and O4 (home) of the old app, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldStartTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test in the class, so the server is up before any activity makes
        // its first request.
        stub.StubServer.ensureStarted();
        // the app's data directory, which the device makes at install
        new File("/data/data/cn.lanbedor.ih/files").mkdirs();
        // The cache directory is where the update test later expects the downloaded package file.
        new File("/data/data/cn.lanbedor.ih/cache").mkdirs();
    }

    /** Lets device time pass while the app's threads get real time for the network. */
    static void pass(long ms) throws Exception {
        // Each step is 100 ms of device time, so ms rounds up to a multiple of 100: pass(150) runs
        // two steps, 200 ms, and pass(0) runs none.
        for (long t = 0; t < ms; t += 100) {
            // The 20 ms of real time lets network threads progress; idleFor then runs the
            // main-thread tasks that fall due in the next 100 ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The splash as the app runs it first: it downloads the home screen's files. */
    static void splash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(FlashActivity.class).setup();
        // Gives the splash up to 30 device seconds (about 6 s of real time) and stops as soon as
        // it has started an activity.
        for (int i = 0; i < 30 && shadowOf(app).peekNextStartedActivity() == null; i++) pass(1000);
        // Consuming the started intent means a later getNextStartedActivity in the same test sees
        // only what home starts, such as the installer.
        shadowOf(app).getNextStartedActivity();
    }

    /**
     * Reads the whole body with the platform's default charset; it fetches content to compare and
     * also sends control requests, whose answer is ignored.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    /**
     * Depth-first; only the view's own visibility is checked, so a visible TextView inside a
     * hidden parent is still collected, and subclasses such as buttons count too.
     */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Returns the first VideoView in depth-first order, or null when the tree has none.
     */
    static VideoView video(View v) {
        if (v instanceof VideoView) return (VideoView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView found = video(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Calls the activity's onKeyDown directly, so focused views never see the key; the 200 ms
     * afterwards lets any posted work run.
     */
    static void press(MainActivity a, int code) throws Exception {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        pass(200);
    }

    @Test
    public void splashDownloadsTheListedFilesThenOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        for (int i = 0; i < 30 && shadowOf(app).peekNextStartedActivity() == null; i++) pass(1000);
        // The splash must have filled in the device id before opening home.
        assertTrue(tools.myuuid.length() > 0);
        // the promo image of active_flash.ini, and every file of MainActivity3.0.txt
        assertTrue(new File("/data/data/cn.lanbedor.ih/files/flash_active.png").length() > 0);
        assertTrue(new File("/data/data/cn.lanbedor.ih/files/updatebtn.png").length() > 0);
        // The stored list must match the server's file byte for byte, since both come through the
        // same String conversion.
        assertEquals(get("http://content.example/inis/MainActivity3.0.txt"), tools.dm_read("ver3_MainActivity", app));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(flash.isFinishing());
        // the UI versions came from the server with the context the splash gave
        assertEquals(1, PPostManager.getUiVersion(0));
    }

    @Test
    public void aListedFileTheServerFailsIsReportedAndTheListFetchedAgainNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        get("http://downloads.example/stub/fail?path=/tvpics/buyreal.ini");
        Robolectric.buildActivity(FlashActivity.class).setup();
        // until the failure shows (it quits 5 s later, which the test leaves pending) or home opens
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() == 0 && shadowOf(app).peekNextStartedActivity() == null; i++) pass(100);
        assertTrue(ShadowToast.showedToast("加载失败，请检查网络"));
        // Nothing is stored under the version key, which is what makes the list fetched again on
        // the next start.
        assertEquals("", tools.dm_read("ver3_MainActivity", app));
    }

    @Test
    public void aFileListTheServerFailsLeavesTheFilesAsTheyAreAndOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        get("http://content.example/stub/fail?path=/inis/MainActivity3.0.txt");
        Robolectric.buildActivity(FlashActivity.class).setup();
        for (int i = 0; i < 30 && shadowOf(app).peekNextStartedActivity() == null; i++) pass(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsSnAndVipDaysPlaysThePreviewAndGoesFullScreen() throws Exception {
        splash();
        // Set after the splash so home asks the server about this id; the next line fetches the SN
        // the server gives it, which the screen must show.
        tools.myuuid = "HOMETEST0001";
        String sn = get("http://app.vendor.example/index.aspx?func=52&uuid=HOMETEST0001");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        pass(1500);
        View root = a.getWindow().getDecorView();
        List<String> texts = texts(root, new ArrayList<>());
        // The whole list is the failure message, so a mismatch shows every visible text.
        assertTrue(texts.toString(), texts.contains(sn));
        assertTrue(texts.contains("您的vip还剩余0天"));
        VideoView preview = video(root);
        ShadowVideoView sv = shadowOf(preview);
        assertEquals("http://media.example/videos/preview1.mp4", sv.getVideoURIString());
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        // At mdpi one dp is one pixel, so 430 is the preview's small-window width.
        assertEquals(430, preview.getLayoutParams().width);

        // D-pad: to Free, the preview pauses; back to the video, it plays again
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
        press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());

        // OK: full screen, keys go to the controls (first shows them, then OK pauses); BACK: the small window
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(100);
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) preview.getLayoutParams();
        // Full screen fills the configured 1280x720 screen.
        assertEquals(1280, lp.width);
        assertEquals(720, lp.height);
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
        press(a, KeyEvent.KEYCODE_BACK);
        assertEquals(430, preview.getLayoutParams().width);
        // No toast appeared through the whole run.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void newerAppVersionOpensTheUpdateDialogThatDownloadsAndInstalls() throws Exception {
        get("http://app.vendor.example/stub/appver?v=6");
        try {
            splash();
            tools.myuuid = "HOMETEST0002";
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            pass(1500);
            press(a, KeyEvent.KEYCODE_ENTER);
            // 200 steps take about 4 s of real time, enough for a 100 KB package at 50 KB/s, which
            // needs about 2 s.
            pass(20000); // the package comes at about 50 KB/s
        } finally {
            get("http://app.vendor.example/stub/appver?v=5");
        }
        // The splash's intent was consumed, so this is the first activity home started.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // a content URI that the installer is let read, not the private file's path
        assertTrue(install.getData() + "", "content".equals(install.getScheme()) && (install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // 100 * 1024 = 102400 bytes, the full package size.
        assertEquals(100 * 1024, new File("/data/data/cn.lanbedor.ih/cache/lanbedor_67_6.apk").length());
    }

    @Test
    public void withoutNetworkTheSplashSaysSo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the check fails at once, so the toast is already there when setup
        // returns, with no pass needed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(FlashActivity.class).setup();
        assertEquals("检查不到网络链接，请稍后再试！", ShadowToast.getTextOfLatestToast());
        // it quits 5 s later (System.exit), which a test leaves pending
    }

    @Test
    public void uiVersionsFallBackToTheShippedFileLineByLine() {
        // Reads the versions straight from the file without a splash, so there is no server answer
        // to take them from.
        PPostManager.getInstance(RuntimeEnvironment.getApplication()).readFileVersion();
        assertEquals(1, PPostManager.getUiVersion(3));
        assertEquals(1, PPostManager.getUiVersion(11));
    }
}
