/*
 * Walks the learning app's screens from its home page as a TV user would, focusing rows by adapter
 * position and clicking them, with a Device.pass of some hundreds of milliseconds after each step.
 * Before every test the splash runs against the stub server, home is built from the intent the
 * splash started, and the MainFragment in the container becomes main. The assertions then read
 * which fragment is on top, its arguments, toasts, dialogs and the web page's last URL.
 */
package cn.lanbedor.ibst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lanbedor.ibst.Adapter.FreeAdapter;
import cn.lanbedor.ibst.Bean.Free;
import cn.lanbedor.ibst.SQLite.DBManager;
import cn.lanbedor.ibst.Utils.PreferencesUtility;
import cn.lanbedor.ibst.common.Constants;

import host.Device;
import host.Phone;

import java.util.List;

import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** N3-N7: free page, mine page, subject detail, player and web pages, from the launcher's home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class LessonsTest {
    private ActivityController<MainActivity> home;
    private MainActivity activity;
    private MainFragment main;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.ensureStarted();
    }

    /** The launcher's splash loads the data, then home opens. */
    @Before
    public void start() {
        Device.setUp();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // activity is still null here, so Device.pass receives no view. The eight seconds let the
        // splash load its data and start home.
        pass(8000);
        // Home is built from the intent the splash started, so it gets whatever extras the splash
        // put in it.
        home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        splash.pause().stop().destroy();
        activity = home.get();
        Device.noTouch(activity.getWindow().getDecorView());
        pass(500);
        main = (MainFragment) top();
    }

    @After
    public void stop() {
        home.pause().stop().destroy();
    }

    private void pass(long ms) {
        Device.pass(ms, activity == null ? null : activity.getWindow().getDecorView());
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void menu(int position) {
        // Focusing a menu row is what changes the detail list, and the pass gives the list time to
        // refill. findViewByPosition returns null for rows that are not laid out, so only visible
        // positions work.
        main.ry_menu.getLayoutManager().findViewByPosition(position).requestFocus();
        pass(500);
    }

    private View item(RecyclerView list, int position) {
        View v = list.getLayoutManager().findViewByPosition(position);
        v.requestFocus();
        return v;
    }

    private void click(View v) {
        v.performClick();
        pass(1000);
    }

    private RecyclerView header() {
        // Position 0 of the detail list is itself a RecyclerView that holds the page's header row,
        // such as the free page's tabs or the mine page's tiles.
        return (RecyclerView) main.ry_detail.getLayoutManager().findViewByPosition(0);
    }

    private String webUrl() {
        // Valid only while an Html5Fragment is on top; its WebView is the first child of
        // webViewLayout.
        WebView web = (WebView) ((Html5Fragment) top()).webViewLayout.getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    private void back() {
        activity.onBackPressed();
        pass(500);
    }

    private String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void freeTabsSwitchAndAFreeLessonPlaysAndReturns() {
        menu(6);
        FreeAdapter adapter = (FreeAdapter) main.ry_detail.getAdapter();
        assertEquals(20, adapter.getmDatas().size());
        click(item(header(), 1));
        // Tab 1 of the header refilled the list with type 2 lessons only.
        for (Free f : adapter.getmDatas()) assertEquals(2, f.getTypeId());
        Free first = adapter.getmDatas().get(0);
        // List position 1 is the first lesson, because position 0 holds the header. That is why
        // first is taken from getmDatas().get(0).
        click(item(main.ry_detail, 1));
        assertTrue(top() instanceof PlayFragment);
        assertEquals("http://media.example/lesson/" + first.getLid() + "/" + first.getCid() + ".mp4?lid="
                + first.getLid() + "&cid=" + first.getCid() + "&platform=" + Constants.platform,
                top().getArguments().getString("play_url"));
        // Playing past the lesson's length returns the container to the home fragment.
        pass(Device.PLAY_MS + 1000);
        assertEquals(main, top());
    }

    @Test
    public void freePagingAppendsTheNextItemsWithoutSkipping() {
        menu(6);
        FreeAdapter adapter = (FreeAdapter) main.ry_detail.getAdapter();
        main.ry_detail.scrollToPosition(adapter.getItemCount() - 1);
        pass(500);
        List<Free> all = DBManager.getInstance().queryFreeByType(1);
        assertEquals(all.size(), adapter.getmDatas().size());
        // Entry 20 is the first entry of the second page. Matching the database's entry 20 shows
        // that no row was skipped or repeated at the page boundary.
        assertEquals(all.get(20).getLid(), adapter.getmDatas().get(20).getLid());
    }

    @Test
    public void mineTilesAndBannerOpenTheirScreens() {
        menu(0);
        // The expected fragment for each header tile, by position. null marks the tile that, while
        // signed out, only shows the not-logged-in toast.
        String[] opened = {"Html5Fragment", "VIPFragment", "SettingFragment", null, "Html5Fragment", "SoldFragment"};
        for (int i = 0; i < opened.length; i++) {
            click(item(header(), i));
            if (opened[i] == null) {
                assertEquals(activity.getString(R.string.unLogin), lastToast());
                assertEquals(main, top());
            } else {
                assertEquals(opened[i], top().getClass().getSimpleName());
                if (i == 4) assertTrue(webUrl().endsWith("/help/index.html"));
                back();
            }
        }
        click(item(main.ry_detail, 1));
        // Position 1 of the mine list is the banner, and it opens the campaign's web URL kept in
        // preferences.
        assertEquals(PreferencesUtility.getInstance(activity).getActive().getWeb_url(), webUrl());
    }

    @Test
    public void theLoginPageEndsLoggedInAndTheMinePageShowsTheUser() throws Exception {
        menu(0);
        click(item(header(), 0));
        // While signed out, tile 0 opens the login web page.
        assertTrue(webUrl().startsWith("https://"));
        Phone.scan(activity, "xiaoming"); // the phone confirms the WeChat login
        pass(2000);
        assertEquals(main, top());
        assertTrue(PreferencesUtility.getInstance(activity).checkUserLogin());
        pass(500);
        TextView name = (TextView) header().getLayoutManager().findViewByPosition(0).findViewById(R.id.mine_name);
        assertEquals("xiaoming", name.getText().toString());
        // Tile 3, which gave only a toast while signed out, now opens the bought list.
        click(item(header(), 3));
        assertEquals("BoughtFragment", top().getClass().getSimpleName());
    }

    private DetailFragment openSubject() {
        menu(1);
        click(item(main.ry_detail, 0));
        // An extra second for the detail page to load its lessons.
        pass(1000);
        return (DetailFragment) top();
    }

    /** Time for a lesson to play to its end, and a second of real time in which the detail page's own thread asks for the next. */
    private void playbackTime() throws InterruptedException {
        pass(Device.PLAY_MS + 2000);
        Thread.sleep(1200);
        pass(2000);
    }

    @Test
    public void freeLessonsPlayOneAfterAnotherUntilTheFirstLockedOne() throws Exception {
        DetailFragment detail = openSubject();
        click(item(detail.mRecyclerView, 0));
        // Lesson position i plays cid i+1, so position 0 plays cid=1.
        assertTrue(top().getArguments().getString("play_url").contains("&cid=1&"));
        playbackTime();
        assertTrue(top().getArguments().getString("play_url").contains("&cid=2&"));
        // After the second lesson the next one is locked, so instead of a third playback the
        // detail page comes back with the toast for a locked lesson.
        playbackTime();
        assertEquals(detail, top());
        assertEquals("该视频属于付费视频，需订购后观看", lastToast());
    }

    @Test
    public void backStopsALessonAndNothingFollows() throws Exception {
        DetailFragment detail = openSubject();
        click(item(detail.mRecyclerView, 0));
        back();
        playbackTime();
        // Detail is still on top after a full playback time, so no next lesson was started after
        // back.
        assertEquals(detail, top());
    }

    @Test
    public void aLockedLessonAsksToLogInThenToBuyAndOpensTheCourseOncePaid() throws Exception {
        DetailFragment detail = openSubject();
        click(item(detail.mRecyclerView, 5));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the locked-lesson dialog leads to the login web page.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(500);
        assertTrue(webUrl().endsWith("/login/index.html"));
        Phone.scan(activity, "buyer" + System.nanoTime()); // a new user: the stub server may be kept running
        pass(2000);
        assertEquals(detail, top());
        click(item(detail.mRecyclerView, 5));
        Dialog buy = ShadowDialog.getLatestDialog();
        // This is a different dialog, and it is showing: signed in, the same lesson now offers to
        // buy instead of to log in.
        assertTrue(buy != dialog && buy.isShowing());
        assertTrue(((TextView) buy.findViewById(R.id.goods_price)).getText().toString().contains("元"));
        ((AlertDialog) buy).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(2000);
        // Pays on the stub for this session and the subject's lid, then confirms on the cashier
        // screen with its expected title and price.
        PurchasesTest.pay(PreferencesUtility.getInstance(activity).getSession(), detail.getArguments().getInt(DetailFragment.DETAIL_LID));
        PurchasesTest.cashier(activity, "语文拼音 1", "30元", KeyEvent.KEYCODE_DPAD_CENTER);
        pass(2000);
        click(item(detail.mRecyclerView, 5));
        // Position 5 is cid 6, which is playable now that the course is paid.
        assertTrue(top().getArguments().getString("play_url").contains("&cid=6&"));
    }
}
