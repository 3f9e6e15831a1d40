/*
 * Stand-in for the TV launcher (com.zenlerel.launcher), the other program that takes the CAN payments and
 * signs users in for the pay/user SDK (com.zenlerel.client.sdk). Not the launcher: it answers the SDK's
 * intents at once and goes back to the host's pages as the SDK expects (is_from_can set).
 * Payment: status 1 (unpaid) unless a test's own call markPaid(orderSn) says paid (status 0); pay_sign is
 * handed back. Login (WeChat or mobile), sign-up, forgotten password: signs in a user made from the request
 * (appId, partnerId) and answers state "0". Current user (translucent): "0" with a signed-in user, else "1".
 * exitLogin: the user signs out in the launcher, which sends the exit-login broadcast.
 * The signed-in user is read through UserProvider.
 */
package com.zenlerel.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class LauncherActivity extends Activity {
    public static final int PAID = 0;
    public static final int UNPAID = 1;

    private static final Set<String> paidOrders = new HashSet<>();
    /** userid, wxname, wxheadimgurl of the signed-in user, or null. */
    static String[] user;

    /** Test control: the launcher reports this order as paid. */
    public static void markPaid(String orderSn) {
        paidOrders.add(orderSn);
    }

    /** The user signs out in the launcher. */
    public static void exitLogin(Context context) {
        Intent i = new Intent("com.zenlerel.launcher.action.exitLogin.response");
        i.putExtra("status", user == null ? 1 : 0);
        i.putExtra("userId", user == null ? -1 : Integer.parseInt(user[0]));
        user = null;
        context.sendBroadcast(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Intent back = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("is_from_can", "true");
        Bundle pay = in.getBundleExtra("pay_bundle");
        if (pay != null) {
            back.setClassName(pay.getString("package_name"), pay.getString("activity_name"));
            back.putExtra("status", paidOrders.contains(pay.getString("orderSn")) ? PAID : UNPAID);
            back.putExtra("pay_sign", pay.getString("pay_sign"));
        } else {
            if (!"com.zenlerel.action.translucent".equals(in.getAction())) {
                String name = in.getStringExtra("partnerId") + "_" + in.getStringExtra("appId");
                int id = 10000 + (name.hashCode() & 0xffff);
                user = new String[] {String.valueOf(id), name, "http://media.example/head/" + id + ".png"};
            }
            String pkg = in.getStringExtra("packageName");
            back.setClassName(pkg, pkg + ".can.CanEntryUserActivity");
            back.putExtra("state", user != null ? "0" : "1");
        }
        startActivity(back);
        finish();
    }
}
