/*
 * Host part (not the app): the TV launcher is another program on the TV. This installs its stand-in
 * (stubs/java/com/zenlerel/launcher) on the device under Robolectric: its activity with the launcher's intent
 * actions, and its user provider cn.cibntv.ott.custom.provider. The app's manifest names neither.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenlerel.launcher.LauncherActivity;
import com.zenlerel.launcher.UserProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class Launcher {
    /**
     * Registers LauncherActivity under the package name com.zenlerel.launcher, with one filter
     * holding these six actions, so implicit intents with any of them resolve to it; it then sets
     * up UserProvider under its authority.
     */
    public static void install() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName activity = new ComponentName("com.zenlerel.launcher", LauncherActivity.class.getName());
        // IfNotPresent: a second install does not add the activity again.
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"com.zenlerel.launcher.ui.payactivity", "com.zenlerel.action.Login",
                "com.zenlerel.action.LoginByMobile", "com.zenlerel.action.Signup", "com.zenlerel.action.forgetPassword",
                "com.zenlerel.action.translucent"}) {
            filter.addAction(action);
        }
        // Implicit startActivity adds CATEGORY_DEFAULT to the intent, so a filter without it would
        // match none of these actions.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
        Robolectric.setupContentProvider(UserProvider.class, "cn.cibntv.ott.custom.provider");
    }
}
