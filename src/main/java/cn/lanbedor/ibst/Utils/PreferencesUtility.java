/*
 * Stores the session, user and activity as strings in the private preferences file "ibst", with
 * the objects turned into JSON by Gson. Each getInstance makes a new wrapper, but all wrappers
 * read and write the same file. userLogout also resets the in-memory VIP days and the BuyInfo
 * records in DBManager, so logging out leaves no paid state behind.
 */
package cn.lanbedor.ibst.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import cn.lanbedor.ibst.Bean.Active;
import cn.lanbedor.ibst.Bean.User;
import cn.lanbedor.ibst.SQLite.DBManager;
import cn.lanbedor.ibst.common.Constants;

/**
 * The stored login (session and user), the activity shown on the splash and the last use time.
 */
public class PreferencesUtility {
    private static final String SESSION = "session";
    private static final String USER = "user";
    private static final String ACTIVE = "active";
    private static final String LAST_USE_TIME = "last_use_time";
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private PreferencesUtility(Context context) {
        // The application context is used, so no Activity is kept alive by this wrapper.
        preferences = context.getApplicationContext().getSharedPreferences("ibst", Context.MODE_PRIVATE);
    }

    public static PreferencesUtility getInstance(Context context) {
        return new PreferencesUtility(context);
    }

    public String getSession() {
        // Returns an empty string when never logged in, which is what checkUserLogin tests.
        return preferences.getString(SESSION, "");
    }

    public boolean checkUserLogin() {
        return !TextUtils.isEmpty(getSession());
    }

    public void registerLogin(String session) {
        // apply writes in the background; the new value is readable at once in this process.
        preferences.edit().putString(SESSION, session).apply();
    }

    public void userLogout() {
        preferences.edit().remove(SESSION).remove(USER).apply();
        Constants.vipDay = 0;
        DBManager.getInstance().clearBuyInfo();
    }

    public void setLoginUser(User user) {
        preferences.edit().putString(USER, gson.toJson(user)).apply();
    }

    public User getLoginUser() {
        // With no stored user Gson gets a null string and returns null, so callers must handle a
        // null User.
        return gson.fromJson(preferences.getString(USER, null), User.class);
    }

    public void setActive(Active active) {
        preferences.edit().putString(ACTIVE, gson.toJson(active)).apply();
    }

    public Active getActive() {
        // Null when no activity has been stored yet.
        return gson.fromJson(preferences.getString(ACTIVE, null), Active.class);
    }

    public void setLastUseTime() {
        // Milliseconds since the epoch, unlike the second-based stamps that DateUtil reads.
        preferences.edit().putLong(LAST_USE_TIME, System.currentTimeMillis()).apply();
    }
}
