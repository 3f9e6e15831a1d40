/*
 * Host part (not the app): the README's example of the pay/user SDK (com.zenlerel.client.sdk), which the app
 * itself does not call. A page of the host calls PayManager.payFor and UserActionManager's calls, the TV
 * launcher stand-in (stubs/java/com/zenlerel/launcher, installed on the device by Launcher) answers, and each callback prints what comes back.
 *
 *   mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenlerel.client.sdk.pay.PayManager;
import com.zenlerel.client.sdk.pay.bean.PayBean;
import com.zenlerel.client.sdk.user.manage.UserActionManager;
import com.zenlerel.launcher.LauncherActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each SDK call is followed by follow(), which runs posted work and opens the activities that call
 * started before the next call begins.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        // Must run before the SDK calls, so their implicit intents resolve to the launcher's
        // activity.
        Launcher.install();
        // A bare Activity serves as the calling page; it has no layout of its own.
        Activity page = Robolectric.setupActivity(Activity.class);
        PayBean bean = new PayBean();
        bean.partnerId = "partner1";
        bean.appId = "lessons";
        bean.userId = "10001";
        bean.orderSn = "order-1";
        bean.actualPrice = "30.00";
        bean.notifyUrl = "http://www.pay.example/notify";
        bean.subject = "VIP 1 month";
        bean.key = "partner-key";
        PayManager.getInstance().payFor(page, bean, code -> System.out.println("payFor: " + code));
        follow();

        UserActionManager users = UserActionManager.getInstance();
        users.WeixinLoginGetUser(page, "lessons", "partner1", (what, user) -> System.out.println("WeixinLoginGetUser: " + what + " " + user));
        follow();
        users.phoneLoginGetUser(page, "lessons", "partner1", (what, user) -> System.out.println("phoneLoginGetUser: " + what + " " + user));
        follow();
        users.toRegisterGetUser(page, "lessons", "partner2", (what, user) -> System.out.println("toRegisterGetUser: " + what + " " + user));
        follow();
        users.forGetPassWordGetUser(page, "lessons", "partner1", (what, user) -> System.out.println("forGetPassWordGetUser: " + what + " " + user));
        follow();
        users.getCurrentUser(page, "lessons", "partner1", (what, user) -> System.out.println("getCurrentUser: " + what + " " + user));
        follow();

        // The exit listener is registered just before the sign-out and removed just after it, so
        // the last getCurrentUser runs after the sign-out with no listener left.
        users.registLoginEixt(page, (status, userId) -> System.out.println("exit login: " + status + " " + userId));
        LauncherActivity.exitLogin(page); // the user signs out in the launcher
        follow();
        users.unregistLoginExit(page);
        users.getCurrentUser(page, "lessons", "partner1", (what, user) -> System.out.println("getCurrentUser: " + what + " " + user));
        follow();
    }

    /** Opens each page that was started (launcher stand-in, host pages) until none is left; returns their intents. */
    public static List<Intent> follow() throws Exception {
        // Loop: idle the main looper, take the next started intent, and return the list when there
        // is none. Otherwise the intent is resolved to an activity class, which is built and set
        // up with it. Activities opened here are never paused or finished.
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        for (Intent next; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((next = shadowOf(app).getNextStartedActivity()) == null) return started;
            started.add(next);
            String name = app.getPackageManager().resolveActivity(next, 0).activityInfo.name;
            Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup();
        }
    }
}
