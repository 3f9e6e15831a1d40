/*
 * Drives the app's account and purchase screens under Robolectric on a landscape TV configuration
 * against StubServer. Each test logs a user in through the server's API where it needs one,
 * launches from SplashActivity onto MainActivity, clicks tiles of the mine page and rows of lists,
 * and checks the screens, dialogs, toasts, preferences and the static Constants. The helpers share
 * the field home and the preferences instance. Every wait goes through until(), which idles the
 * main looper so answers from other threads are delivered. Paying goes through pay(), after which
 * the screen action is repeated so the app sees the paid order.
 */
package cn.lanbedor.ibst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import aliaccount.AccountService;
import cn.lanbedor.ibst.Bean.User;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.impl.OrderModelImpl;
import cn.lanbedor.ibst.SQLite.DBManager;
import cn.lanbedor.ibst.Utils.PreferencesUtility;
import cn.lanbedor.ibst.common.Constants;
import cn.lanbedor.ibst.common.Platconst;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;
import tv.huan.pay.CashierActivity;

/** N8-N13: the account and purchase screens, reached from the launcher's mine page, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class PurchasesTest {
    /**
     * Base of the app's server API; callers append the query parameters directly, starting with
     * func=.
     */
    private static final String API = "http://www.vendor.example/apiv3.aspx?";
    private MainActivity home;
    /**
     * Same preferences the app uses, read through the application context, so tests can set and
     * check login state from outside.
     */
    private final PreferencesUtility prefs = PreferencesUtility.getInstance(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void server() throws Exception {
        // Runs before any test in the class makes a request to the server.
        StubServer.ensureStarted();
    }

    @Before
    public void signInWorks() {
        // Clears any failure message so sign-in succeeds unless a test sets one, as
        // aRefusedAliLoginShowsWhy does before launching.
        AccountService.failure = null;
    }

    /** VIP days are static: the next test starts without them. */
    @After
    public void noVipDays() {
        Constants.vipDay = 0;
    }

    /** Lets the app run (its requests answer on other threads) until the condition holds. */
    private static void until(BooleanSupplier done) throws Exception {
        // Deadline 15000 ms from now, checked before each step, so a condition that never holds
        // fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // idleFor moves the main looper's clock 500 ms and runs what falls due, delayed posts
            // included; the 20 ms real sleep gives background threads time to post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Whole body as UTF-8, trimmed, so a trailing newline does not break equality checks
            // such as the "ok" in pay().
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    /** A user logged in through the server (func=1) as the web login leaves it; returns the session. */
    private String login() throws Exception {
        // The nanoTime suffix gives every call a new openid, so each test has its own user and
        // orders do not carry over between tests; the response body is the session.
        String session = get(API + "func=1&openid=buyer" + System.nanoTime() + "&uuid=u1&platform=ipvh1");
        // The session is registered before the user object is stored, the two pieces the app
        // checks for a login.
        prefs.registerLogin(session);
        User user = new User();
        user.setNickname("小明");
        prefs.setLoginUser(user);
        return session;
    }

    /** The test's own payment: pays the session's order for the lid at the cashier. */
    static void pay(String session, int lid) throws Exception {
        // Fails the test unless the cashier endpoint answers "ok" for this session and lid.
        assertEquals("ok", get("http://www.pay.example/stub/pay?se=" + session + "&lid=" + lid));
    }

    /**
     * The cashier that the screen started for its order: it shows the item and price, the user answers with a
     * key (OK pays, BACK leaves), and its result goes to the screen's onActivityResult.
     */
    static void cashier(Activity screen, String item, String price, int key) throws Exception {
        // One-element array so the lambda, which can only capture effectively final locals, can
        // hand back the intent it found.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next started-for-result intent; any that are not the cashier are
        // consumed and passed over.
        until(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(CashierActivity.class.getName()));
        // Built from the screen's own intent so the cashier sees the extras the screen put in for
        // its order.
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, started[0].intent).setup().get();
        // First child of the content view; its children 2 and 3 are the item and price lines.
        ViewGroup page = (ViewGroup) ((ViewGroup) cashier.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("商品：" + item, ((TextView) page.getChildAt(2)).getText().toString());
        assertEquals("价格：" + price, ((TextView) page.getChildAt(3)).getText().toString());
        // A full press, down then up, is dispatched to the cashier.
        cashier.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        cashier.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        until(cashier::isFinishing);
        // Returns the cashier's result code and data to the screen, matched by the original
        // intent, then idles so whatever the screen does in onActivityResult has run before the
        // test checks.
        shadowOf(screen).receiveResult(started[0].intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app from the launcher on a channel and follows the splash to the home screen. */
    private void launch(String platform) throws Exception {
        // Both are set before SplashActivity is created, so the app starts on the chosen channel.
        Constants.platform = platform;
        Platconst.initConfige(platform);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent[] next = new Intent[1];
        // The intent the splash starts is used to build MainActivity, so home receives the same
        // extras.
        until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        home = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    private Fragment top() {
        // The fragment in the container is what these helpers treat as the top screen.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Clicks tile i of the mine page (the home screen opens on it). */
    private void tile(int i) throws Exception {
        RecyclerView page = home.findViewById(R.id.ry_detail_list);
        // Tiles are the children of the list's first row; waiting until it has more than i
        // children means tile i exists.
        until(() -> page.getChildCount() > 0 && ((ViewGroup) page.getChildAt(0)).getChildCount() > i);
        // The current fragment is kept so the wait after the click ends when a different fragment
        // replaces it.
        Fragment mine = top();
        ((ViewGroup) page.getChildAt(0)).getChildAt(i).performClick();
        until(() -> top() != mine);
    }

    /** Child i of the top screen's list, once it is there. */
    private View item(int list, int i) throws Exception {
        until(() -> {
            // Looked up again on each poll, since the top fragment and its view may change while
            // waiting.
            RecyclerView r = top().getView().findViewById(list);
            return r != null && r.getChildCount() > i;
        });
        return ((RecyclerView) top().getView().findViewById(list)).getChildAt(i);
    }

    /** The item of the top screen's list that shows this name (in view nameId), or null. */
    private View find(int list, int nameId, String name) {
        // Only rows the RecyclerView has laid out are searched; a missing list or an off-screen
        // row gives null.
        ViewGroup r = top().getView().findViewById(list);
        for (int i = 0; r != null && i < r.getChildCount(); i++) {
            View v = r.getChildAt(i);
            // Rows without the name view, such as header rows, are skipped rather than failing the
            // cast in text().
            if (v.findViewById(nameId) != null && name.equals(text(v, nameId))) return v;
        }
        return null;
    }

    private View row(int list, int nameId, String name) throws Exception {
        // Searches again after the wait so the row returned is the one present now.
        until(() -> find(list, nameId, name) != null);
        return find(list, nameId, name);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int button) throws Exception {
        // Clicks a button of the latest dialog, then idles so its click handler has run.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aliLoginFromAPlanLogsInAndReturns() throws Exception {
        // Tile 1 is the plan list; choosing a plan while logged out shows the unLogin dialog,
        // whose negative button leads to the Ali login screen, and logging in there returns to the
        // plans.
        launch(Platconst.platform_ali);
        tile(1);
        item(R.id.ry_vip, 0).performClick();
        assertEquals(home.getString(R.string.unLogin), message(dialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        until(() -> top() instanceof ALiLoginFragment);
        item(R.id.ry_login, 0).performClick();
        until(() -> top() instanceof VIPFragment);
        assertTrue(prefs.checkUserLogin());
        assertTrue(prefs.getLoginUser().getNickname().startsWith("淘宝用户"));
    }

    @Test
    public void aRefusedAliLoginShowsWhy() throws Exception {
        // Set before launch, so the Ali login is refused and this message shows in a dialog while
        // the login screen stays and no login is stored.
        AccountService.failure = "淘宝账号服务不可用";
        launch(Platconst.platform_ali);
        tile(0);
        item(R.id.ry_login, 0).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("淘宝账号服务不可用", message(dialog()));
        assertTrue(top() instanceof ALiLoginFragment);
        assertFalse(prefs.checkUserLogin());
    }

    @Test
    public void userCentreShowsTheAccountAndItsDays() throws Exception {
        String session = login();
        // For each lid an order is created (func=15) and then paid; the user centre then shows 365
        // days on vip1 and 31 on vip, and vip2 stays unopened.
        for (int lid : new int[] {1, 101}) {
            get(API + "func=15&se=" + session + "&lid=" + lid);
            pay(session, lid);
        }
        launch(Platconst.platform_huangwang);
        tile(0);
        View page = top().getView();
        String unbound = home.getString(R.string.unbound);
        // Waits for all three fields together because the centre fills them from the server after
        // it opens.
        until(() -> text(page, R.id.vip1).equals("剩余365天") && text(page, R.id.vip).equals("剩余31天")
                && text(page, R.id.phone).equals(unbound));
        assertEquals("小明", text(page, R.id.name));
        until(() -> ((ImageView) page.findViewById(R.id.boundQrCode)).getDrawable() != null);
        assertEquals(home.getString(R.string.vip_unopen), text(page, R.id.vip2));
    }

    @Test
    public void aPlanPaidAtTheCashierShowsInTheUserCentre() throws Exception {
        String session = login();
        launch(Platconst.platform_huangwang);
        tile(1);
        // First visit leaves the cashier with BACK; the order is paid for lid 102 in between; the
        // second visit answers OK, and the user centre then shows 92 days.
        View plan = row(R.id.ry_vip, R.id.name, "季度VIP");
        plan.performClick();
        cashier(home, "季度VIP", "80元", KeyEvent.KEYCODE_BACK);
        pay(session, 102);
        plan.performClick();
        cashier(home, "季度VIP", "80元", KeyEvent.KEYCODE_DPAD_CENTER);
        // Back to the mine page so tile 0 opens the user centre.
        home.onBackPressed();
        tile(0);
        until(() -> text(top().getView(), R.id.vip).equals("剩余92天"));
    }

    /** Channels without an activity cashier settle the order through the deal order (func=16). */
    @Test
    public void aPlanComesBackUnpaidUntilTheTestPays() throws Exception {
        // On this channel a click on an unpaid plan gives the unpaid toast and leaves vipDay at 0;
        // after lid 102 is paid the same click sets vipDay to 92.
        String session = login();
        launch(Platconst.platform_tongfang);
        tile(1);
        View plan = row(R.id.ry_vip, R.id.name, "季度VIP");
        assertEquals("80元", text(plan, R.id.price));
        plan.performClick();
        until(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Constants.vipDay);
        pay(session, 102);
        plan.performClick();
        until(() -> Constants.vipDay == 92);
    }

    @Test
    public void anOrderRefusedWithAnotherCodeReachesTheErrorPath() throws Exception {
        String[] error = new String[1];
        // Lid 9999 makes the server refuse the order; onError then receives the generic failure
        // message, and onSuccess does nothing.
        new OrderModelImpl().createOrder(API + "func=15&se=" + login() + "&lid=9999", new OnListener<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onError(String string) {
                error[0] = string;
            }
        });
        until(() -> error[0] != null);
        assertEquals("获取订单失败", error[0]);
    }

    @Test
    public void aPaidPackageShowsAsBought() throws Exception {
        String session = login();
        launch(Platconst.platform_huangwang);
        // Tile 5 is the package list, whose first row is a header.
        tile(5);
        assertEquals("语文课程包", text(item(R.id.ry_list, 0), R.id.tvHeader));
        View item = row(R.id.ry_list, R.id.goods_name, "语文拼音 1");
        item.performClick();
        // The item dialog shows the price; its negative button goes on to the cashier.
        assertEquals("售价： 30 元", text(dialog().getWindow().getDecorView(), R.id.goods_price));
        press(DialogInterface.BUTTON_NEGATIVE);
        cashier(home, "语文拼音 1", "30元", KeyEvent.KEYCODE_DPAD_CENTER);
        // The cashier answered OK but the server has no payment yet, so the row still shows the
        // price.
        assertEquals("30元", text(item, R.id.goods_price));
        pay(session, 1);
        item.performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        cashier(home, "语文拼音 1", "30元", KeyEvent.KEYCODE_DPAD_CENTER);
        String bought = home.getString(R.string.hasbuy);
        // find() runs again on each poll because the rebound list may hold a different view for
        // the row.
        until(() -> bought.equals(text(find(R.id.ry_list, R.id.goods_name, "语文拼音 1"), R.id.goods_price)));
        row(R.id.ry_list, R.id.goods_name, "语文拼音 1").performClick();
        // Once bought, a click shows the bought message instead of the price dialog.
        assertEquals(bought, message(dialog()));
    }

    @Test
    public void settingsClearTheCacheAndLogOut() throws Exception {
        String session = login();
        get(API + "func=15&se=" + session + "&lid=4");
        pay(session, 4);
        File cached = new File(Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication()), "picture");
        // 2048 bytes in Glide's cache so the size shown before clearing cannot be zero.
        java.nio.file.Files.write(cached.toPath(), new byte[2048]);
        launch(Platconst.platform_huangwang);
        // Tile 2 is settings: item 0 shows the cache size, item 1 the version string, item 3 logs
        // out.
        tile(2);
        assertFalse(text(item(R.id.ry_vip, 0), R.id.trade_tv).equals("0.0B"));
        assertEquals("V5.0.4", text(item(R.id.ry_vip, 1), R.id.trade_tv));
        item(R.id.ry_vip, 0).performClick();
        // Item 0 clears the cache; the wait ends when the size reads zero and the file is gone.
        until(() -> text(((RecyclerView) top().getView().findViewById(R.id.ry_vip)).getChildAt(0), R.id.trade_tv).equals("0.0B"));
        assertFalse(cached.exists());
        item(R.id.ry_vip, 3).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> top() instanceof MainFragment);
        assertFalse(prefs.checkUserLogin());
        // Logging out also empties the local bought list that the earlier paid order for lid 4 put
        // there.
        assertTrue(DBManager.getInstance().queryBought().isEmpty());
    }

    @Test
    public void onAliAnAccountSwitchLogsTheNewAccountIn() throws Exception {
        String old = login();
        launch(Platconst.platform_ali);
        tile(2);
        // On the Ali channel the same item, confirmed, switches account: the user stays logged in
        // under a new session.
        item(R.id.ry_vip, 3).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> top() instanceof MainFragment);
        assertTrue(prefs.checkUserLogin());
        assertFalse(old.equals(prefs.getSession()));
    }

    @Test
    public void theBoughtListOpensTheSubject() throws Exception {
        String session = login();
        get(API + "func=15&se=" + session + "&lid=4");
        pay(session, 4);
        launch(Platconst.platform_huangwang);
        // Tile 3 is the bought list; lid 4 paid above shows there and opens DetailFragment with
        // that lid.
        tile(3);
        assertEquals("语文成语 1", text(item(R.id.recyclerView, 0), R.id.bought_name));
        item(R.id.recyclerView, 0).performClick();
        until(() -> top() instanceof DetailFragment);
        assertEquals(4, top().getArguments().getInt(DetailFragment.DETAIL_LID));
    }
}
