/*
 * Draws a layered progress bar as a View, using bitmap pixel sizes directly as design units on a
 * canvas scaled from 1280x720 to the screen. Images come from resource ids, from Bitmaps directly,
 * or from file paths; the String overload routes through the Bitmap overload. onDraw paints the
 * background, then the cropped fill, then the optional overlay, then the cover, each shifted one
 * unit right and down. m_nProgress is a percent set by callers. setPosition needs the background
 * set in order to size the view.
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

public class czProgress2 extends View{
	private Paint paint = new Paint();
	public boolean m_bStartAni;
	public boolean m_bOpenLight;
	public int m_nProgress = 0;
	public int drawPosX = 0;
	public int drawPosY = 0;
	public int proOffsetX = 0;
	public int proOffsetY = 0;
	public czProgress2(Context context) {
		super(context);
		paint.setAntiAlias(true);
	}

	public czProgress2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public czProgress2(Context context, AttributeSet attrs, int defStyle) {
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
	public void setBmps(Bitmap hbg, Bitmap hpro,Bitmap hrc)
	{
		// The references are stored as given, and onDraw skips any layer left null.
		bmpbg = hbg;
		bmppro = hpro;
		bmprc = hrc;
	}
	/** File paths, each tried as given, then .jpg, then .png; "" skips that layer. */
	public void setBmps(String bg, String pro, String rc)
	{
		setBmps(tools.streamLoadBmp(bg), tools.streamLoadBmp(pro), tools.streamLoadBmp(rc));
	}
	public void setLightPro(int idPro)
	{
		this.bmpLightBar = tools.streamLoadBmp(getContext(), idPro);
		this.m_bIsLight = true;
	}
	private boolean m_bIsLight; 	
    @Override
    @SuppressLint("DrawAllocation")  
    public void onDraw(Canvas canvas)
    {
    	// scale from the 1280x720 design size to the actual screen
    	float swidth = tools.mScreenWidth/ 1280.0F;
		float sheight = tools.mScreenHeight/ 720.0F;	
		canvas.scale(swidth, sheight);
		if(bmpbg!=null)
		{
			// Drawn at (1,1) instead of the origin; the fill and the cover use the same one-unit
			// shift so the layers stay aligned.
			canvas.drawBitmap(
	                   bmpbg,
	                   1,
	                   1,
	                   paint );
		}		
		if(bmppro!=null)
		{
			Rect src = new Rect();
			src.left = 0;
			src.top = 0;
			// Progress 25 on a 600-pixel fill crops 15000/100 = 150 pixels.
			src.right = m_nProgress*bmppro.getWidth()/100;
			src.bottom = bmppro.getHeight();
			Rect dst = new Rect();
			dst.left = proOffsetX+1;
			dst.top = proOffsetY+1;
			// With no density division, the source and destination widths match, so the crop is
			// drawn 1:1 in design units.
			dst.right = dst.left + m_nProgress*bmppro.getWidth()/100;
			dst.bottom = dst.top + bmppro.getHeight();
			canvas.drawBitmap(
	                   bmppro,
	                   src,
	                   dst, paint);           
		}    
		// The fill's crop rectangles are reused here, so bmppro must also be set, and the overlay
		// is clipped to the same progress.
		if(bmpLightBar!=null&&m_bOpenLight&&m_bIsLight)
		{
			Rect src = new Rect();
			src.left = 0;
			src.top = 0;
			src.right = m_nProgress*bmppro.getWidth()/100;
			src.bottom = bmppro.getHeight();
			Rect dst = new Rect();
			dst.left = proOffsetX+1;
			dst.top = proOffsetY+1;
			dst.right = dst.left + m_nProgress*bmppro.getWidth()/100;
			dst.bottom = dst.top + bmppro.getHeight();
			canvas.drawBitmap(
	                   bmpLightBar,
	                   src,
	                   dst, paint);
		}
		if(bmprc!=null)
		{
			canvas.drawBitmap(
	                   bmprc,
	                  1,
	                  1,
	                   paint );
		}	
	}
    public int getProWidth()
    {
    	if(bmppro!=null)
    	{
    		// Integer math, multiplied first: a 400-pixel fill on a 1920-wide screen gives
    		// 768000/1280 = 600; returns 1 when no fill is set.
    		return (bmppro.getWidth()*tools.mScreenWidth)/1280;
    	}
    	return 1;
    }
    public void setPosition(int x,int y)
    {
    	// bmpbg must be set before this call; a 300-pixel width on a 1920-wide screen becomes
    	// 300*1920/1280 = 450.
    	int width = (bmpbg.getWidth()*tools.mScreenWidth)/1280;
    	int height = (bmpbg.getHeight()*tools.mScreenHeight)/720;
    	int xx = tools.mScreenWidth*x/1280;
    	int yy = tools.mScreenHeight*y/720;
    	drawPosX = xx;
    	drawPosY = yy;
    	AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width,height,drawPosX,drawPosY);
		this.setLayoutParams(lp);
    }
}
