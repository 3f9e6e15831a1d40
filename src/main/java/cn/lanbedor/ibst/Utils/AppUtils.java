/*
 * Reads this app's own package info from the PackageManager.
 */
package cn.lanbedor.ibst.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about this installed app.
 */
public class AppUtils {

    /**
     * The version name of the installed package, empty if it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package data; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
