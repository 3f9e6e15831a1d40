/*
 * One process-wide instance keeps the account from the latest successful sign-in, and a static
 * text holds the latest failure. Callers run login or changeAccount, wait for the Handler message,
 * then read the getters; logout clears them.
 */
package cn.lanbedor.ibst.Utils.Pay;

import android.content.Context;
import android.os.Handler;

import aliaccount.AccountService;

/**
 * The device's Ali (Taobao) account: login, account switch and logout through the TV's account
 * service. The result goes to the caller's Handler as message what 0 (signed in) or 1 (failed,
 * with the reason in ERROR_MESSAGE).
 */
public class AliAccount {

    /**
     * It is static and unsynchronised, and it is cleared on success, so read it right after
     * message 1.
     */
    public static String ERROR_MESSAGE;
    private static AliAccount instance;
    private Context context;
    private String userId, uuid, nickname, avatarUrl;

    public static synchronized AliAccount getInstance(Context context) {
        if (instance == null) {
            instance = new AliAccount();
        }
        // The application context is stored rather than the caller's, so a passed Activity is not
        // kept; every call replaces it.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void login(final Handler handler) {
        AccountService.signIn(context, new AccountService.Callback() {
            @Override
            public void onSignedIn(String id, String deviceId, String nick, String avatar) {
                userId = id;
                uuid = deviceId;
                nickname = nick;
                avatarUrl = avatar;
                ERROR_MESSAGE = null;
                // Fields are written before the message is sent, so a handler reading the getters
                // on message 0 sees the new account.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String message) {
                ERROR_MESSAGE = message;
                // A failure leaves the earlier account fields as they were.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Signs another account in, reported as login is.
     */
    public void changeAccount(Handler handler) {
        login(handler);
    }

    public void logout() {
        AccountService.signOut(context);
        // The fields are cleared here whatever signOut does.
        userId = uuid = nickname = avatarUrl = null;
    }

    public String getUserId() {
        // Null until a sign-in succeeds, and again after logout.
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
