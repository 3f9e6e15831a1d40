/*
 * Shows one of two bitmaps, bmpCheck or bmpUnCheck, and keeps the checked state in bcheck. Every
 * constructor starts unchecked, and both setters leave the image and the state alone while a
 * needed bitmap is null.
 */
package cn.lanbedor.iptv;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PImageView extends ImageView {
	private Bitmap bmpCheck;
	private Bitmap bmpUnCheck;
	private boolean bcheck;
	
	public PImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bcheck = false;
	}
	
	public PImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bcheck = false;
	}
	
	public PImageView(Context context) {
		super(context);
		bcheck = false;
	}
	
	public void setCheck() {
		if(bmpCheck != null) {
			bcheck = true;
			this.setImageBitmap(bmpCheck);
		}
		
	}
	
	public void setCheck( boolean b) {
		// Both bitmaps must be set, because either one may be shown; if one is missing, even the
		// flag stays as it was.
		if(bmpCheck !=null && bmpUnCheck != null) {
			bcheck = b;
			if(bcheck)
				this.setImageBitmap(bmpCheck);
			else
				this.setImageBitmap(bmpUnCheck);
		}
		
	}
	
}
