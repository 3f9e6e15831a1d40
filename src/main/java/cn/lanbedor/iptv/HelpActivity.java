/*
 * Shows one full-screen help image loaded from the files directory and closes on Back, Enter or
 * D-pad center.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import cn.lanbedor.ih.R;

public class HelpActivity extends Activity {
	private AbsoluteLayout mainLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new AbsoluteLayout(this);

		setContentView(mainLayout);

		tools.addPicF(this, 0, 0, "/data/data/cn.lanbedor.ih/files/pagehelp",
				-1, mainLayout, 0, 0);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// Closes with a slide-right transition; other keys return false and are left
			// unhandled.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}

}
