/*
 * Opens the launcher's account screens and reads the signed-in user from its content provider. A
 * partner call such as phoneLoginGetUser stores a StateCallback in UserController and opens the
 * host app's own can.CanEntryUserActivity with an action extra. UserController.handleIntent maps
 * that extra back to one of the package-private launcher methods, which start the matching screen.
 * On a success reply the StateCallback posts to the handler, which runs getCurrentUser to fetch
 * the user through the same round trip. Only one request can be pending, because the post fields
 * and UserController's callbacks each hold a single value.
 */
package com.zenlerel.client.sdk.user.manage;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenlerel.client.sdk.user.CallBackLogin;
import com.zenlerel.client.sdk.user.ExitLoginCallback;
import com.zenlerel.client.sdk.user.ExitLoginReceive;
import com.zenlerel.client.sdk.user.ICallback;
import com.zenlerel.client.sdk.user.StateCallback;
import com.zenlerel.client.sdk.user.User;

/**
 * 用户界面管理类
 */

public class UserActionManager {

    /**
     * Extra keys and action values shared with UserController, which maps the action strings onto
     * its dispatch codes.
     */
    public static final String ACTION = "action";
    public static final String PARTNERID = "partnerId";
    public static final String APPID = "appId";
    public static final String TO_WEIXIN = "toWeiXin";
    public static final String TO_LOGIN = "toLogin";
    public static final String TO_REGISTER = "toRegister";
    public static final String TO_FORGETPASSWORD = "toForgetPassword";
    public static final String GET_NOWUSER = "getUserByAutoLogin";
    public static final String ISFROM_THIRD = "isFromThrid";

    /**
     * The single logout receiver, replaced on every registLoginEixt.
     */
    private ExitLoginReceive receiver;

    private static UserActionManager manager;

    private UserActionManager() {
    }

    public static UserActionManager getInstance() {
        if (manager == null) {
            synchronized (UserActionManager.class) {
                if (manager == null) {
                    manager = new UserActionManager();
                }
            }
        }
        return manager;
    }

    //私有方法用于给接入方
    void toWeiXin(Context context, String appId, String partnerId, CallBackLogin back) {
        Intent intent = new Intent();
        intent.setAction("com.zenlerel.action.Login");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(APPID, appId);
        intent.putExtra(PARTNERID, partnerId);
        intent.putExtra(ISFROM_THIRD, "true");
        intent.putExtra("packageName", context.getPackageName());
        context.startActivity(intent);
    }

    void toLogin(Context context, String appId, String partnerId, CallBackLogin back) {

        Intent intent = new Intent();
        intent.setAction("com.zenlerel.action.LoginByMobile");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(APPID, appId);
        intent.putExtra(PARTNERID, partnerId);
        intent.putExtra(ISFROM_THIRD, "true");
        intent.putExtra("packageName", context.getPackageName());
        // The Activity that handleIntent passes does not need NEW_TASK. The flag matters only if a
        // non-Activity Context is passed, where startActivity requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);


    }

