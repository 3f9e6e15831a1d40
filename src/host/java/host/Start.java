/*
 * Host part (not the app): the start command. Launches an activity of the app under Robolectric on a 1280x720
 * landscape TV screen, sends the given keys one by one, follows each activity that the app starts or finishes,
 * and after each step prints the foreground activity and fragments, the focused view, the texts, dialogs and
 * toasts shown, and writes target/run/NN.png.
 *
 *   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=cn.lanbedor.iptv.FlashActivity]
 *       [-Dkeys=DOWN,RIGHT,OK,BACK,WAIT] [-Dextras=para1=3,url=http://...] [-Dplatform=ipv] [-Dstep.ms=3000]
 *
 * Keys: UP DOWN LEFT RIGHT OK (D-pad centre) ENTER BACK MENU 0-9 VOLUP VOLDOWN, WAIT (no key, one more step of
 * time), WAITn (n ms), SCAN (the phone scans the QR code shown, see Phone). An extra whose value is a whole number is an
 * int extra; name:s=value makes it a String, name:a=v1|v2 a String array. -Dopen=<activity>: once the start has led to
 * the next screen, the activity is started from outside the app (with the extras), as the device's am start would,
 * for screens that the app's own start-up must precede but that nothing in the app opens. The stub server is
 * started here unless one is running.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * At mdpi one dp is one pixel, so the window is 1280x720 pixels, the size of the bitmap drawn in
 * report; NATIVE graphics makes drawing produce real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The activities in the order they were started; the last one is in front.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Kept the same length as stack: for each activity, the intent the app used to start it, or
     * null for launches made by this command. The result of an activity is delivered only when
     * this is non-null.
     */
    private final List<Intent> requests = new ArrayList<>();
    /**
     * How many toasts earlier reports have already seen, so a toast is printed only in the first
     * report after it appears.
     */
    private int toasts;
    /**
     * Device time that passes after each key press, launch and return; set by the system property
     * step.ms, default 3000.
     */
    private final long stepMs = Long.getLong("step.ms", 3000);

    @Test
    public void run() throws Exception {
        stub.StubServer.ensureStarted(); // unless the README's server command runs it
        Application app = RuntimeEnvironment.getApplication();
        // Set before the device and the first activity, so code that reads the channel at start-up
        // sees it; an empty property does nothing.
        Platform.set(System.getProperty("platform", ""));
        Device.setUp();
        Intent start = new Intent(Intent.ACTION_MAIN);
        String name = System.getProperty("start", "");
        if (name.isEmpty()) {
            // With no start property, a launcher intent for the app's package is used; launch
            // resolves it to the activity.
            start.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else {
            start.setComponent(new ComponentName(app, name));
        }
        String open = System.getProperty("open", "");
        // Extras go on target: on the start intent when open is unset, otherwise only on the open
        // intent.
        Intent target = open.isEmpty() ? start : new Intent().setClassName(app, open);
        // Example: "para1=3,name:s=7,ids:a=a|b,x" gives int para1=3, String name="7", String[]
        // ids={"a","b"}, and x, which has no '=', is skipped. Ten-digit numbers fail \d{1,9} and
        // stay Strings, so parseInt cannot overflow.
        for (String extra : System.getProperty("extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq < 0) continue;
            String key = extra.substring(0, eq);
            String value = extra.substring(eq + 1);
            if (key.endsWith(":s")) {
                target.putExtra(key.substring(0, key.length() - 2), value);
            } else if (key.endsWith(":a")) {
                target.putExtra(key.substring(0, key.length() - 2), value.split("\\|"));
            } else if (value.matches("-?\\d{1,9}")) {
                target.putExtra(key, Integer.parseInt(value));
            } else {
                target.putExtra(key, value);
            }
        }
        // A null request: nothing receives a result when the first activity finishes.
        launch(start, null);
        follow();
        if (!open.isEmpty() && top() != null) {
            Activity first = top();
            // Waits until the front activity changes, for at most 60000 ms of device time; with
            // stepMs 3000 that is at most 20 passes. An empty stack makes top() null, which also
            // ends the wait.
            for (long t = 0; t < 60000 && top() == first; t += stepMs) { // up to a minute of device time
                pass(stepMs);
                follow();
            }
            // The open activity is launched even if the wait ran out of time.
            launch(target, null); // as the device's am start would
            follow();
        }
        report(0, "start " + start);
        String[] keys = System.getProperty("keys", "").split(",");
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i].trim().toUpperCase();
            if (key.isEmpty()) continue;
            if (key.startsWith("WAIT")) {
                // WAIT passes stepMs, WAIT500 passes 500 ms; a suffix that is not a number throws
                // NumberFormatException.
                pass(key.length() > 4 ? Long.parseLong(key.substring(4)) : stepMs);
            } else if (key.equals("SCAN")) {
                // With no activity in front, top() is null and the scan goes to binding.
                Phone.scan(top());
                pass(stepMs);
            } else {
                // An unknown key throws IllegalArgumentException from code before any key is sent,
                // which ends the run.
                press(code(key));
            }
            follow();
            report(i + 1, key);
            // After the app has closed there is nothing left to press; that step's report has
            // already said so.
            if (stack.isEmpty()) break;
        }
    }

    static int code(String key) {
        switch (key) {
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "OK": case "CENTER": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "ENTER": return KeyEvent.KEYCODE_ENTER;
            case "BACK": return KeyEvent.KEYCODE_BACK;
            case "MENU": return KeyEvent.KEYCODE_MENU;
            case "VOLUP": return KeyEvent.KEYCODE_VOLUME_UP;
            case "VOLDOWN": return KeyEvent.KEYCODE_VOLUME_DOWN;
            default:
                // The key codes for 0 to 9 are consecutive, so "7" gives KEYCODE_0 + 7.
                if (key.matches("\\d")) return KeyEvent.KEYCODE_0 + (key.charAt(0) - '0');
                throw new IllegalArgumentException("unknown key " + key);
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** A key press as the remote sends it: to the dialog in front, else to the activity. */
    private void press(int code) {
        Activity a = top();
        if (a == null) return;
        Dialog d = dialog();
        // Focus moves in the window that received the key: the dialog's when one is showing.
        View root = (d != null ? d.getWindow() : a.getWindow()).getDecorView();
        boolean handled = false;
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(action, code);
            if (d != null) {
                // Only a consumed ACTION_DOWN counts as handled; the ACTION_UP is sent as well but
                // its result is ignored.
                handled |= d.dispatchKeyEvent(e) && action == KeyEvent.ACTION_DOWN;
            } else {
                handled |= a.dispatchKeyEvent(e) && action == KeyEvent.ACTION_DOWN;
            }
        }
        // An unhandled key falls back to focus movement, as the device's window would do; keys
        // other than the D-pad directions are dropped there.
        if (!handled) Device.navigate(root, code);
        pass(stepMs);
    }

    private void pass(long ms) {
        Activity a = top();
        // Only the front activity's views are played, so VideoViews and WebViews inside a dialog
        // do not advance.
        Device.pass(ms, a == null ? null : a.getWindow().getDecorView());
    }

    static Dialog dialog() {
        // Only the most recent dialog is considered, and only while it is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private void launch(Intent intent, Intent request) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName c = intent.getComponent();
        // An intent naming a component in the app is used as it is. Anything else is resolved, and
        // when it does not resolve into the app it is printed and dropped: stack and requests stay
        // unchanged.
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || ri.activityInfo == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
                System.out.println("   (outside the app) " + intent);
                return;
            }
            // A copy made explicit, so the activity receives the original's extras under its
            // resolved class.
            intent = new Intent(intent).setClassName(app, ri.activityInfo.name);
        }
        Activity prev = top();
        // The previous activity is paused before the new one is created and stopped only after the
        // new one's setup, the order in which the device hands over.
        if (prev != null) stack.get(stack.size() - 1).pause();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
        stack.add(ctl);
        // Added together with stack so both lists stay the same length; follow removes from both
        // together.
        requests.add(request);
        ctl.setup();
        if (prev != null) stack.get(stack.size() - 2).stop();
        pass(stepMs);
    }

    /** Starts what the app started, and closes what it finished, until nothing changes. */
    private void follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (boolean changed = true; changed; ) {
            changed = false;
            // Each pass of the loop handles one change, and newly started activities come before
            // finished ones; the loop ends once a whole pass finds neither.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next, next);
                changed = true;
                continue;
            }
            Activity a = top();
            // Only the front activity is checked, so a finishing activity further down stays on
            // the stack until it reaches the front.
            if (a != null && (a.isFinishing() || a.isDestroyed())) {
                ActivityController<? extends Activity> ctl = stack.remove(stack.size() - 1);
                Intent request = requests.remove(requests.size() - 1);
                // An activity that is already destroyed is not driven through its lifecycle again.
                if (!a.isDestroyed()) ctl.pause().stop().destroy();
                Activity prev = top();
                if (prev != null) {
                    if (request != null) {
                        // Delivers the finishing activity's result code and data to the activity
                        // now in front, matched to the request intent it started it with.
                        shadowOf(prev).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    // The uncovered activity restarts and resumes, then a step of time passes, as
                    // after a launch.
                    stack.get(stack.size() - 1).restart().resume();
                    pass(stepMs);
                }
                changed = true;
            }
        }
    }

    private void report(int step, String what) throws Exception {
        Activity a = top();
        System.out.println("== step " + step + ": " + what);
        if (a == null) {
            System.out.println("   no activity in front: the app has closed");
            return;
        }
        System.out.println("   activity: " + a.getClass().getName());
        String fragments = Fragments.visible(a);
        if (!fragments.isEmpty()) System.out.println("   fragments: " + fragments);
        View focus = a.getWindow().getDecorView().findFocus();
        Dialog d = dialog();
        // A focused view inside a showing dialog takes the place of the activity's focus.
        if (d != null && d.getWindow().getDecorView().findFocus() != null) focus = d.getWindow().getDecorView().findFocus();
        if (focus != null) System.out.println("   focus: " + describe(focus));
        List<String> texts = new ArrayList<>();
        texts(a.getWindow().getDecorView(), texts);
        System.out.println("   texts: " + texts);
        if (d != null) {
            List<String> dt = new ArrayList<>();
            texts(d.getWindow().getDecorView(), dt);
            System.out.println("   dialog " + d.getClass().getSimpleName() + ": " + dt);
        }
        int shown = ShadowToast.shownToastCount();
        if (shown > toasts) {
            Toast t = ShadowToast.getLatestToast();
            List<String> tt = new ArrayList<>();
            if (t.getView() != null) texts(t.getView(), tt);
            String text = ShadowToast.getTextOfLatestToast();
            // Prints the latest toast's text, or else the texts of its custom view.
            System.out.println("   toast: " + (text != null ? text : tt));
            toasts = shown;
        }
        File dir = new File("target/run");
        dir.mkdirs();
        // Step 3 writes 03.png and step 100 writes 100.png; files from an earlier run with the
        // same step number are overwritten.
        File png = new File(dir, String.format("%02d.png", step));
        Bitmap bmp = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The drawing time is set first, so running animations are drawn at the device's current
        // time.
        drawingTime(a.getWindow().getDecorView());
        a.getWindow().getDecorView().draw(canvas);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // The dialog is centred on the 1280x720 canvas: a 600x400 dialog is drawn with its
            // corner at 340,160.
            canvas.translate((1280 - dv.getWidth()) / 2f, (720 - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png.getPath());
    }

    /** Sets the drawing time a frame would set, so that running view animations advance to the device's time. */
    static void drawingTime(View v) {
        try {
            java.lang.reflect.Field f = View.class.getDeclaredField("mAttachInfo");
            f.setAccessible(true);
            // A detached view has no mAttachInfo; the null then fails on getClass, that failure is
            // caught, and nothing is set.
            Object info = f.get(v);
            java.lang.reflect.Field t = info.getClass().getDeclaredField("mDrawingTime");
            t.setAccessible(true);
            t.setLong(info, android.os.SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException | RuntimeException e) {
            // no window: nothing runs
        }
    }

    static String describe(View v) {
        StringBuilder s = new StringBuilder(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Uses the resource entry name, or the bare number when the id has none, such as
                // an id generated at run time.
                s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                s.append(" #").append(v.getId());
            }
        }
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        s.append(" at ").append(at[0]).append(',').append(at[1]).append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(" \"").append(((TextView) v).getText()).append('"');
        return s.toString();
    }

    static void texts(View v, List<String> out) {
        // Views that are not shown are skipped together with their subtrees; texts are trimmed,
        // whitespace-only texts are dropped, and the order is depth-first.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }
}
