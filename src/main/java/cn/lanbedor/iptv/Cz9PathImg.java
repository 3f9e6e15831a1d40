/*
 * Draws a bitmap as a nine-part frame in a logical mWidth by mHeight space, which onDraw scales to
 * the view's layout size. Callers load the image with a setBitmapImage overload (backed by the
 * static streamLoadBmp helpers), pass source regions with setRects or setRect, and set the logical
 * size with setSize before the first draw. onDraw then maps each source region onto the
 * destination rects. Source rects are kept by reference, while the destination rects and midTemp
 * are reused on every draw, so drawing creates no Rect objects.
 */
package cn.lanbedor.iptv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

public class Cz9PathImg extends View{
	public static final int RECT_TOP_LEFT = 0;
	public static final int RECT_TOP_MID = 1;
	public static final int RECT_TOP_RIGHT = 2;
	public static final int RECT_MID_LEFT = 3;
	public static final int RECT_MID_MID =4;
	public static final int RECT_MID_RIGHT =5;
	public static final int RECT_BOTTOM_LEFT = 6;
	public static final int RECT_BOTTOM_MID = 7;
	public static final int RECT_BOTTOM_RIGHT = 8;
	
	
	
	/**
	 * Source regions in bitmap pixels, indexed by the RECT_ constants; a null slot skips that
	 * region and every edge or centre piece that depends on it.
	 */
	private Rect []  mRects = new Rect[9];
	private Rect []  mRectsdes = new Rect[9];
	private Paint paint = new Paint();
	private int mWidth,mHeight;
	private Bitmap mBmp;
	/**
	 * Scratch source rect for the partial last tile of an edge, cut from the start of that edge's
	 * source region.
	 */
	private Rect midTemp=new Rect();
	public Cz9PathImg(Context context) {
		super(context);
		paint.setAntiAlias(true);
		for(int i=0;i<mRectsdes.length;i++){
			mRectsdes[i]=new Rect();			
		}
		
	}
	/**
	 * Stores the passed references, so later changes to a Rect show on the next draw; at most nine
	 * entries fit, and slots past rcs.length keep their old values.
	 */
	public void setRects(Rect [] rcs){
		for(int i=0;i<rcs.length;i++){
			mRects[i]=rcs[i];		
		}
		this.invalidate();
	}
	/**
	 * onDraw divides the layout size by these, so both must be non-zero before the first draw;
	 * there is no invalidate here, so a change shows only on the next redraw.
	 */
	public void setSize(int w,int h){
		mWidth = w;
		mHeight = h;
	}
	public void setRect(int rcId,Rect rc){
		if(rcId < mRects.length && rcId >=0){
			mRects[rcId] = rc;
		}
	}
	public void setBitmapImage(Bitmap bmp){
		mBmp = bmp;
		this.invalidate();
	}
	/**
	 * A null, empty or missing path (after also trying .jpg and .png) leaves mBmp null, so onDraw
	 * draws nothing.
	 */
	public void setBitmapImage(String path){
		
		mBmp = streamLoadBmp(path);
		this.invalidate();
		
	}
	public void setBitmapImage(int id){
		mBmp = streamLoadBmp(this.getContext(),id);
		this.invalidate();
	}
	public int getDrawWidth(){
		return mWidth;
	}
	public int getDrawHeight(){
		return mHeight;
	}
	// Draws the nine regions: corners as they are, edges tiled, centre stretched.
	@Override
	public void onDraw(Canvas canvas) {
		float sw,sh;
		int count,lastlen;
		int x,y;
		if(mBmp==null) return;
		ViewGroup.LayoutParams para = this.getLayoutParams();
		// Scale from logical to real pixels: a 200-wide layout with mWidth 100 gives sw 2. The
		// layout params must hold real sizes, since MATCH_PARENT and WRAP_CONTENT are negative
		// constants.
		sw = (float)para.width/mWidth;
		sh = (float)para.height/mHeight;
		
		canvas.scale(sw, sh);
		
		if(mRects[0]!=null){
			mRectsdes[0].left = 0;
			mRectsdes[0].top = 0;
			mRectsdes[0].right = mRects[0].width();
			mRectsdes[0].bottom = mRects[0].height();
			canvas.drawBitmap(mBmp, mRects[0], mRectsdes[0], paint);
		}
		
		if(mRects[0]!=null && mRects[1]!=null && mRects[2]!=null){
			// With mWidth 100, both corners 10 wide and a 25-wide middle, 80/25 gives count 3 and
			// lastlen 5, so tiles start at x 10, 35 and 60 and a 5-pixel slice fills 85 to 90.
			count = (mWidth-mRects[0].width()-mRects[2].width())/mRects[1].width();
			lastlen = (mWidth-mRects[0].width()-mRects[2].width())%mRects[1].width();
			// Starts at the corner's source right edge, which equals its drawn width only when
			// that source rect begins at x 0; the left and right edges and the centre use the
			// corners' source bottoms the same way.
			x =mRects[0].right;
			for(int i=0;i<count;i++){
				mRectsdes[1].left = x;
				mRectsdes[1].top = 0;
				mRectsdes[1].right = x+mRects[1].width();
				mRectsdes[1].bottom = mRects[1].height();
				canvas.drawBitmap(mBmp, mRects[1], mRectsdes[1], paint);
				x+=mRects[1].width();
			} 
			if(lastlen>0){
				// Uses the leftmost lastlen pixels of the middle source, so the slice continues
				// the tile pattern.
				midTemp.left = mRects[1].left;
				midTemp.right = midTemp.left+lastlen;;
				midTemp.top = mRects[1].top;
				midTemp.bottom = mRects[1].bottom;
				
				mRectsdes[1].left = x;
				mRectsdes[1].top = 0;
				mRectsdes[1].right = x+lastlen;
				mRectsdes[1].bottom = mRects[1].height();
				canvas.drawBitmap(mBmp, midTemp, mRectsdes[1], paint);
			}
		}
		if(mRects[2]!=null){
			mRectsdes[2].left = mWidth-mRects[2].width();
			mRectsdes[2].top = 0;
			mRectsdes[2].right = mWidth;
			mRectsdes[2].bottom =  mRects[2].height();
			canvas.drawBitmap(mBmp, mRects[2], mRectsdes[2], paint);
		}
		if(mRects[0]!=null && mRects[6]!=null && mRects[3]!=null){
			count = (mHeight-mRects[0].height()-mRects[6].height())/mRects[3].height();
			lastlen = (mHeight-mRects[0].height()-mRects[6].height())%mRects[3].height();
			y = mRects[0].bottom;
			for(int i=0;i<count;i++){
				mRectsdes[3].left = 0;
				mRectsdes[3].top = y;
				mRectsdes[3].right = mRects[3].width();
				mRectsdes[3].bottom = y + mRects[3].height();
				canvas.drawBitmap(mBmp, mRects[3], mRectsdes[3], paint);
				y+=mRects[3].height();
			}
			if(lastlen>0){
				midTemp.left = mRects[3].left;
				midTemp.right =  mRects[3].right;
				midTemp.top = mRects[3].top;
				midTemp.bottom = midTemp.top +lastlen;
				
				mRectsdes[3].left = 0;
				mRectsdes[3].top = y;
				mRectsdes[3].right = mRects[3].width();
				mRectsdes[3].bottom = y + lastlen;
				canvas.drawBitmap(mBmp, midTemp, mRectsdes[3],paint);	
			}
		}
		// The centre's size is the logical size minus the corners: 100 wide with 10-wide corners
		// gives an 80-wide centre starting at x 10.
		if(mRects[0]!=null && mRects[2]!=null && mRects[4]!=null && mRects[6]!=null){
			x=mRects[0].right;
			y=mRects[0].bottom;
			int width = mWidth -mRects[2].width()-mRects[0].right;
			int height = mHeight -mRects[0].bottom -mRects[6].height();
			mRectsdes[4].left = x;
			mRectsdes[4].top = y;
			mRectsdes[4].right = x+width;
			mRectsdes[4].bottom = y+height;
			canvas.drawBitmap(mBmp, mRects[4], mRectsdes[4], paint);
		}
		
		if(mRects[2]!=null && mRects[8]!=null && mRects[5]!=null){
			count = (mHeight-mRects[2].height()-mRects[8].height())/mRects[5].height();
			lastlen = (mHeight-mRects[2].height()-mRects[8].height())%mRects[5].height();
			y = mRects[2].bottom;
			for(int i=0;i<count;i++){
				mRectsdes[5].left = mWidth-mRects[5].width();
				mRectsdes[5].top = y;
				mRectsdes[5].right = mWidth;
				mRectsdes[5].bottom = y + mRects[5].height();
				canvas.drawBitmap(mBmp, mRects[5], mRectsdes[5], paint);
				y+=mRects[5].height();
			}
			if(lastlen>0){
				midTemp.left = mRects[5].left;
				midTemp.right =  mRects[5].right;
				midTemp.top = mRects[5].top;
				midTemp.bottom = midTemp.top +lastlen;
				
				mRectsdes[5].left = mWidth-mRects[5].width();
				mRectsdes[5].top = y;
				mRectsdes[5].right = mWidth;
				mRectsdes[5].bottom = y + lastlen;
				canvas.drawBitmap(mBmp, midTemp, mRectsdes[5],paint);	
		    	}
		}

		if(mRects[6]!=null){
			mRectsdes[6].left = 0;
			mRectsdes[6].top = mHeight - mRects[6].height();
			mRectsdes[6].right = mRects[6].width();
			mRectsdes[6].bottom = mHeight;
			canvas.drawBitmap(mBmp, mRects[6], mRectsdes[6], paint);
		}
		if(mRects[6]!=null && mRects[7]!=null && mRects[8]!=null){
			count = (mWidth-mRects[6].width()-mRects[8].width())/mRects[7].width();
			lastlen = (mWidth-mRects[6].width()-mRects[8].width())%mRects[7].width();
			x =mRects[6].right;
			for(int i=0;i<count;i++){
				mRectsdes[7].left = x;
				mRectsdes[7].top = mHeight - mRects[7].height();
				mRectsdes[7].right = x+mRects[7].width();
				mRectsdes[7].bottom = mHeight;
				canvas.drawBitmap(mBmp, mRects[7], mRectsdes[7], paint);
				x+=mRects[7].width();
			} 
			if(lastlen>0){
				midTemp.left = mRects[7].left;
				midTemp.right = midTemp.left+lastlen;;
				midTemp.top = mRects[7].top;
				midTemp.bottom = mRects[7].bottom;
				
				mRectsdes[7].left = x;
				mRectsdes[7].top =  mHeight - mRects[7].height() ;
				mRectsdes[7].right = x+lastlen;
				mRectsdes[7].bottom = mHeight;
				canvas.drawBitmap(mBmp, midTemp, mRectsdes[7], paint);
			}
		}
		
				
		if(mRects[8]!=null){
			mRectsdes[8].left = mWidth-mRects[8].width();
			mRectsdes[8].top = mHeight - mRects[8].height();
			mRectsdes[8].right = mWidth;
			mRectsdes[8].bottom =  mHeight;
			canvas.drawBitmap(mBmp, mRects[8], mRectsdes[8], paint);
		}
		
	}
	
	public static Bitmap streamLoadBmp(Context context,int idImg){
		// Id 0 means no image and returns null; the purgeable options let older Android versions
		// drop and re-decode the pixels, and newer versions ignore them.
		if (idImg == 0) return null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeResource(context.getResources(), idImg, options);
	}
	public static Bitmap streamLoadBmp(String path){
		Bitmap btmp = null;
		if(path ==null || path.equals("")) return btmp;
		String allpath=path;
		File file = new File(allpath);
		
	    // The exact path is tried first, then path plus .jpg, then path plus .png; "bg" loads
	    // "bg.png" only when neither "bg" nor "bg.jpg" exists.
	    if(!file.exists()){
	    	allpath=path +".jpg";
	    	file = new File(allpath);
	    	if(!file.exists()){
	    		allpath=path+".png";
		    	file = new File(allpath);
		    	if(!file.exists()){
		    		return btmp;
		    	}
	    	}
	    }
	    final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
	    btmp = BitmapFactory.decodeFile(allpath,options);
		return btmp;
	}

}
