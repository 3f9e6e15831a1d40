/*
 * Tests the old app's lesson screens one activity at a time against the stub server. setUp
 * rebuilds the static tools state MainActivity leaves: screen size, density, device ids, sound
 * pool, last-watched fields, and the lesson-type list from MainActivity's private getcatltype.
 * OldStartTest's splash runs once to download the files the screens read. Helpers start a screen
 * with extras, send keys through onKeyDown and advance the main looper; next() checks the activity
 * a screen started but never launches it, so each test stays on its own screen. Playback ends are
 * simulated by sending message 101 to tools.g_tempHandler or calling the video view's listeners.
 */
package cn.lanbedor.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanbedor.utils.CzDownActivity;
import cn.lanbedor.utils.CzVideoView;
import cn.lanbedor.utils.PImageLoader;
import cn.lanbedor.utils.czControllView;
import cn.lanbedor.utils.struct_catltype;
import cn.lanbedor.utils.tools;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The old app's lesson screens (jobs O13-O24) against the stub server, with the state MainActivity leaves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonScreensTest {
    /**
     * Static so it survives between tests: 0 means the splash has not run yet, and it also numbers
     * each test's device ids.
     */
    private static int device;

    @Before
    public void setUp() throws Exception {
        stub.StubServer.ensureStarted();
        // PImageLoader.saveDir is created before any screen saves images there.
        new File(PImageLoader.saveDir).mkdirs();
        // the app's start-up, once: it downloads the files of its update list, which the screens read
        if (device == 0) OldStartTest.splash();
        // A fresh uuid per test, via nanoTime, so billing set on the server for one test's device
        // never reaches another.
        tools.myuuid = "TEST" + (++device) + System.nanoTime();
        tools.sn = "SN" + device;
        tools.mScreenWidth = 1280;
        tools.mScreenHeight = 720;
        tools.g_nDensity = 1;
        tools.btnPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        tools.g_tempHandler = null;
        tools.catLid = tools.catCid = -1;
        tools.isNewLast = false;
        tools.g_aLidWithLtype = new ArrayList<struct_catltype>();
        // Invoked by reflection, since it is private, on a MainActivity that is built but never
        // set up, to fill tools.g_aLidWithLtype.
        Method m = MainActivity.class.getDeclaredMethod("getcatltype");
        m.setAccessible(true);
        m.invoke(Robolectric.buildActivity(MainActivity.class).get());
    }

    static void pass(long ms) {
        // 100 ms looper steps with 20 ms of real sleep each, giving background downloads real
        // time.
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need not declare InterruptedException.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static <T extends Activity> T start(Class<T> cls, Object... extras) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            // Extras come in name/value pairs; an Integer goes in as an int extra, and any other
            // value is cast to String[], so an odd count or another type throws.
            if (extras[i + 1] instanceof Integer) it.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else it.putExtra((String) extras[i], (String[]) extras[i + 1]);
        }
        // setup runs create, start and resume; the following pass() lets downloads arrive.
        T a = Robolectric.buildActivity(cls, it).setup().get();
        pass(1500);
        return a;
    }

    static void keys(Activity a, int... codes) {
        for (int code : codes) {
            // onKeyDown is called directly, with no key up, then 300 ms of looper time passes.
            a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            pass(300);
        }
    }

    /** The view with this id once the screen's images have arrived, or null. */
    static View view(Activity a, int id) {
        // Waits up to 200 steps of 300 ms, then returns whatever findViewById gives, possibly
        // null.
        for (int i = 0; i < 200 && a.findViewById(id) == null; i++) pass(300);
        return a.findViewById(id);
    }

    static CzVideoView video(View v) {
        if (v instanceof CzVideoView) return (CzVideoView) v;
        // Depth-first search returning the first CzVideoView found.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CzVideoView found = video(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static Intent next(Activity a, Class<?> expected) {
        // getNextStartedActivity consumes the intent, so repeated calls on one screen see the
        // activities in order.
        Intent it = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", it);
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return it;
    }

    static String get(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            // Decoded with the platform's default charset.
            return new String(in.readAllBytes());
        }
    }

    static final int OK = KeyEvent.KEYCODE_DPAD_CENTER, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
            DOWN = KeyEvent.KEYCODE_DPAD_DOWN, BACK = KeyEvent.KEYCODE_BACK;

    @Test
    public void freeHubOpensTheChannelOfTheChosenAge() {
        FreeActivity2 a = start(FreeActivity2.class);
        // RIGHT then OK picks the second age, which opens the channel with type 2.
        keys(a, RIGHT, OK);
        assertEquals(2, next(a, CatActivity2.class).getIntExtra("type", 0));
    }

    @Test
    public void freeChannelPlaysTheNextEpisodeAfterTheCountdown() throws Exception {
        CatActivity2 a = start(CatActivity2.class, "type", 1);
        assertNotNull(view(a, 9));
        keys(a, OK);
        // The channel's first lesson plays lid 15, vid 1.
        Intent play = next(a, PlayActivity.class);
        assertEquals(15, play.getIntExtra("lid", 0));
        assertEquals(1, play.getIntExtra("vid", 0));
        // Message 101 on tools.g_tempHandler is sent as the player's end; 4.5 s later the
        // countdown starts vid 2.
        tools.sendMsg(tools.g_tempHandler, 101, 0, 0);
        pass(4500);
        assertEquals(2, next(a, PlayActivity.class).getIntExtra("vid", 0));
    }

    @Test
    public void freeSampleOffersTheWholeSeriesAfterPlaying() throws Exception {
        CatActivity2 a = start(CatActivity2.class, "type", 1);
        // DOWN, RIGHT, RIGHT, OK plays a sample from lid 1; after it ends, OK offers the whole
        // series and sets tools.catCid to 1.
        keys(a, DOWN, RIGHT, RIGHT, OK);
        assertEquals(1, next(a, PlayActivity.class).getIntExtra("lid", 0));
        tools.sendMsg(tools.g_tempHandler, 101, 0, 0);
        pass(500);
        keys(a, OK);
        Intent cat = next(a, CatActivity.class);
        assertEquals(1, cat.getIntExtra("lid", 0));
        assertEquals(1, tools.catCid);
        keys(a, RIGHT, RIGHT, RIGHT, OK);
        next(a, SumLesActivity.class);
    }

    @Test
    public void freeChannelJumpsToTheLessonWatchedLast() throws Exception {
        // The last-watched lesson is lid 15, cid 3, so OK plays vid 3.
        tools.catLid = 15;
        tools.catCid = 3;
        CatActivity2 a = start(CatActivity2.class, "type", 1);
        keys(a, OK);
        assertEquals(3, next(a, PlayActivity.class).getIntExtra("vid", 0));
    }

    @Test
    public void catActivityLocksEpisodesPastTheUnlockedCountAndPlaysAnUnlockedOne() {
        CatActivity a = start(CatActivity.class, "lid", 4, "right", 1);
        // View 20 exists and view 21 does not.
        assertNotNull(view(a, 20));
        assertNull(a.findViewById(21));
        // The fourth episode is locked, so OK on it starts nothing; after BACK, LEFT then OK plays
        // vid 3.
        keys(a, RIGHT, RIGHT, RIGHT, OK);
        assertNull(shadowOf(a).getNextStartedActivity());
        keys(a, BACK, KeyEvent.KEYCODE_DPAD_LEFT, OK);
        Intent play = next(a, PlayActivity.class);
        assertEquals(4, play.getIntExtra("lid", 0));
        assertEquals(3, play.getIntExtra("vid", 0));
    }

    @Test
    public void catActivityPlaysTheNextEpisodeAfterTheCountdownAndOffersBuyingALockedOne() {
        CatActivity a = start(CatActivity.class, "lid", 4, "right", 1);
        // Playing vid 2 and then two ends: the first countdown starts vid 3, the second starts
        // nothing because vid 4 is locked.
        keys(a, RIGHT, OK);
        assertEquals(2, next(a, PlayActivity.class).getIntExtra("vid", 0));
        tools.sendMsg(tools.g_tempHandler, 101, 0, 0);
        pass(4500);
        assertEquals(3, next(a, PlayActivity.class).getIntExtra("vid", 0));
        tools.sendMsg(tools.g_tempHandler, 101, 0, 0);
        pass(4500);
        assertNull(shadowOf(a).getNextStartedActivity());
        // OK on the locked episode opens VipBuyActivity.
        keys(a, KeyEvent.KEYCODE_DPAD_LEFT, OK);
        next(a, VipBuyActivity.class);
    }

    @Test
    public void catActivityTakesAnotherSeriesChosenBeforeItsPicturesArrive() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CatActivity.class).putExtra("lid", 4).putExtra("right", 1);
        CatActivity a = Robolectric.buildActivity(CatActivity.class, it).setup().get();
        // the keys come right after its page is drawn (100 ms), before any of its pictures has come
        new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
            for (int code : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, DOWN, OK}) a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }, 100);
        pass(1500);
        keys(a, OK);
        assertEquals(5, next(a, PlayActivity.class).getIntExtra("lid", 0));
    }

    @Test
    public void classesHubOpensWatchedVipSeriesAndPurchased() {
        ListActivity2 a = start(ListActivity2.class);
        // OK opens LastActivity and sets tools.isNewLast.
        keys(a, OK);
        next(a, LastActivity.class);
        assertTrue(tools.isNewLast);
        keys(a, DOWN, OK);
        next(a, VipBuyActivity.class);
        // UP, RIGHT, OK opens the series lid 1 with right 1; RIGHT×3, DOWN, OK opens PaidActivity.
        keys(a, KeyEvent.KEYCODE_DPAD_UP, RIGHT, OK);
        Intent cat = next(a, CatActivity.class);
        assertEquals(1, cat.getIntExtra("lid", 0));
        assertEquals(1, cat.getIntExtra("right", 0));
        keys(a, RIGHT, RIGHT, RIGHT, DOWN, OK);
        next(a, PaidActivity.class);
    }

    @Test
    public void recentlyWatchedListsThePlaysAndOpensTheirSeries() throws Exception {
        start(PlayActivity.class, "lid", 6, "vid", 2);
        start(PlayActivity.class, "lid", 4, "vid", 3);
        // After plays of lid 6 vid 2 and then lid 4 vid 3, the list holds the latest first:
        // lastLids[0] is 4 and lastCids[1] is 2.
        CzDownActivity.getLastListFl(RuntimeEnvironment.getApplication());
        assertEquals(4, tools.lastLids[0]);
        assertEquals(2, tools.lastCids[1]);
        LastActivity a = start(LastActivity.class);
        // OK opens the latest series, lid 4, with tools.catCid set to its vid 3.
        keys(a, OK);
        Intent cat = next(a, CatActivity.class);
        assertEquals(4, cat.getIntExtra("lid", 0));
        assertEquals(3, tools.catCid);
        keys(a, DOWN, OK);
        next(a, PlayActivity.class);
        keys(a, RIGHT, RIGHT, OK);
        next(a, SumLesActivity.class);
    }

    @Test
    public void allSeriesOpensTheChosenSeries() {
        SumLesActivity a = start(SumLesActivity.class);
        assertNotNull(view(a, 9));
        // DOWN then OK opens lid 6.
        keys(a, DOWN, OK);
        assertEquals(6, next(a, CatActivity.class).getIntExtra("lid", 0));
    }

    @Test
    public void allSeriesSkipsABlankLineOfItsList() {
        // Writes the list with a blank line between two entries; only views 1 and 2 appear, so the
        // blank line makes no item.
        tools.dm_wpost("alllids2.5.ini", "1,1\n\n6,6\n", RuntimeEnvironment.getApplication());
        SumLesActivity a = start(SumLesActivity.class);
        assertNotNull(view(a, 2));
        pass(1500);
        assertNull(a.findViewById(3));
    }

    @Test
    public void playerPlaysTheLessonAndTellsTheOpenerAtTheEnd() {
        android.os.Handler opener = new android.os.Handler(Looper.getMainLooper());
        // The opener's handler is set so the test can see it cleared when the lesson ends.
        tools.g_tempHandler = opener;
        PlayActivity a = start(PlayActivity.class, "lid", 1, "vid", 2);
        CzVideoView v = video(a.findViewById(android.R.id.content));
        // The video address is built from lid 1, vid 2 and the device uuid.
        assertEquals("http://media.example/video/1_2.mp4?uuid=" + tools.myuuid, shadowOf(v).getVideoURIString());
        // Prepared is called by hand, since the shadow video view never prepares.
        shadowOf(v).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        // Two OK presses leave the player paused.
        keys(a, OK, OK);
        assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadowOf(v).getCurrentVideoState());
        // Completion clears tools.g_tempHandler and finishes the player.
        shadowOf(v).getOnCompletionListener().onCompletion(null);
        assertNull(tools.g_tempHandler);
        assertTrue(a.isFinishing());
    }

    @Test
    public void playerVolumeKeysStepAVolumeOfFewerThan15Steps() {
        PlayActivity a = start(PlayActivity.class, "lid", 1, "vid", 2);
        AudioManager am = (AudioManager) a.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Maximum 7 steps, volume 3: two UP presses end at 4 and one DOWN brings it back to 3.
        shadowOf(am).setStreamMaxVolume(7);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        shadowOf(video(a.findViewById(android.R.id.content))).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        keys(a, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        keys(a, DOWN);
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void playerControlsStopTickingWhenThePlayerCloses() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("lid", 1).putExtra("vid", 2);
        org.robolectric.android.controller.ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, it).setup();
        pass(1500);
        // Reads the private fields czcv and downHandler by reflection to get the controls' tick
        // handler before the player is destroyed.
        Field cv = PlayActivity.class.getDeclaredField("czcv"), tick = czControllView.class.getDeclaredField("downHandler");
        cv.setAccessible(true);
        tick.setAccessible(true);
        android.os.Handler h = (android.os.Handler) tick.get(cv.get(c.get()));
        c.pause().stop().destroy();
        // After destroy, no message 0 remains queued on that handler.
        assertFalse(h.hasMessages(0));
    }

    @Test
    public void playerRefusesALockedLesson() {
        // Vid 9 of lid 1 is locked, so the player toasts and finishes.
        PlayActivity a = start(PlayActivity.class, "lid", 1, "vid", 9);
        assertTrue(a.isFinishing());
        assertEquals("获取视频信息失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlListPlayerGoesOnToTheNextUrlAndWraps() {
        String[] urls = {"http://media.example/video/a.mp4", "http://media.example/video/b.mp4"};
        // With count 1 the player starts at urls[1]; completion wraps to urls[0].
        PlayActivity2 a = start(PlayActivity2.class, "url", urls, "count", 1);
        CzVideoView v = video(a.findViewById(android.R.id.content));
        assertEquals(urls[1], shadowOf(v).getVideoURIString());
        shadowOf(v).getOnCompletionListener().onCompletion(null);
        assertEquals(urls[0], shadowOf(v).getVideoURIString());
    }

    @Test
    public void helpPageShowsAndClosesOnOk() throws Exception {
        HelpActivity a = start(HelpActivity.class);
        // The page's root layout holds a single child.
        assertEquals(1, ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
        keys(a, OK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void oldFreePagePlaysTheFreeLessonsAndOpensBuying() throws Exception {
        FreeActivity a = start(FreeActivity.class);
        // its free lessons' pictures from its own download, its buttons from the start-up's
        assertNotNull(((BitmapDrawable) ((ImageView) view(a, 3)).getDrawable()).getBitmap());
        assertNotNull(a.findViewById(1));
        // OK plays lid 15, DOWN, RIGHT, OK plays lid 16, and UP, RIGHT, OK opens BuyActivity with
        // para1 1.
        keys(a, OK);
        assertEquals(15, next(a, PlayActivity.class).getIntExtra("lid", 0));
        keys(a, DOWN, RIGHT, OK);
        assertEquals(16, next(a, PlayActivity.class).getIntExtra("lid", 0));
        keys(a, KeyEvent.KEYCODE_DPAD_UP, RIGHT, OK);
        assertEquals(1, next(a, BuyActivity.class).getIntExtra("para1", 0));
    }

    @Test
    public void oldLessonListShowsTheTypesSeriesAndOpensOne() throws Exception {
        ListActivity a = start(ListActivity.class, "ltype", 2);
        assertNotNull(a.findViewById(2));
        // Type 2 lists its series; RIGHT then OK opens lid 5.
        keys(a, RIGHT, OK);
        assertEquals(5, next(a, CatActivity.class).getIntExtra("lid", 0));
    }

    @Test
    public void oldLessonListOfATypeTheServerLacksSaysSoAndCloses() {
        // Type 5 makes the screen toast and finish.
        ListActivity a = start(ListActivity.class, "ltype", 5);
        assertEquals("网络链接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void purchasedListsThePaidSeriesWhoseEpisodesAreAllOpen() throws Exception {
        // Before billing, no view 1 is shown; after lid 6 is marked paid for this device, it is.
        assertNull(view(start(PaidActivity.class), 1));
        get("http://config.example/stub/billing?uuid=" + tools.myuuid + "&lid=6");
        PaidActivity a = start(PaidActivity.class);
        assertNotNull(view(a, 1));
        keys(a, OK);
        assertEquals(6, next(a, CatActivity.class).getIntExtra("lid", 0));
        CatActivity cat = start(CatActivity.class, "lid", 6, "right", 1);
        // Lid 6 is paid, so DOWN, DOWN, OK plays vid 15, past the episodes open without buying.
        keys(cat, DOWN, DOWN, OK);
        assertEquals(15, next(cat, PlayActivity.class).getIntExtra("vid", 0));
    }
}
