package cn.lanbedor.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.lanbedor.utils.PImageLoader;
import cn.lanbedor.utils.struct_catltype;
import cn.lanbedor.utils.tools;

import java.io.File;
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
import org.robolectric.shadows.ShadowToast;

/** The old app's lesson screens (jobs O13-O24) against the stub server, with the state MainActivity leaves. */
@RunWith(RobolectricTestRunner.class)
public class LessonScreensTest {
    private static int device;

    @Before
    public void setUp() throws Exception {
        stub.StubServer.ensureStarted();
        new File(PImageLoader.saveDir).mkdirs();
        tools.myuuid = "TEST" + (++device) + System.nanoTime();
        tools.sn = "SN" + device;
        tools.mScreenWidth = 1280;
        tools.mScreenHeight = 720;
        tools.g_nDensity = 1;
        tools.btnPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        tools.g_tempHandler = null;
        tools.catLid = tools.catCid = -1;
        tools.g_aLidWithLtype = new ArrayList<struct_catltype>();
        Method m = MainActivity.class.getDeclaredMethod("getcatltype");
        m.setAccessible(true);
        m.invoke(Robolectric.buildActivity(MainActivity.class).get());
    }

    static void pass(long ms) {
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static <T extends Activity> T start(Class<T> cls, Object... extras) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) it.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else it.putExtra((String) extras[i], (String[]) extras[i + 1]);
        }
        T a = Robolectric.buildActivity(cls, it).setup().get();
        pass(1500);
        return a;
    }

    static void keys(Activity a, int... codes) {
        for (int code : codes) {
            a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            pass(300);
        }
    }

    /** The view with this id once the screen's images have arrived, or null. */
    static View view(Activity a, int id) {
        for (int i = 0; i < 100 && a.findViewById(id) == null; i++) pass(100);
        return a.findViewById(id);
    }

    static Intent next(Activity a, Class<?> expected) {
        Intent it = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", it);
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return it;
    }

    static String get(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    /** Files the start-up download list puts in the files directory. */
    static void fetch(String... names) throws Exception {
        for (String n : names) {
            try (java.io.InputStream in = new URL("http://downloads.example/tvpics/" + n).openStream()) {
                java.nio.file.Files.write(new File(PImageLoader.saveDir + n).toPath(), in.readAllBytes());
            }
        }
    }

    static final int OK = KeyEvent.KEYCODE_DPAD_CENTER, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
            DOWN = KeyEvent.KEYCODE_DPAD_DOWN, BACK = KeyEvent.KEYCODE_BACK;

    @Test
    public void freeHubOpensTheChannelOfTheChosenAge() {
        FreeActivity2 a = start(FreeActivity2.class);
        keys(a, RIGHT, OK);
        assertEquals(2, next(a, CatActivity2.class).getIntExtra("type", 0));
    }

    @Test
    public void freeChannelPlaysTheNextEpisodeAfterTheCountdown() throws Exception {
        fetch("checkboxrc.png");
        CatActivity2 a = start(CatActivity2.class, "type", 1);
        assertNotNull(view(a, 9));
        keys(a, OK);
        Intent play = next(a, PlayActivity.class);
        assertEquals(15, play.getIntExtra("lid", 0));
        assertEquals(1, play.getIntExtra("vid", 0));
        tools.sendMsg(tools.g_tempHandler, 101, 0, 0);
        pass(4500);
        assertEquals(2, next(a, PlayActivity.class).getIntExtra("vid", 0));
    }

    @Test
    public void freeSampleOffersTheWholeSeriesAfterPlaying() throws Exception {
        fetch("checkboxrc.png");
        CatActivity2 a = start(CatActivity2.class, "type", 1);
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
        fetch("checkboxrc.png");
        tools.catLid = 15;
        tools.catCid = 3;
        CatActivity2 a = start(CatActivity2.class, "type", 1);
        keys(a, OK);
        assertEquals(3, next(a, PlayActivity.class).getIntExtra("vid", 0));
    }

    @Test
    public void catActivityLocksEpisodesPastTheUnlockedCountAndPlaysAnUnlockedOne() {
        CatActivity a = start(CatActivity.class, "lid", 4, "right", 1);
        assertNotNull(view(a, 20));
        assertNull(a.findViewById(21));
        keys(a, RIGHT, RIGHT, RIGHT, OK);
        assertNull(shadowOf(a).getNextStartedActivity());
        keys(a, BACK, KeyEvent.KEYCODE_DPAD_LEFT, OK);
        Intent play = next(a, PlayActivity.class);
        assertEquals(4, play.getIntExtra("lid", 0));
        assertEquals(3, play.getIntExtra("vid", 0));
    }
}
