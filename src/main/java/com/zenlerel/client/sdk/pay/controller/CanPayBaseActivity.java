/*
 * Receives a payment result intent and passes it to the PayController singleton, which checks it
 * and calls result() synchronously. The activity finishes there after reporting the code, or in
 * onCreate when a check fails.
 */
package com.zenlerel.client.sdk.pay.controller;

import android.app.Activity;
import android.os.Bundle;

import com.zenlerel.client.sdk.pay.callback.IEventHandler;
import com.zenlerel.client.sdk.pay.callback.IPayCallback;
import com.zenlerel.client.sdk.util.DebugLog;

public class CanPayBaseActivity extends Activity implements IEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.v("The method onCreate() is executed");
		// False means the intent was rejected and nothing was reported.
		boolean unFinish = PayController.getInstance().handleIntent(getIntent(), this);
		if (!unFinish) {
			finish();
			DebugLog.v("The Activity is finished on method onCreate()");
		}
	}
	
	@Override
	public void result(IPayCallback callback, int code) {
		DebugLog.v("The method result() is executed");
		// On the handleIntent path the callback is never null, since PayController rejects that
		// case before calling result.
		if (callback != null) {
			callback.result(code);
			finish();
			DebugLog.v("The Activity is finished on method result()");
		} else {
			DebugLog.e("The callback is null");
		}
	}
	
}
