/*
 * Draws a volume meter View: a speaker background with a column of 15 bars, where each bar takes
 * one of two bitmaps by comparing its position with the public m_curVolumn. The constructor loads
 * all images and derives the background's design size, and onDraw reads m_curVolumn each time it
 * runs.
 */
package cn.lanbedor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import cn.lanbedor.ih.R;

public class czVolumnShow extends View{

	private Paint paint = new Paint();
	public czVolumnShow(Context context)
	{
		super(context);
		paint.setAntiAlias(true);
		BmpBg = tools.streamLoadBmp(context, R.drawable.controller_speaker);
		BmpLine = tools.streamLoadBmp(context, R.drawable.controller_l);
		BmpLinel = tools.streamLoadBmp(context, R.drawable.controller_il);
		// The background's size in design units, used later as its destination rectangle.
		mWidth = (int) (BmpBg.getWidth()/tools.g_nDensity);
		mHeight = (int) (BmpBg.getHeight()/tools.g_nDensity);
	}
	public int  m_curVolumn = 0;
	private Bitmap BmpBg;
	private Bitmap BmpLine;
	private Bitmap BmpLinel;
	public int mWidth;
	public int mHeight;
	/**
	 * These rectangles are reused by every draw, so onDraw allocates none.
	 */
	private Rect rcSrc = new Rect();
	private Rect rcDes = new Rect();
	@Override
    public void onDraw(Canvas canvas)
    {
    	float swidth = tools.mScreenWidth;
		float sheight = tools.mScreenHeight;
		swidth /= 1280;
		sheight /= 720;
		canvas.scale(swidth, sheight);
		
		if(BmpBg!=null)
		{			
			rcSrc.left = 0;
			rcSrc.top = 0;
			rcSrc.right = BmpBg.getWidth();
			rcSrc.bottom = BmpBg.getHeight();
			rcDes.left = 0;
			rcDes.top = 0;
			rcDes.right = mWidth;
			rcDes.bottom = mHeight;
			canvas.drawBitmap(
	                   BmpBg,
	                   rcSrc,
	                   rcDes, paint);
		}		
		int y = 20;
		if(BmpLinel!=null&&BmpLine!=null)
		{
			// 15 volume bars from top to bottom; the lowest m_curVolumn use the lit bitmap
			for(int i=0;i<15;i++)
			{
				Bitmap bmp = BmpLinel;
				// With m_curVolumn 5, i from 0 to 9 gives 15-i from 15 down to 6, all above 5, so
				// those bars use BmpLine; i from 10 to 14 gives 5 down to 1, so those use
				// BmpLinel. A volume of 0 or less shows only BmpLine, and 15 or more shows only
				// BmpLinel.
				if(15-i>m_curVolumn)
					bmp = BmpLine;
				rcSrc.left = 0;
				rcSrc.top = 0;
				rcSrc.right = bmp.getWidth();
				rcSrc.bottom = bmp.getHeight();
				rcDes.left = 38;
				rcDes.top = y;
				rcDes.right = (int) (rcDes.left+bmp.getWidth()/tools.g_nDensity);
				rcDes.bottom = (int) (rcDes.top+bmp.getHeight()/tools.g_nDensity);
				canvas.drawBitmap(
		                   bmp,
		                   rcSrc,
		                   rcDes, paint);
				// Each bar starts below the previous one plus a 5-unit gap, and the step is stored
				// in the int y.
				y += bmp.getHeight()/tools.g_nDensity + 5;
			}
		}
    }
}
