/*
 * Sets the build's channel code, then initialises configuration, the database and toasts once at
 * process start.
 */
package cn.lanbedor.ibst;

import android.app.Application;

import cn.lanbedor.ibst.SQLite.DBManager;
import cn.lanbedor.ibst.Widget.Toast.DisplayToast;
import cn.lanbedor.ibst.common.Constants;
import cn.lanbedor.ibst.common.Platconst;

/**
 * Start-up of the app: the channel code of this build (its flavor), its configuration, the
 * database and the toast's context.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The huanwang flavor maps to Platconst.platform_huangwang; every other flavor's name is
        // used as the code itself.
        Constants.platform = "huanwang".equals(BuildConfig.FLAVOR) ? Platconst.platform_huangwang : BuildConfig.FLAVOR;
        // Runs only after platform is set, because it is passed that value.
        Platconst.initConfige(Constants.platform);
        DBManager.init(this);
        DisplayToast.init(this);
    }
}
