/*
 * Measures only from the measure specs and ignores the video's own dimensions.
 */
package cn.lanbedor.utils;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that takes exactly the size its layout gives it (the small preview frame or the full
 * screen), not the video's aspect; without LayoutParams it fills what its parent offers.
 */
public class CzVideoView extends VideoView {
	public CzVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 returns the spec size for AT_MOST and EXACTLY, and 0 for
		// UNSPECIFIED.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
