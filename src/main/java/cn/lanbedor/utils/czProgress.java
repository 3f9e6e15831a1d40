/*
 * Draws a horizontal progress bar as a custom View by layering bitmaps on a canvas scaled from
 * 1280x720 design units to the screen. setBmps loads the background, fill and cover images, and
 * setLightPro adds an optional overlay. Callers write m_nProgress as a percent, plus the public
 * offsets, before the view draws. onDraw paints the background, then the fill cropped to the
 * progress fraction, then the overlay when enabled, then the cover. setPosition sizes and places
 * the view in an AbsoluteLayout from design coordinates, and it needs the background already
 * loaded.
 */
package cn.lanbedor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;

public class czProgress extends View{
	private Paint paint = new Paint();
	public boolean m_bStartAni;
	public boolean m_bOpenLight;
	/**
	 * Read as a percent of the fill bitmap's width, so 0 gives an empty crop and 100 gives the
	 * full width.
	 */
	public int m_nProgress = 0;
	public int drawPosX = 0;
	public int drawPosY = 0;
	/**
	 * Top-left of the fill and overlay within the view, in design units; unlike the bitmap sizes,
	 * these are not divided by g_nDensity.
	 */
	public int proOffsetX = 0;
	public int proOffsetY = 0;
	public czProgress(Context context) {
		super(context);
		paint.setAntiAlias(true);
	}

	public czProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public czProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
	private Bitmap bmpbg;
	private Bitmap bmppro;
	private Bitmap bmprc;
	private Bitmap bmpLightBar;
	public void setBmps(int bg, int pro, int rc)
	{
		this.bmpbg = tools.streamLoadBmp(getContext(), bg);
		this.bmppro = tools.streamLoadBmp(getContext(), pro);
		this.bmprc = tools.streamLoadBmp(getContext(), rc);
	}
	public void setLightPro(int idPro)
	{
		this.bmpLightBar = tools.streamLoadBmp(getContext(), idPro);
		// The overlay draws only while both this flag and the public m_bOpenLight are true.
		this.m_bIsLight = true;
	}
	private boolean m_bIsLight; 	
    @Override
    @SuppressLint("DrawAllocation")  
    public void onDraw(Canvas canvas)
    {
    	// scale from the 1280x720 design size to the actual screen
    	float swidth = (float)(tools.mScreenWidth  )/1280;
		float sheight =(float)( tools.mScreenHeight )/720;	
		canvas.scale(swidth, sheight);
		if(bmpbg!=null)
		{
			Rect src = new Rect();
			src.left = 0;
			src.top = 0;
			src.right = bmpbg.getWidth();
			src.bottom = bmpbg.getHeight();
			Rect dst = new Rect();
			dst.left = 0;
			dst.top = 0;
			// Bitmap pixels divided by g_nDensity become design units, which the canvas scale then
			// maps to the screen.
			dst.right = (int) (dst.left + bmpbg.getWidth()/tools.g_nDensity);
			dst.bottom = (int) (dst.top + bmpbg.getHeight()/tools.g_nDensity);
			canvas.drawBitmap(
	                   bmpbg,
	                   src,
	                   dst, paint);
		}		
		if(bmppro!=null)
		{
			Rect src = new Rect();
			src.left = 0;
			src.top = 0;
			// Multiplying before dividing keeps precision: progress 33 on a 400-pixel fill gives
			// 13200/100 = 132 source pixels.
			src.right = m_nProgress*bmppro.getWidth()/100;
			src.bottom = bmppro.getHeight();
			Rect dst = new Rect();
			dst.left = proOffsetX;
			dst.top = proOffsetY;
			// The same crop width is divided by g_nDensity, e.g. 132 / 2 = 66 design units at
			// density 2, so the fill is not stretched.
			dst.right = (int) (dst.left + m_nProgress*bmppro.getWidth()/100/tools.g_nDensity);
			dst.bottom = (int) (dst.top + bmppro.getHeight()/tools.g_nDensity);
			canvas.drawBitmap(
	                   bmppro,
	                   src,
	                   dst, paint);
		}    
		// Drawn after the fill so it sits over it; its rectangles are sized from bmppro, so the
		// fill bitmap must be set too.
		if(bmpLightBar!=null&&m_bOpenLight&&m_bIsLight)
		{
			Rect src = new Rect();
			src.left = 0;
			src.top = 0;
			src.right = (int) (m_nProgress*bmppro.getWidth()/100/tools.g_nDensity);
			src.bottom = (int) (bmppro.getHeight()/tools.g_nDensity);
			Rect dst = new Rect();
			dst.left = proOffsetX;
			dst.top = proOffsetY;
			dst.right = (int) (dst.left + m_nProgress*bmppro.getWidth()/100/tools.g_nDensity);
			dst.bottom = (int) (dst.top + bmppro.getHeight()/tools.g_nDensity);
			canvas.drawBitmap(
	                   bmpLightBar,
	                   src,
	                   dst, paint);
		}
		// Drawn last at the view origin, without density division, so it covers all other layers.
		if(bmprc!=null)
		{
			canvas.drawBitmap(
	                   bmprc,
	                   0,
	                   0, paint);
		}	
	}
    public int getProWidth()
    {
    	if(bmppro!=null)
    	{
    		// A 400-pixel fill at density 2 on a 1920-wide screen gives 200 * 1.5 = 300; returns 1
    		// when no fill is set.
    		return (int)(bmppro.getWidth()/tools.g_nDensity*tools.mScreenWidth/1280.0F);
    	}
    	return 1;
    }
    public void setPosition(int x,int y)
    {
    	// bmpbg must be set before this call, because the view size is the background's design
    	// size times the screen scale.
    	int width = (int) (bmpbg.getWidth()/tools.g_nDensity*tools.mScreenWidth/1280.0F);
    	int height = (int) (bmpbg.getHeight()/tools.g_nDensity*tools.mScreenHeight/720.0F);
    	// x = 640 on a 1920-wide screen gives 960 screen pixels.
    	int xx = tools.mScreenWidth*x/1280;
    	int yy = tools.mScreenHeight*y/720;
    	drawPosX = xx;
    	drawPosY = yy;
    	AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width,height,drawPosX,drawPosY);
		this.setLayoutParams(lp);
    }
}
