/*
 * Keeps a random UUID in the private preferences file "device", so every call after the first
 * returns the same id.
 */
package cn.lanbedor.ibst.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id sent with the statistics: made once and kept.
 */
public class DeviceUtils {
    private static final DeviceUtils instance = new DeviceUtils();

    public static DeviceUtils getInstance() {
        return instance;
    }

    public String runCheckUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        // Runs on the first call only; clearing app data or reinstalling makes a new id. apply
        // writes in the background, but the value is readable at once.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
