/*
 * Drives the old app's purchase, settings and activity screens as a remote would. home() starts
 * FlashActivity and waits for MainActivity, keys() sends D-pad presses to the top activity, and
 * pass() advances the main looper, then opens any activity the app started or closes a finishing
 * one. The field stack holds each open screen's controller in order: top() receives keys, and the
 * one beneath is restarted and resumed when the top finishes. Billing and VIP state on the server
 * is set through stub() and reset in finally blocks so later tests start unpaid. Positions come
 * from AbsoluteLayout params; pictures are compared by one pixel against the downloaded files.
 */
package cn.lanbedor.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanbedor.utils.tools;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The old app's purchase and settings screens (O5-O11), each reached from the app's start as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyScreensTest {
    private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
            LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, OK = KeyEvent.KEYCODE_DPAD_CENTER,
            BACK = KeyEvent.KEYCODE_BACK;
    /**
     * Controllers in the order the screens were opened; the last is the top screen.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        stub.StubServer.ensureStarted();
        // The app's files directory, from which file() and the buyreal.ini test read downloads, is
        // made to exist before any test.
        new java.io.File("/data/data/cn.lanbedor.ih/files").mkdirs();
    }

    // ---- O5 buy hub ----
    @Test
    public void prebuyTilesFollowTheirNeighboursAndOpenTheirScreens() throws Exception {
        home();
        keys(UP, OK);
        assertTrue(top() instanceof PreBuyActivity);
        // View 1001 is the check frame; it starts over tile 1, and RIGHT then DOWN move it over
        // tile 5.
        View check = view(1001);
        assertEquals(at(view(1)).x, at(check).x);
        keys(RIGHT, DOWN);
        assertEquals(at(view(5)).x, at(check).x);
        assertEquals(at(view(5)).y, at(check).y);
        keys(OK);
        assertTrue(top() instanceof RealActivity);
        keys(BACK, RIGHT, OK);
        assertTrue(top() instanceof VipBuyActivity);
        // BuyActivity is opened with para1 and para2 both 1.
        keys(BACK, UP, LEFT, LEFT, OK);
        assertTrue(top() instanceof BuyActivity);
        assertEquals(1, top().getIntent().getIntExtra("para1", 0));
        assertEquals(1, top().getIntent().getIntExtra("para2", 0));
    }

    // ---- O6 packages: paid state, QR; O16 the bought package's series opens whole ----
    @Test
    public void unboughtItemShowsTheQrAndABoughtOneOpensItsSeries() throws Exception {
        home();
        // Marks lid 1002 paid for this device before entering; the finally block sets it unpaid
        // again.
        stub("/stub/billing?uuid=" + tools.myuuid + "&lid=1002");
        try {
            keys(UP, OK, DOWN, OK);
            assertTrue(top() instanceof BuyActivity);
            // the bought package shows its paid picture, the others their normal one
            assertEquals(file("buylid_1002_paid.jpg"), bitmap(view(2)).getPixel(5, 5));
            assertEquals(file("buylid_1001.jpg"), bitmap(view(1)).getPixel(5, 5));
            // OK on an unbought package opens a box showing the SN; BACK closes it so no text is
            // shown.
            keys(OK);
            assertTrue(texts().contains(tools.sn));
            assertTrue(top() instanceof BuyActivity);
            keys(BACK);
            assertTrue(texts().isEmpty());
            keys(RIGHT);
            // press() instead of keys() so the started intent is read here before pass() would
            // launch it.
            press(OK);
            Intent series = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CatActivity.class.getName(), series.getComponent().getClassName());
            assertEquals(4, series.getIntExtra("lid", 0));
            assertEquals(1, series.getIntExtra("right", 0));
            launch(series);
            keys(DOWN, DOWN, OK); // the 15th episode, past the 3 that are open without buying
            assertTrue(top() instanceof PlayActivity);
            assertEquals(15, top().getIntent().getIntExtra("vid", 0));
        } finally {
            stub("/stub/billing?uuid=" + tools.myuuid + "&lid=1002&paid=0");
        }
    }

    // ---- O7 BuyActivity2, which nothing starts ----
    @Test
    public void buyActivity2ShowsItsPackagesAndKeepsTheBoxShutForABoughtOne() throws Exception {
        home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyActivity2.class)
                .putExtra("para1", 1).putExtra("para2", 1);
        launch(intent);
        // View 3 exists once the packages have loaded.
        assertNotNull(view(3));
        int onFirst = 0; // the first package and the check image over it
        for (View v : shown(top().getWindow().getDecorView(), ImageView.class, new ArrayList<>())) {
            // Counts images whose AbsoluteLayout x and y equal view 1's: the package and the check
            // image over it make 2.
            if (at(v).x == at(view(1)).x && at(v).y == at(view(1)).y) onFirst++;
        }
        assertEquals(2, onFirst);
        // OK then BACK opens and closes the box and stays on the screen; a second BACK leaves it.
        keys(OK, BACK);
        assertTrue(top() instanceof BuyActivity2);
        keys(BACK);
        assertTrue(top() instanceof MainActivity);
        stub("/stub/billing?uuid=" + tools.myuuid + "&lid=1001");
        try {
            launch(intent);
            // With lid 1001 paid, OK opens no box, so the single BACK leaves the screen.
            keys(OK, BACK);
            assertTrue(top() instanceof MainActivity);
        } finally {
            stub("/stub/billing?uuid=" + tools.myuuid + "&lid=1001&paid=0");
        }
    }

    // ---- O8 real goods ----
    @Test
    public void realGoodsRowsMoveAndOkShowsTheOrderBoxWithTheSn() throws Exception {
        home();
        keys(UP, OK, RIGHT, DOWN, OK);
        assertTrue(top() instanceof RealActivity);
        keys(RIGHT);
        // RIGHT moves frame 1000 to item 2; DOWN then RIGHT hides it and brings frame 1001 to item
        // 12.
        assertEquals(at(view(2)).x, at(view(1000)).x);
        keys(DOWN, RIGHT);
        assertEquals(View.INVISIBLE, view(1000).getVisibility());
        assertEquals(at(view(12)).x, at(view(1001)).x);
        keys(OK);
        // The order box's only shown text is the SN.
        assertEquals(List.of(tools.sn), texts());
        keys(BACK);
        assertTrue(texts().isEmpty());
        keys(BACK);
        assertTrue(top() instanceof PreBuyActivity);
    }

    @Test
    public void realGoodsWithoutItsConfigFileClosesAgain() throws Exception {
        home();
        java.io.File ini = new java.io.File("/data/data/cn.lanbedor.ih/files/buyreal.ini");
        java.io.File kept = new java.io.File(ini.getPath() + ".kept");
        // The rename must succeed, so the file was there from the start-up's downloads; the
        // finally block puts it back.
        assertTrue(ini.renameTo(kept));
        try {
            keys(UP, OK, RIGHT, DOWN, OK);
            // Without the file the real-goods screen finishes at once, leaving PreBuyActivity on
            // top.
            assertTrue(top() instanceof PreBuyActivity);
        } finally {
            kept.renameTo(ini);
        }
    }

    // ---- O9 VIP ----
    @Test
    public void vipPageShowsTheQrBoxAndBackRefreshesTheDaysLeft() throws Exception {
        home();
        keys(UP, OK, RIGHT, RIGHT, DOWN, OK);
        assertTrue(top() instanceof VipBuyActivity);
        assertEquals(List.of(tools.sn), texts());
        // RIGHT then OK opens the QR box, adding a second SN text.
        keys(RIGHT, OK);
        assertEquals(List.of(tools.sn, tools.sn), texts());
        List<View> shown = shown(top().getWindow().getDecorView(), ImageView.class, new ArrayList<>());
        // The last shown image in depth-first order is the QR, 150 wide with a picture.
        ImageView qr = (ImageView) shown.get(shown.size() - 1);
        assertEquals(150, qr.getLayoutParams().width);
        assertNotNull(qr.getDrawable());
        keys(BACK);
        assertEquals(List.of(tools.sn), texts());
        // Sets 30 VIP days on the server; leaving the page refreshes tools.g_vipLast, and either
        // 29 or 30 is accepted.
        stub("/stub/vip?sn=" + tools.sn + "&days=30");
        try {
            keys(BACK);
            assertTrue(top() instanceof PreBuyActivity);
            assertTrue(tools.g_vipLast == 29 || tools.g_vipLast == 30);
            // the days left, drawn as three digits, now show on the page
            keys(OK);
            // Worked count: the open box had added two images and the days add three digit images,
            // so the total is shown.size() - 2 + 3.
            assertEquals(shown.size() - 2 + 3, shown(top().getWindow().getDecorView(), ImageView.class,
                    new ArrayList<>()).size());
        } finally {
            stub("/stub/vip?sn=" + tools.sn + "&days=0");
        }
    }

    // ---- O10 settings ----
    @Test
    public void settingsStoresTheChosenIntervalAndShowsItOnTheNextVisit() throws Exception {
        home();
        keys(UP, RIGHT, OK);
        assertTrue(top() instanceof SetActivity);
        // RIGHT then OK picks the second option, stored as curink 2 and drawn with its checked
        // picture.
        keys(RIGHT, OK);
        assertEquals(2, tools.dm_readasint("curink", top()));
        assertEquals(file("new_manager_liverc2_check.png"), bitmap(view(2)).getPixel(5, 5));
        keys(BACK, OK);
        assertTrue(top() instanceof SetActivity);
        // On the next visit view 1 and view 2 show the pictures of the stored choice.
        assertEquals(file("new_manager_unliverc1_check.png"), bitmap(view(1)).getPixel(5, 5));
        assertEquals(file("new_manager_liverc2.png"), bitmap(view(2)).getPixel(5, 5));
    }

    // ---- O11 activity page ----
    @Test
    public void activityButtonsDoWhatTheirClickTypeSays() throws Exception {
        home();
        keys(DOWN, OK);
        assertTrue(top() instanceof ActiveActivity);
        // Waits up to 20 steps of 500 ms.
        for (int i = 0; i < 20 && texts().isEmpty(); i++) pass(500); // its pictures download first
        keys(OK);
        assertEquals(List.of(tools.sn), texts()); // type 1: the box alone, the page's SN label stays
        keys(BACK, RIGHT, RIGHT, OK);
        assertEquals(List.of(tools.sn, tools.sn), texts()); // type 3: box, SN and QR
        keys(BACK, RIGHT, OK);
        assertTrue(top() instanceof BuyActivity); // type 4: para1, page, focus
        assertEquals(2, top().getIntent().getIntExtra("para2", 0));
        // The activity button leaves tools.g_buyindex at -1.
        assertEquals(-1, tools.g_buyindex);
        keys(BACK, DOWN, RIGHT);
        // press() so the started channel intent is read before pass() would launch it.
        press(OK);
        Intent channel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CatActivity2.class.getName(), channel.getComponent().getClassName());
        assertEquals(1, channel.getIntExtra("type", 0));
    }

    @Test
    public void activityPageWhoseListFailsSaysSoAndCloses() throws Exception {
        home();
        // Makes the server fail the activity list, so the page toasts and, within 5 s, finishes
        // and pass() pops it.
        stub("/stub/fail?path=/inis/active_main.ini");
        keys(DOWN, OK);
        assertTrue(top() instanceof ActiveActivity);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("检查不到网络链接，请稍后再试！"));
        pass(5000);
        assertTrue(top() instanceof MainActivity);
    }

    // ---- the app run as the remote drives it ----

    /** FlashActivity (the old app's start) until the home screen is up. */
    private void home() throws Exception {
        host.Device.setUp();
        launch(new Intent(RuntimeEnvironment.getApplication(), FlashActivity.class));
        // Up to 40 steps of 500 ms; each pass() opens the next activity the start chain starts.
        for (int i = 0; i < 40 && !(top() instanceof MainActivity); i++) pass(500);
        assertTrue("home screen", top() instanceof MainActivity);
        pass(1000);
    }

    private void launch(Intent intent) throws Exception {
        // The current top is paused and stopped so only the new screen is resumed, as when one
        // activity starts another.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        // The class comes from the intent's component; asSubclass throws if it is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        pass(1500);
    }

    private void keys(int... codes) throws Exception {
        for (int code : codes) {
            press(code);
            // 1500 ms after each key so the reaction, including screens started or finished, is
            // handled before the next key.
            pass(1500);
        }
    }

    private void press(int code) {
        // Each event goes to whatever activity is top at that moment.
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Lets time pass, then opens what the app started and closes what it finished. */
    private void pass(long ms) throws Exception {
        // 100 ms looper steps with 20 ms of real sleep each; 1500 ms gives 15 steps and about 300
        // ms of real time.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Only one started activity is taken per call; launch() passes time again, which takes the
        // next in turn.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            launch(next);
        } else if (top() != null && top().isFinishing()) {
            // The finishing top is popped and destroyed, the one below restarted and resumed, and
            // time passed again to catch a chain of finishes.
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            pass(500);
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private View view(int id) {
        return top().findViewById(id);
    }

    private static void stub(String path) throws Exception {
        // The request matters only for its effect on the server; the body is read in full and
        // discarded.
        try (InputStream in = new URL("http://config.example" + path).openStream()) {
            in.readAllBytes();
        }
    }

    /** A pixel of a downloaded file, as the app decodes it. */
    private static int file(String name) {
        // Uses the app's own loader so both sides of a pixel comparison are decoded alike.
        return tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/" + name).getPixel(5, 5);
    }

    private static AbsoluteLayout.LayoutParams at(View v) {
        return (AbsoluteLayout.LayoutParams) v.getLayoutParams();
    }

    private static Bitmap bitmap(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    /** The shown views of a hierarchy that pass the filter. */
    private static List<View> shown(View v, Class<?> type, List<View> out) {
        // A hidden view ends the walk for its whole subtree, so children of a hidden parent are
        // never counted.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        // Texts in depth-first order, which the List.of comparisons in the tests rely on.
        for (View v : shown(top().getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }
}
