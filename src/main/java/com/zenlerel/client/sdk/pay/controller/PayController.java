/*
 * Holds the sign and callback registered by setCheckParams and checks an incoming result intent
 * against them. The intent must come from the launcher, carry a status, and carry a non-empty sign
 * equal to the stored one. When every check passes, the status and the stored callback go to the
 * IEventHandler.
 */
package com.zenlerel.client.sdk.pay.controller;

import android.content.Intent;
import android.text.TextUtils;

import com.zenlerel.client.sdk.pay.PayManager;
import com.zenlerel.client.sdk.pay.callback.IEventHandler;
import com.zenlerel.client.sdk.pay.callback.IPayCallback;
import com.zenlerel.client.sdk.util.DebugLog;
import com.zenlerel.client.sdk.util.PayUtils;

public class PayController {
	
	private static PayController controller;
	
	private String sign;
	private IPayCallback callback;
	
	private PayController() {

	}
	
	public static PayController getInstance() {
		if (controller == null) {
			synchronized (PayManager.class) {
				if (controller == null) {
					controller = new PayController();
				}
			}
		}
		return controller;
	}
	
	/**
	 * 
	 * @param intent
	 * @param handler
	 * @return false - The activity can be finished after this.
	 */
	public boolean handleIntent(Intent intent, IEventHandler handler) {
		if (intent == null) {
			DebugLog.e("The intent is null");
			return false;
		}
		if (!PayUtils.isIntentFromCAN(intent)) {
			DebugLog.e("The intent is not from CAN launcher");
			return false;
		}
		// -1 is the default for a missing extra, so a real status of -1 is also treated as absent.
		int code = intent.getIntExtra("status", -1);
		if (code == -1) {
			DebugLog.e("The callback status is not found");
			return false;
		}
		String _sign = intent.getStringExtra("pay_sign");
		if (TextUtils.isEmpty(_sign)) {
			DebugLog.e("The sign is empty");
			return false;
		}
		// TextUtils.equals handles null: if setCheckParams was never called, the stored sign is
		// null and never matches. The stored pair stays in place after a match until the next
		// setCheckParams.
		if (!TextUtils.equals(sign, _sign)) {
			DebugLog.e("The sign is not equal check sign");
			return false;
		}
		if (callback == null) {
			DebugLog.e("The callback is null");
			return false;
		}
		handler.result(callback, code);
		return true;
	}
	
	public void setCheckParams(String sign, IPayCallback callback) {
		this.sign = sign;
		this.callback = callback;
	}

}
