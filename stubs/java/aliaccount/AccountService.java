/*
 * Stand-in for the Ali (Taobao) TV account service that cn.lanbedor.ibst.Utils.Pay.AliAccount signs in
 * through: not the vendor's SDK. A sign-in returns a user made from the request (the device's id);
 * a test may set `failure` to have sign-ins refused with that message.
 */
package aliaccount;

import android.content.Context;
import android.provider.Settings;

public class AccountService {

    public interface Callback {
        void onSignedIn(String userId, String uuid, String nickname, String avatarUrl);

        void onFailed(String message);
    }

    /** Set by a test: sign-ins fail with this message while it is not null. */
    public static String failure;

    /** The account chooser: signs the device's user in (used for login and for an account switch). */
    public static void signIn(Context context, Callback callback) {
        if (failure != null) {
            callback.onFailed(failure);
            return;
        }
        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (uuid == null) uuid = "tv";
        callback.onSignedIn("tb" + uuid, uuid, "淘宝用户" + uuid, "");
    }

    public static void signOut(Context context) {
    }
}
