/*
 * Passes the launcher's logout broadcast, with its status and user id, to the ExitLoginCallback
 * set by UserActionManager.registLoginEixt.
 */
package com.zenlerel.client.sdk.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ExitLoginReceive extends BroadcastReceiver {
	private static final String TAG = "ExitLoginReceive";

	private ExitLoginCallback mCallback;

    public void setCallback(ExitLoginCallback callback) {
        mCallback = callback;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// Intents with any other action are ignored.
			if ("com.zenlerel.launcher.action.exitLogin.response".equals(action)) {
				// Missing extras arrive as -1000 for status and -1 for the user id.
				int status = intent.getIntExtra("status", -1000);
				int userId = intent.getIntExtra("userId", -1);
				Log.d(TAG, "onReceive: " + userId + "已经登出");
                mCallback.callback(status, userId);
			}
		}
	}
}