    //手机注册
    void toRegister(Context context, String appId, String partnerId, CallBackLogin back) {
        Intent intent = new Intent();
        intent.setAction("com.zenlerel.action.Signup");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(APPID, appId);
        intent.putExtra(PARTNERID, partnerId);
        intent.putExtra(ISFROM_THIRD, "true");
        intent.putExtra("packageName", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //忘记密码
    void toForgetPassword(Context context, String appId, String partnerId, CallBackLogin back) {
        Intent intent = new Intent();
        intent.setAction("com.zenlerel.action.forgetPassword");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(APPID, appId);
        intent.putExtra(PARTNERID, partnerId);
        intent.putExtra(ISFROM_THIRD, "true");
        intent.putExtra("packageName", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Second leg of every login flow: getCurrentUser reaches this method through handleIntent. A
     * reply intent carrying is_from_can and state then makes UserController deliver the ICallback.
     * Unlike the screen openers, it sends no ISFROM_THIRD flag.
     */
    void getUserByAutoLogin(Context context, String appId, String partnerId, CallBackLogin back) {

        Intent intent = new Intent("com.zenlerel.launcher");
        intent.setAction("com.zenlerel.action.translucent");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(APPID, appId);
        intent.putExtra(PARTNERID, partnerId);
        intent.putExtra("packageName", context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * 从cibntvProvider中获取用户信息
     */

    public User getUser(Context context) {

        Uri uri = Uri.parse("content://cn.cibntv.ott.custom.provider/user");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        User user = null;
        if (cursor != null) {
            user = new User();
            while (cursor.moveToNext()) {
                String userid = cursor.getString(cursor.getColumnIndex("userid"));
                String wxname = cursor.getString(cursor.getColumnIndex("wxname"));
                String wxheadimgurl = cursor.getString(cursor.getColumnIndex("wxheadimgurl"));

                // userid is read as text and parsed, so a non-numeric value throws
                // NumberFormatException before the cursor is closed.
                user.setUserId(Integer.parseInt(userid));
                user.setUserName(wxname);
                user.setUserHeader(wxheadimgurl);
                Log.e("TAG,getUser",user.toString());

            }
            cursor.close();
        }
        return user;
    }

    /**
     * Arguments of the pending getCurrentUser call, filled in by a login flow's StateCallback just
     * before it posts to the handler.
     */
    private Context postContext;
    private ICallback postICallback;
    private String postAppId;
    private String postPartnerId;

    /**
     * Bound to the looper of the thread that first calls getInstance. handleMessage ignores the
     * message code (1 to 4) and runs getCurrentUser only when all four post fields are set.
     * Posting matters because the StateCallback runs inside UserController.handleIntent, which
     * clears its callbacks right after the call. A direct getCurrentUser would have its new
     * ICallback wiped, while the posted message runs afterwards and keeps it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (postContext != null && postICallback != null && postAppId != null && postPartnerId != null) {
                UserActionManager.getInstance().getCurrentUser(postContext, postAppId, postPartnerId, postICallback);
            }
            return false;
        }
    });

    /**
     * The four private openers differ only in the ACTION value. Each stores its StateCallback in
     * UserController before starting the activity, so handleIntent can find it when the reply
     * arrives.
     */
    private void weixinLogin(Context context, String appId, String partnerId, StateCallback stateCallBack) {
        Intent i = new Intent();
        i.putExtra(ACTION, TO_WEIXIN);
        i.putExtra(APPID, appId);
        i.putExtra(PARTNERID, partnerId);
        // The target is resolved inside the calling app: package com.example.app gives
        // com.example.app.can.CanEntryUserActivity.
        i.setClassName(context.getPackageName(), context.getPackageName() + "." + "can.CanEntryUserActivity");
        UserController.getInstance().setStateCallback(stateCallBack);
        context.startActivity(i);
    }

    private void phoneLogin(Context context, String appId, String partnerId, StateCallback stateCallBack) {
        Intent i = new Intent();
        i.putExtra(ACTION, TO_LOGIN);
        i.putExtra(APPID, appId);
        i.putExtra(PARTNERID, partnerId);
        i.setClassName(context.getPackageName(), context.getPackageName() + "." + "can.CanEntryUserActivity");
        UserController.getInstance().setStateCallback(stateCallBack);
        context.startActivity(i);
    }

    private void toRegister(Context context, String appId, String partnerId, StateCallback stateCallBack) {
        Intent i = new Intent();
        i.putExtra(ACTION, TO_REGISTER);
        i.putExtra(APPID, appId);
        i.putExtra(PARTNERID, partnerId);
        i.setClassName(context.getPackageName(), context.getPackageName() + "." + "can.CanEntryUserActivity");
        UserController.getInstance().setStateCallback(stateCallBack);
        context.startActivity(i);
    }

    private void forGetPassWord(Context context, String appId, String partnerId, StateCallback stateCallBack) {
        Intent i = new Intent();
        i.putExtra(ACTION, TO_FORGETPASSWORD);
        i.putExtra(APPID, appId);
        i.putExtra(PARTNERID, partnerId);
        i.setClassName(context.getPackageName(), context.getPackageName() + "." + "can.CanEntryUserActivity");
        UserController.getInstance().setStateCallback(stateCallBack);
        context.startActivity(i);
    }


    //供合作方调用的接口
    public void getCurrentUser(Context context, String appId, String partnerId, ICallback callback) {
        Intent i = new Intent();
        i.putExtra(ACTION, GET_NOWUSER);
        i.putExtra(APPID, appId);
        i.putExtra(PARTNERID, partnerId);
        i.setClassName(context.getPackageName(), context.getPackageName() + "." + "can.CanEntryUserActivity");
        UserController.getInstance().setCallback(callback);
        context.startActivity(i);
    }

    /**
     * Unregisters any earlier receiver first, so at most one is active; always returns 0.
     */
    public int registLoginEixt(Context context, ExitLoginCallback callback) {
        IntentFilter intentFilter = new IntentFilter("com.zenlerel.launcher.action.exitLogin.response");
        unregistLoginExit(context);
        receiver = new ExitLoginReceive();
        receiver.setCallback(callback);
        context.registerReceiver(receiver, intentFilter);
        return 0;
    }

    /**
     * The catch absorbs the IllegalArgumentException Android throws when the receiver is not
     * registered with this context, for example on a repeated call.
     */
    public void unregistLoginExit(Context context) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //微信登陆获取用户信息
    public void WeixinLoginGetUser(final Context context, final String appId, final String partnerId, final ICallback callback) {
        weixinLogin(context, appId, partnerId, new StateCallback() {
            @Override
            public void callback(int what) {
                if (what == 0) {
                    postContext = context;
                    postICallback = callback;
                    postAppId = appId;
                    postPartnerId = partnerId;
                    handler.sendEmptyMessage(1);
                } else {
                    callback.callback(what, null);
                }
            }
        });
    }

    //手机号登录获取用户信息
    public void phoneLoginGetUser(final Context context, final String appId, final String partnerId, final ICallback callback) {
        phoneLogin(context, appId, partnerId, new StateCallback() {
            @Override
            public void callback(int what) {
                if (what == 0) {
                    postContext = context;
                    postICallback = callback;
                    postAppId = appId;
                    postPartnerId = partnerId;
                    handler.sendEmptyMessage(2);
                } else {
                    callback.callback(what, null);
                }
            }
        });
    }

    //手机注册获取用户信息(注册完后进入自动登录)
    public void toRegisterGetUser(final Context context, final String appId, final String partnerId, final ICallback callback) {
        toRegister(context, appId, partnerId, new StateCallback() {
            @Override
            public void callback(int what) {
                if (what == 0) {
                    postContext = context;
                    postICallback = callback;
                    postAppId = appId;
                    postPartnerId = partnerId;
                    handler.sendEmptyMessage(3);
                } else {
                    callback.callback(what, null);
                }
            }
        });
    }

    //忘记密码(找回后进入自动登录)
    public void forGetPassWordGetUser(final Context context, final String appId, final String partnerId, final ICallback callback) {
        forGetPassWord(context, appId, partnerId, new StateCallback() {
            @Override
            public void callback(int what) {
                if (what == 0) {
                    postContext = context;
                    postICallback = callback;
                    postAppId = appId;
                    postPartnerId = partnerId;
                    handler.sendEmptyMessage(4);
                } else {
                    callback.callback(what, null);
                }
            }
        });
    }

}
