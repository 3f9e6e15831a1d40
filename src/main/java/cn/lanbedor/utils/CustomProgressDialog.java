/*
 * Builds a centered dialog from a fixed style and layout, and starts the rotation animation on the
 * loading image each time the dialog starts.
 */
package cn.lanbedor.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;

import cn.lanbedor.ih.R;

/** The loading dialog: a turning picture and a line of text in the middle of the screen. */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		// Gravity is set on the window attributes before the dialog is shown, so it opens
		// centered.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Started in onStart rather than at creation, so every new showing starts the animation
		// again.
		findViewById(R.id.loadingImageView).startAnimation(
				AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
	}
}
