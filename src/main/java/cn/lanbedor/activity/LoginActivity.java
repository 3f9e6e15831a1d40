/*
 * Reuses GuideActivity's login screens but forces the not-yet-guided state before they start, and
 * leaves by finishing, both when the flow ends and on back.
 */
package cn.lanbedor.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.lanbedor.utils.tools;

/**
 * The login that ConversionActivity opens: GuideActivity's WeChat login (log in or skip, then bind a
 * phone or skip), which returns to the caller instead of going on to the splash.
 */
public class LoginActivity extends GuideActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// GuideActivity offers the login while the guide has not been shown
		tools.dm_setBool("account", "GUIDE_KEY", false, this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void intent() {
		// Finishing instead of starting the next screen drops back to whichever activity started
		// this one.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
