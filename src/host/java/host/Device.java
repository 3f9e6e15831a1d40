/*
 * Host part (not the app): the TV device under Robolectric. Time passes on the main looper while background
 * threads (network) get real time to answer; media playback is the device's part: a MediaPlayer or VideoView
 * with a source prepares at once and completes after PLAY_MS.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * Device keeps static state shared by the whole run: setUp must run first to clear that state and
 * give every media source a duration, and pass then advances the main looper in 100 ms slices,
 * calling play on the hierarchy after each slice.
 */
public class Device {
    /**
     * Read from the system property play.ms, default 5000, and used as every clip's duration: with
     * the default, a started VideoView completes after 50 slices of pass, that is 5000 ms of
     * device time.
     */
    public static final int PLAY_MS = Integer.getInteger("play.ms", 5000);
    /**
     * Per VideoView, an array of {source, prepared, completed}, keyed by identity so that two
     * views which compare equal are still tracked apart; a view's entry is replaced when its
     * source changes.
     */
    private static final Map<VideoView, Object[]> videos = new IdentityHashMap<>();
    /**
     * For each WebView, the last URL whose load callbacks have been sent, so that each new URL
     * finishes loading only once.
     */
    private static final Map<android.webkit.WebView, String> pages = new IdentityHashMap<>();

    /** MediaPlayers prepare at once and complete after PLAY_MS. */
    public static void setUp() {
        // Every data source reports a duration of PLAY_MS, so MediaPlayers the app creates itself
        // follow the same schedule as the VideoViews.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(PLAY_MS, 0));
        // Clearing both maps keeps state from an earlier run out of this one.
        videos.clear();
        pages.clear();
        // a TV has no touch screen: its windows are not in touch mode, so the D-pad moves the focus
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // the installed app's data directory, where the old generation keeps its files by a fixed path
        new java.io.File("/data/data/cn.lanbedor.ih/files").mkdirs();
        new java.io.File("/data/data/cn.lanbedor.ih/cache").mkdirs();
        // the connectivity broadcast is sticky on a device: a receiver registered for it hears the network state
        org.robolectric.RuntimeEnvironment.getApplication()
                .sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A TV has no touch screen: the window leaves touch mode, so the D-pad moves focus as on the device. */
    public static void noTouch(View root) {
        try {
            Object viewRoot = root.getViewRootImpl();
            // When root is not attached to a window, getViewRootImpl gives null; the resulting
            // NullPointerException is caught below and rethrown as IllegalStateException.
            java.lang.reflect.Method m = viewRoot.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
            m.setAccessible(true);
            m.invoke(viewRoot, false);
        } catch (ReflectiveOperationException | NullPointerException e) {
            throw new IllegalStateException("cannot leave touch mode", e);
        }
    }

    /** A D-pad key that no view took moves the focus, as the device's window does. */
    public static void navigate(View root, int code) {
        int direction;
        // Only the four D-pad directions move focus; any other code, such as OK or BACK, returns
        // at once and nothing changes.
        switch (code) {
            case android.view.KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case android.view.KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case android.view.KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case android.view.KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        View focused = root.findFocus();
        // With nothing focused, FocusFinder searches from the root itself, so root must be a
        // ViewGroup; otherwise the search starts from the focused view.
        View next = focused == null ? android.view.FocusFinder.getInstance().findNextFocus((ViewGroup) root, null, direction)
                : focused.focusSearch(direction);
        // A search that finds nothing, or finds the focused view again (at an edge), leaves focus
        // where it was.
        if (next != null && next != focused) next.requestFocus(direction);
    }

    /** Lets ms of device time pass, in slices, giving background threads real time to answer. */
    public static void pass(long ms, View root) {
        // Each slice is 100 ms of device time but only 20 ms of real sleep, and ms is rounded up
        // to whole slices: ms=250 runs t=0,100,200, which is 300 ms; ms=0 runs no slice, only the
        // final idle.
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on, so the requested time still
                // passes.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (root != null) play(root, 100);
        }
        // Runs the tasks posted during the last slice that are already due, without moving the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the VideoViews of a hierarchy: prepared once they have a source and started, complete after PLAY_MS. */
    static void play(View v, long ms) {
        // Children are visited first, depth-first, so every VideoView and WebView in the tree is
        // reached.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) play(g.getChildAt(i), ms);
        }
        if (v instanceof android.webkit.WebView) {
            // the device's web engine has the page: the client hears that it finished loading
            android.webkit.WebView web = (android.webkit.WebView) v;
            String url = shadowOf(web).getLastLoadedUrl();
            // put returns the previous URL, so the callbacks fire only when the URL differs from
            // the last one reported; reloading the same URL is not announced again.
            if (url != null && !url.equals(pages.put(web, url))) shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        }
        if (!(v instanceof VideoView)) return;
        ShadowVideoView sv = shadowOf((VideoView) v);
        // A URI string takes precedence over a file path; a view with neither is skipped.
        String uri = sv.getVideoURIString() != null ? sv.getVideoURIString() : sv.getVideoPath();
        if (uri == null) return;
        VideoView video = (VideoView) v;
        Object[] st = videos.get(v); // {source, prepared, completed}
        // A new source gets fresh state, so replacing the source prepares and plays the clip again
        // from the start.
        if (st == null || !uri.equals(st[0])) {
            st = new Object[] {uri, false, false};
            videos.put(video, st);
        }
        try {
            // The first call after a source is set only prepares: it sets the duration, seeks to 0
            // and calls onPrepared. The position starts to move from the next call on, and only
            // while the view's state is START.
            if (!(Boolean) st[1]) {
                st[1] = true;
                sv.setDuration(PLAY_MS);
                video.seekTo(0);
                if (sv.getOnPreparedListener() != null) sv.getOnPreparedListener().onPrepared(player(uri));
            } else if (!(Boolean) st[2] && sv.getCurrentVideoState() == ShadowVideoView.START) {
                // the position moves on while playing, from wherever the app has sought to
                int position = (int) Math.min(PLAY_MS, video.getCurrentPosition() + ms);
                // Example: at 4950 with ms 100, min(5000, 5050) gives 5000, so the clip completes
                // in this call.
                video.seekTo(position);
                if (position >= PLAY_MS) {
                    // The completed flag makes onCompletion fire once per source, even though the
                    // position stays at PLAY_MS.
                    st[2] = true;
                    if (sv.getOnCompletionListener() != null) sv.getOnCompletionListener().onCompletion(player(uri));
                }
            }
        } catch (Exception e) {
            // Wraps the checked exceptions from player, which play's signature cannot throw.
            throw new RuntimeException(e);
        }
    }

    /**
     * Registers media info for the URI so that setDataSource and prepare accept it; each listener
     * call gets a newly prepared MediaPlayer, not one the app holds.
     */
    private static MediaPlayer player(String uri) throws Exception {
        MediaPlayer mp = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(PLAY_MS, 0));
        mp.setDataSource(uri);
        mp.prepare();
        return mp;
    }
}
