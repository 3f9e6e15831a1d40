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

    static final int OK = KeyEvent.KEYCODE_DPAD_CENTER, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
            DOWN = KeyEvent.KEYCODE_DPAD_DOWN, BACK = KeyEvent.KEYCODE_BACK;

    @Test
    public void catActivityLocksEpisodesPastTheUnlockedCountAndPlaysAnUnlockedOne() {
        CatActivity a = start(CatActivity.class, "lid", 4, "right", 1);
        assertNotNull(a.findViewById(20));
        assertNull(a.findViewById(21));
        keys(a, RIGHT, RIGHT, RIGHT, OK);
        assertNull(shadowOf(a).getNextStartedActivity());
        keys(a, BACK, KeyEvent.KEYCODE_DPAD_LEFT, OK);
        Intent play = next(a, PlayActivity.class);
        assertEquals(4, play.getIntExtra("lid", 0));
        assertEquals(3, play.getIntExtra("vid", 0));
    }
}
