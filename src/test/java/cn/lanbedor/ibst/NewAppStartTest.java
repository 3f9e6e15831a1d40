/*
 * Tests the learning app's start. The splash fetches start-up data from the stub server into the
 * database. The home menu and its subject grid are moved through with the D-pad, and focus is kept
 * across opening and closing a detail page. The tests also cover the start-up model's error
 * callbacks and the exit dialogs. Each test resets the DBManager singleton, re-initialises it with
 * its own application and turns touch mode off. splashToHome moves time on in steps until the
 * splash starts something, so both the stored data and the started intent can be checked.
 */
package cn.lanbedor.ibst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.lanbedor.ibst.Bean.EnumMenu;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.impl.SplashModelImpl;
import cn.lanbedor.ibst.SQLite.DBManager;
import cn.lanbedor.ibst.Utils.PreferencesUtility;
import host.Device;
import stub.StubServer;

/** N1 splash, N2 home menu and subject grids, N14 exit dialog of the new app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class NewAppStartTest {
    /**
     * The application of the current test; started activities are read from its shadow.
     */
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.ensureStarted();
    }

    @Before
    public void freshDatabase() throws Exception {
        // DBManager keeps one database for the process; each test has an application of its own
        Field f = DBManager.class.getDeclaredField("singleton");
        f.setAccessible(true);
        // Clearing the static field forces init to open a database for this test's application.
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        DBManager.init(app);
        // a TV: the D-pad moves the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /** Runs the splash until it opens the next screen (the start-up data is then in the database). */
    private Intent splashToHome(ActivityController<SplashActivity> splash) {
        // Runs up to thirty steps of 500 ms, 15 s in all. It returns the first intent started, or
        // null if there is none, which tests use to prove that nothing was opened.
        for (int ms = 0; ms < 15000; ms += 500) {
            Device.pass(500, null);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    private static void key(View root, int code) {
        // Moves the focus from root's focused view as the key would, then gives 300 ms for any
        // loading the move sets off.
        Device.navigate(root, code);
        Device.pass(300, null);
    }

    @Test
    public void splashLoadsTheStartDataThenOpensHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = splashToHome(splash);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // These counts and the price of 30 come from the stub's start-up data, which the splash
        // has now stored.
        assertEquals(25, DBManager.getInstance().querySubjectByType(1).size());
        assertEquals(24, DBManager.getInstance().queryFreeByType(1).size());
        assertEquals(30, DBManager.getInstance().queryBuyInfo(1).getPrice());
        assertTrue(PreferencesUtility.getInstance(app).getActive().getOpen());
    }

    @Test
    public void withoutNetworkTheSplashShowsTheErrorAndStays() {
        // With no active network, the splash must show its error dialog, start nothing over 15 s
        // of passed time, and store no subjects.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(splashToHome(splash));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.networkerror), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertTrue(DBManager.getInstance().querySubjectByType(1).isEmpty());
    }

    @Test
    public void homeMenuFillsTheSubjectGridPageByPageAsTheFocusMovesDown() {
        Intent next = splashToHome(Robolectric.buildActivity(SplashActivity.class).setup());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View root = home.getWindow().getDecorView();
        Device.pass(300, null);
        RecyclerView menu = home.findViewById(R.id.ry_menu_item);
        RecyclerView grid = home.findViewById(R.id.ry_detail_list);
        // Eight menu rows, the last one showing the value of MENU_ALL.
        assertEquals(8, menu.getAdapter().getItemCount());
        assertEquals(EnumMenu.MENU_ALL.getValue(), ((TextView) menu.getChildAt(7).findViewById(R.id.trade_name)).getText());

        menu.getChildAt(1).requestFocus();
        Device.pass(300, null);
        // Focusing menu row 1 loads the first page of its subjects, twenty of them, into the grid.
        assertEquals(20, grid.getAdapter().getItemCount());
        key(root, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right from the menu puts the focus on a direct child of the grid.
        assertEquals(grid, root.findFocus().getParent());
        for (int i = 0; i < 2; i++) key(root, KeyEvent.KEYCODE_DPAD_DOWN);
        // Two rows down is still inside the first page, so nothing more is loaded.
        assertEquals(20, grid.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) key(root, KeyEvent.KEYCODE_DPAD_DOWN);
        // Four more rows reach the end of the page and load the rest, 25 subjects in all, the same
        // count the splash test finds in the database.
        assertEquals(25, grid.getAdapter().getItemCount());
    }

    @Test
    public void backFromAnOpenedScreenShowsHomeWithTheSameSubjectFocused() {
        Intent next = splashToHome(Robolectric.buildActivity(SplashActivity.class).setup());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View root = home.getWindow().getDecorView();
        RecyclerView menu = home.findViewById(R.id.ry_menu_item);
        RecyclerView grid = home.findViewById(R.id.ry_detail_list);
        menu.getChildAt(2).requestFocus();
        Device.pass(300, null);
        key(root, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(root, KeyEvent.KEYCODE_DPAD_DOWN);
        // The adapter position of the focused subject, remembered before the subject is opened.
        int focused = grid.getChildAdapterPosition(root.findFocus());
        root.findFocus().performClick();
        Device.pass(300, null);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DetailFragment);
        home.onBackPressed();
        Device.pass(300, null);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        assertEquals(focused, grid.getChildAdapterPosition(root.findFocus()));
        // A position above 0 shows that the down key really moved the focus, so the restored
        // position is not just the first item by default.
        assertTrue(focused > 0);
    }

    @Test
    public void failedStartRequestsReachTheErrorCallbackOnTheMainThread() {
        final List<String> errors = new ArrayList<>();
        OnListener<Object> listener = new OnListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                errors.add("success");
            }

            @Override
            public void onError(String string) {
                // Each error records its message followed by whether the callback ran on the main
                // looper. A match ending in true therefore proves the callback was delivered on
                // the main thread.
                errors.add(string + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        SplashModelImpl model = new SplashModelImpl();
        model.getFree("http://static.vendor.example/inis4.2/missing.json", (OnListener) listener);
        model.getActive("http://www.vendor.example/apiv3.aspx?func=17", (OnListener) listener);
        // Up to 5 s of passed time, stopping as soon as both callbacks have arrived.
        for (int ms = 0; ms < 5000 && errors.size() < 2; ms += 100) Device.pass(100, null);
        assertTrue(errors.contains("获取免费课程信息失败true"));
        assertTrue(errors.contains("获取活动信息失败true"));
    }

    @Test
    public void exitingFromTheSplashOpensNothingAfterwards() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ImageView flash = splash.get().findViewById(R.id.flash);
        for (int ms = 0; ms < 15000 && flash.getDrawable() == null; ms += 100) Device.pass(100, null); // goHome pending
        // Back on the splash asks whether to exit, and the positive button confirms.
        splash.get().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        splash.pause().stop().destroy();
        // With the splash exited and destroyed, the move that was already scheduled must not start
        // home over the next 15 s.
        assertNull(splashToHome(splash));
    }

    @Test
    public void backAtHomeAsksBeforeExiting() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exit_message), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps home open; the positive button then finishes it.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.pass(100, null);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.pass(100, null);
        assertTrue(home.isFinishing());
    }
}
