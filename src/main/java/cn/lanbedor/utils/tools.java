/*
 * Static helpers and shared globals for a UI laid out on a fixed 1280x720 design grid inside
 * AbsoluteLayout containers. Positions and sizes given in grid units are scaled by mScreenWidth,
 * mScreenHeight and sometimes g_nDensity, so those fields must be set before any layout helper
 * runs. Images come from raw resources, from files, or from the PImageLoader download queue.
 * Whether a saved file is used or downloaded again depends on the int version that the "txDatas"
 * preferences store under the file name. The same preference helpers also cache strings and flags,
 * while the animation, Handler and Timer helpers drive the screens that build views through this
 * class.
 */
package cn.lanbedor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.media.SoundPool;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import cn.lanbedor.utils.czImgLoader.czImgLoaderData;
import cn.lanbedor.iptv.Cz9PathImg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds no instances; every member is static, and the fields are read and written by all screens
 * in the process.
 */
public class tools
{
	/**
	 * Physical screen size in pixels; 0 until assigned, and while 0 every scaled size and position
	 * computes to 0.
	 */
	public static int mScreenWidth = 0;
	public static int mScreenHeight = 0;
	/**
	 * Divides the bitmap-based sizes of resource images and the label text sizes; it is not used
	 * by the file-based helpers.
	 */
	public static float g_nDensity;
	/**
	 * Lookup table scanned by getltypeWithLid and getlesCountWithLid; null means every lookup
	 * answers -1.
	 */
	public static ArrayList<struct_catltype> g_aLidWithLtype = null;
	/** Device id (MAC, hex) and the SN the server gives it. */
	public static String myuuid = "";
	public static String sn = "";
	/** Promo switch from active_flash.ini, and the VIP days left. */
	public static int isActive = 0;
	public static int g_vipLast = 0;
	/** Key click and voice prompts; g_lastVoice is the stream playing, -1 for none. */
	public static SoundPool btnPlayer;
	public static int btnvo;
	public static int[] g_voiceIds = new int[9];
	public static int g_lastVoice = -1;
	/** The screen that wants msg 101 when playback ends. */
	public static Handler g_tempHandler = null;
	/** Episode to jump to (lid, cid), and the initial focus of BuyActivity; -1 when unset. */
	public static int catLid = -1;
	public static int catCid = -1;
	public static int g_buyindex = -1;
	public static int freelid, freecid, buytype, buypara;
	public static int[] freeLids = new int[4];
	public static int[] freeCids = new int[4];
	public static int[] lastLids = new int[6];
	public static int[] lastCids = new int[6];
	public static boolean isNewLast = false;
	public static int g_vCount = 0;
	public static boolean islife = false;
	/*获取对下selector*/
	public static StateListDrawable newSelector(Context context,int idNormal,int idPressed)
	{
		// Android picks the first state set that matches, so the order of addState calls matters:
		// pressed+enabled shows the pressed image, and the empty set at the end catches every
		// other state. Focused states reuse the normal image. Each drawable is decoded separately,
		// and an id of -1 leaves that state with a null drawable.
		StateListDrawable bg=new  StateListDrawable();
		Drawable normal= idNormal==-1? null:streamLoadDrawable(context, idNormal);
		Drawable pressed= idPressed ==-1? null:streamLoadDrawable(context,idPressed);
		Drawable focused= idNormal==-1? null:streamLoadDrawable(context, idNormal);
		Drawable unable= idNormal!=-1? streamLoadDrawable(context, idNormal):null;
		bg.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled},pressed);
		bg.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused},focused);
		bg.addState(new int[]{android.R.attr.state_enabled}, normal);
		bg.addState(new int[]{android.R.attr.state_focused}, focused);
		bg.addState(new int[]{android.R.attr.state_window_focused}, unable);
		bg.addState(new int[]{}, normal); 
		return bg;
		
	}

	/*序列帧动画*/
	public static AnimationDrawable addAnimate(Context cx,String fileName,int frnum,int dur,boolean isOneShot)
	{
 		// Frames are looked up in res/raw as fileName followed by 1..frnum, for example "star1",
 		// "star2", "star3" for frnum 3, and every frame gets the same duration dur in
 		// milliseconds.
 		AnimationDrawable anim = new AnimationDrawable();
		for(int j = 1; j <= frnum; j++)
 		{
			int id = cx.getResources().getIdentifier(fileName+j,
    				"raw", cx.getPackageName());
			Drawable drawable = streamLoadDrawable(cx,id); 
 			anim.addFrame(drawable, dur);//设置动画帧显示时间 
 		}
 		anim.setOneShot(isOneShot);
		return anim;
	}
	
	/*webview*/
	@SuppressLint("SetJavaScriptEnabled")
	public static WebView addWebView(Context context,int x,int y,int w,int h,AbsoluteLayout rl)
	{
		// Enables JavaScript, window opening from scripts, file access and zoom. The wide viewport
		// with overview mode fits the page to the view. Position and size are grid units,
		// converted through tox and toy.
		WebView webView = new WebView(context);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//让JS可以调用打开窗口
		webSettings.setUseWideViewPort(true);//将图片调整到适合controler大小
		webSettings.setJavaScriptEnabled(true);//可以和JS交互
		webSettings.setAllowFileAccess(true); // 允许访问文件
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小		
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(tox(w), toy(h),tox(x),toy(y));
		webView.setLayoutParams(lp);
		rl.addView(webView);
		return webView;
	}
	
	
	
	/**
	 * Maps a 1280-wide design x to screen pixels with integer math, for example 640 on a
	 * 1920-pixel screen gives 1920*640/1280 = 960. The multiply happens first, so rounding only
	 * happens once.
	 */
	public static int tox(int x)
	{
		return (mScreenWidth*x)/1280;
	}
	
	/**
	 * Same mapping for y against a 720-high design, for example 360 on a 1080-pixel screen gives
	 * 540.
	 */
	public static int toy(int y)
	{
		return (mScreenHeight*y)/720;
	}
	
	public static int px2dip(Context context, float pxValue) 
	{
		// Rounds to the nearest dip for positive values, for example 301 px at density 2.0 gives
		// (int)(150.5 + 0.5) = 151.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
 	@SuppressLint("NewApi")
  	public static AnimationDrawable addAnimate_ex(Context context,int x,int y,String fileName,int frnum,int dur,boolean isOneShot,int tag,AbsoluteLayout layer,double aX,double aY)
	{
  		
		// Places an AnimationDrawable the size of its first frame, scaled to the screen and
		// divided by g_nDensity, so that first raw frame must exist. (x, y) is the anchor point:
		// aX = aY = 0.5 centres the view on it, and 0,0 puts its top-left corner there.
		ImageView img=new ImageView(context);
 		int id = context.getResources().getIdentifier(fileName+1,
   				"raw", context.getPackageName());
   		Bitmap bmp = streamLoadBmp(context,id);
    	AnimationDrawable anim = addAnimate(context, fileName, frnum, dur, isOneShot);
   		img.setImageDrawable(anim);
   		img.setScaleType(ScaleType.FIT_XY);
   		// Integer multiply and divide come before the float division, for example a 200-pixel
   		// frame on a 1920 screen with density 1.5 gives 200*1920/1280 = 300, then 300/1.5 = 200.
   		int width = (int) (bmp.getWidth() * mScreenWidth / 1280 /g_nDensity);
 		int height = (int) (bmp.getHeight() * mScreenHeight / 720 /g_nDensity);
  		
  		int xx=(int) ((mScreenWidth*x)/1280- width*aX);
  		int yy=(int) ((mScreenHeight*y)/720-height*aY);
  		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width,height,xx,yy);
  		layer.addView(img,lp);
    	return anim;
	}
	
	public static Bitmap streamLoadBmp(Context context,int idImg)
	{
		// getIdentifier returns 0 for a name that does not exist, so 0 is answered with null
		// instead of being decoded.
		if(idImg == 0)
		{
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable=true;
		options.inInputShareable=true;
		Bitmap bmp=BitmapFactory.decodeResource(context.getResources(),idImg,options);
		options = null;
		return bmp;
	}
	
	public static Bitmap streamLoadBmp(String path)
	{
		// Tries the exact path first, then path + ".jpg", then path + ".png", and decodes the
		// first one found. It returns null when none exists. RGB_565 is requested to halve memory
		// per pixel compared with ARGB_8888.
		if(path == null || path.equals(""))
			return null;
		
		String allpath = path;
		File f=new File(allpath);
		if(!f.exists())
		{
			allpath = path+ ".jpg";
			f=new File(allpath);
			if(!f.exists())
			{
				allpath = path+ ".png";
				f=new File(allpath);
				if(!f.exists())
				{
					return null;
				}
			}
		}
			
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable=true;
		options.inInputShareable=true;
		options.inPreferredConfig = Bitmap.Config.RGB_565; 
		Bitmap bmp=BitmapFactory.decodeFile(allpath, options);
		options = null;
		return bmp;
	}
	
	public static Bitmap streamLoadBmpWholePath(String path)
	{
		// Unlike streamLoadBmp(String), only the exact path is tried, with no extension fallback.
		if(path == null || path.equals(""))
			return null;
 		
		String allpath = path;
		File f=new File(allpath);
		if(!f.exists())
		{
 			return null;
		}
			
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable=true;
		options.inInputShareable=true;
		options.inPreferredConfig = Bitmap.Config.RGB_565; 
		Bitmap bmp=BitmapFactory.decodeFile(allpath, options);
		options = null;
		return bmp;
	}
	public static Bitmap streamLoadBmp(czImgLoader cil,String filename)
	{
		if(filename == null || filename.equals(""))
			return null;
		
		
		// When the file is absent, the name and cil are queued on PImageLoader and null comes
		// back, so the caller must handle null; the bitmap is not delivered through this return
		// value.
		String allpath=FilePath.saveDirFile+filename;
		File f=new File(allpath);
		if(!f.exists())
		{
			PImageLoader pl = PImageLoader.getInstance();
			pl.appendObj(filename, cil);
 		}
		else
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable=true;
			options.inInputShareable=true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bmp=BitmapFactory.decodeFile(allpath, options);
			options = null;
			return bmp;
		}

		return null;
	}
	
	public static Bitmap streamLoadBmp(Context ct, czImgLoader cil,String filename, int type, int ver)
	{
		if(filename == null || filename.equals(""))
			return null;
		
		
		// The stored version defaults to 0, so with ver 0 a present, idle file is decoded. With
		// ver 3 and a stored 2, the file is queued again with the given type even though it
		// exists.
		String allpath=FilePath.saveDirFile+filename;
		File f=new File(allpath);
		int v = tools.dm_readInt("txDatas", filename, ct);
		if(!f.exists() || PImageLoader.isDownLoading(filename) || v< ver)
		{
			PImageLoader pl = PImageLoader.getInstance();
			pl.appendObj(filename, cil, type);
 		}
		else
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable=true;
			options.inInputShareable=true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bmp=BitmapFactory.decodeFile(allpath, options);
			options = null;
			return bmp;
		}

		return null;
	}
	/**
	 * Has no id-0 guard, unlike streamLoadBmp(Context, int), and wraps the decoded bitmap with the
	 * context's resources.
	 */
	public static Drawable streamLoadDrawable(Context context,int idImg)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable=true;
		options.inInputShareable=true;
		Bitmap bmp=BitmapFactory.decodeResource(context.getResources(),idImg,options);
		return new BitmapDrawable(context.getResources(),bmp);
	}
	
	public static ImageView addPicF(Context context,int x,int y,int idImg,int tag,AbsoluteLayout layer,double aX,double aY)
	{
 		// Sets the image as background rather than source. The size comes from the bitmap, scaled
 		// and divided by g_nDensity, then shifted by the anchor. For example, with aX 0.5 and a
 		// 300-pixel width, the left edge sits 150 pixels left of the scaled x.
 		ImageView img=new ImageView(context);
		img.setId(tag);
		Bitmap bmp = streamLoadBmp(context,idImg);
		Drawable dra= new BitmapDrawable(context.getResources(),bmp);
		img.setBackgroundDrawable(dra);
 		img.setScaleType(ScaleType.FIT_XY);
		int width = (int) (bmp.getWidth() * mScreenWidth / 1280 /g_nDensity);
		int height = (int) (bmp.getHeight() * mScreenHeight / 720 /g_nDensity);
		int xx=(int) ((mScreenWidth*x)/1280- width*aX);
		int yy=(int) ((mScreenHeight*y)/720-height*aY);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		layer.addView(img,lp);
		return img;

	}
	/*获取图片和布局参数增加视图*/
	public static ImageView addPicF(Context context,Bitmap bmp,int tag,AbsoluteLayout.LayoutParams lp,AbsoluteLayout layer)
	{
  		// Adds an already decoded bitmap with caller-built layout params; no scaling is applied
  		// here.
  		ImageView img=new ImageView(context);
		img.setId(tag);
 		img.setImageBitmap(bmp);
 		img.setScaleType(ScaleType.FIT_XY);
 		layer.addView(img,lp);
		return img;
	}
	public static ImageView addPicFB(Context context,int x,int y,int idImg,int tag,AbsoluteLayout layer,double aX,double aY)
	{
 		// Same layout as addPicF with a resource id, but builds the BitmapDrawable without a
 		// Resources argument.
 		ImageView img=new ImageView(context);
		img.setId(tag);
		Bitmap bmp = streamLoadBmp(context,idImg);
		img.setBackgroundDrawable(new BitmapDrawable(bmp));
 		img.setScaleType(ScaleType.FIT_XY);
		int width = (int) (bmp.getWidth() * mScreenWidth / 1280 /g_nDensity);
		int height = (int) (bmp.getHeight() * mScreenHeight / 720 /g_nDensity);
		
		int xx=(int) ((mScreenWidth*x)/1280- width*aX);
		int yy=(int) ((mScreenHeight*y)/720-height*aY);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		layer.addView(img,lp);
		return img;
		

	}
	public static ImageView addPicF(Context context,int x,int y,String strImg,int tag,AbsoluteLayout layer,double aX,double aY)
	{
		// strImg is a path without extension: ".jpg" is tried before ".png", and null is returned
		// before any view exists if neither is found. File images are scaled by screen size only,
		// without the g_nDensity division used for resources.
		String allpath = strImg+".jpg";
		File f=new File(allpath);
		if(!f.exists())
		{
			allpath= strImg+".png";
			f=new File(allpath);
			if(!f.exists())
				return null;
		}
		ImageView img=new ImageView(context);
		img.setId(tag);
		Bitmap bmp = streamLoadBmp(allpath);
		img.setImageBitmap(bmp);
 		img.setScaleType(ScaleType.FIT_XY);
		int width = bmp.getWidth() * mScreenWidth / 1280;
		int height = bmp.getHeight() * mScreenHeight / 720;
		int xx=(int) ((mScreenWidth*x)/1280-width*aX);
		int yy=(int) ((mScreenHeight*y)/720-height*aY);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		layer.addView(img,lp);
		return img;
		
	}
	public static ImageView addPicF_dl(Context context,czImgLoader obj,int x,int y,String strImg,int tag,AbsoluteLayout layer,double aX,double aY,int ver)
	{
 		// If the saved copy is missing, still downloading or older than ver, an empty view is
 		// added at once. It sits at the scaled (x, y) with WRAP_CONTENT size and no anchor shift,
 		// and the view with its placement data goes to PImageLoader. Otherwise the file is shown
 		// straight away.
 		String allpath = FilePath.saveDirFile+strImg;
		File f=new File(allpath);
		ImageView img=new ImageView(context);
		img.setId(tag);
		int v = tools.dm_readInt("txDatas", strImg, context);
 		if(!f.exists() || PImageLoader.isDownLoading(strImg) || v< ver)
		{
			PImageLoader pl = PImageLoader.getInstance();
			czImgLoaderData data = new czImgLoaderData();
			data.img = img;
			data.filename = strImg;
			data.x = x;
			data.y = y;
			data.tag = tag;
			data.layer = layer;
			data.aX = aX;
			data.aY = aY;
			pl.appendObj(strImg, obj, 1,data);
			// The 1x1 size only serves to build the position; the next two lines replace it with
			// WRAP_CONTENT.
			AbsoluteLayout.LayoutParams lptemp = getRightLayoutParams(context, x, y, 1, 1);
			lptemp.width = LayoutParams.WRAP_CONTENT;
			lptemp.height = LayoutParams.WRAP_CONTENT;
			layer.addView(img,lptemp);
 		}
		else
		{
			Bitmap bmp = streamLoadBmp(allpath);
			img.setImageBitmap(bmp);
	 		img.setScaleType(ScaleType.FIT_XY);
			int width = bmp.getWidth() * mScreenWidth / 1280;
			int height = bmp.getHeight() * mScreenHeight / 720;
			
			int xx=(int) ((mScreenWidth*x)/1280- width*aX);
			int yy=(int) ((mScreenHeight*y)/720-height*aY);
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
			layer.addView(img,lp);
 		}
 		return img;
		
	}
	
	public static void addPicF_dl2(Context context,czImgLoader obj,int x,int y,String strImg,int tag,AbsoluteLayout layer,double aX,double aY)
	{
		addPicF_dl2(context, obj, x, y, strImg, tag, layer, aX, aY, 0);
	}

	/** The saved file is used while its stored version is at least ver. */
	public static void addPicF_dl2(Context context,czImgLoader obj,int x,int y,String strImg,int tag,AbsoluteLayout layer,double aX,double aY,int ver)
	{
 		// Creates no view here: the file name, position, anchor, layer, context and required
 		// version all go to PImageLoader.appendObj2, which makes the decision itself.
 		PImageLoader pl = PImageLoader.getInstance();
		czImgLoaderData data = new czImgLoaderData();
 		data.ctx = context;
		data.resVer = ver;
		data.filename = strImg;
		data.x = x;
		data.y = y;
		data.tag = tag;
		data.layer = layer;
		data.aX = aX;
		data.aY = aY;
 		pl.appendObj2(strImg, obj, 1,data);
  	}
	
	public static ImageView addPicF_dlnative(Context context,czImgLoader obj,int x,int y,String strImg,int tag,AbsoluteLayout layer,double aX,double aY,int ver)
	{
 		// Besides missing, downloading or outdated files, a file that fails to decode also takes
 		// the first branch. That branch shows the raw resource named by strImg up to its first dot
 		// (for example "bg.png" uses raw "bg") and then queues the download with type -1 for the
 		// same view.
 		String allpath = FilePath.saveDirFile+strImg;
		File f=new File(allpath);
		ImageView img=new ImageView(context);
		img.setId(tag);
		int v = tools.dm_readInt("txDatas", strImg, context);
 		if(!f.exists() || PImageLoader.isDownLoading(strImg) || v< ver || streamLoadBmp(allpath)==null)
		{
					String[] para = strImg.split("\\.");
		   			String rawName = strImg;
		     			// split on a dot always yields at least one element for a non-empty name,
		     			// so a name without a dot is used whole.
		     			if(para.length > 0)
		     		 		rawName = para[0];
		     				
		     				PImageLoader pl = PImageLoader.getInstance();
		     				czImgLoaderData data = new czImgLoaderData();
		     				data.img = img;
		     				data.filename = strImg;
		     				data.x = x;
		     				data.y = y;
		     				data.tag = tag;
		     				data.layer = layer;
		     				data.aX = aX;
		     				data.aY = aY;
		     	 			Bitmap bmp = streamLoadBmp(context,context.getResources().getIdentifier(rawName,"raw", context.getPackageName()));
		     				img.setBackgroundDrawable(new BitmapDrawable(bmp));
		     		  		img.setScaleType(ScaleType.FIT_XY);
		     				// The bundled fallback is sized like other resource images, divided by
		     				// g_nDensity, while the downloaded branch below is not.
		     				int width = (int) (bmp.getWidth() * mScreenWidth / 1280 /g_nDensity);
		     				int height = (int) (bmp.getHeight() * mScreenHeight / 720 /g_nDensity);
		     	 			
		     				int xx=(int) ((mScreenWidth*x)/1280- width*aX);
		     				int yy=(int) ((mScreenHeight*y)/720-height*aY);
		     				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		     				layer.addView(img,lp);
		     	 			
		     				pl.appendObj(strImg, obj, -1,data);
 		}
		else
		{
			Bitmap bmp = streamLoadBmp(allpath);
			img.setImageBitmap(bmp);
	 		img.setScaleType(ScaleType.FIT_XY);
			int width = bmp.getWidth() * mScreenWidth / 1280;
			int height = bmp.getHeight() * mScreenHeight / 720;
			
			int xx=(int) ((mScreenWidth*x)/1280- width*aX);
			int yy=(int) ((mScreenHeight*y)/720-height*aY);
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
			layer.addView(img,lp);
 		}
 		return img;
		
	}
	public static ImageView compareAddPic(ImageView img,int x,int y,String strImg,int tag,AbsoluteLayout layer,double aX,double aY, double sX,double sY)
	{
		
		// Reuses the caller's ImageView: it loads strImg from the save directory and resets id,
		// bitmap and layout params. It does not add the view anywhere, so img must already sit in
		// an AbsoluteLayout, and the file must decode or getWidth throws.
		String allpath=FilePath.saveDirFile+strImg;
		Bitmap bmp = streamLoadBmp(allpath);
		img.setId(tag);
		img.setImageBitmap(bmp);
 		img.setScaleType(ScaleType.FIT_XY);
		int width = bmp.getWidth() * mScreenWidth / 1280;
		int height = bmp.getHeight() * mScreenHeight / 720;
		int xx=(int) ((mScreenWidth*x)/1280- width*aX);
		int yy=(int) ((mScreenHeight*y)/720-height*aY);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		img.setLayoutParams(lp);
		return img;
		
	}
	public static Cz9PathImg add9rc(Context context,String paths,int x,int y,int w,int h,String strImg,int tag,AbsoluteLayout layer,double aX,double aY)
	{
		// The first lines of paths give one rect each as "left,top,right,bottom". There can be at
		// most nine lines, since the array has nine slots and a tenth line throws; fewer lines
		// leave the remaining slots null. Unlike the other helpers, the view size comes from w and
		// h in grid units, not from the bitmap.
		String allpath = strImg+".jpg";
		File f=new File(allpath);
		if(!f.exists())
		{
			allpath= strImg+".png";
			f=new File(allpath);
			if(!f.exists())
				return null;
		}
		String[] strLines=paths.trim().split("\n");
		Rect[] rc =new Rect[9];
		for(int i=0;i<strLines.length;i++)
		{
			String[] strColumns=strLines[i].split(",");
			rc[i]=new Rect(tools.atoi(strColumns[0]),tools.atoi(strColumns[1]),tools.atoi(strColumns[2]),tools.atoi(strColumns[3]));
		}
		Cz9PathImg img=new Cz9PathImg(context);
		img.setSize(w, h);
		img.setRects(rc);
 		img.setBitmapImage(streamLoadBmp(allpath));
 		img.setId(tag);
		
 		int width = w * mScreenWidth / 1280;
		int height = h * mScreenHeight / 720;
		int xx=(int) ((mScreenWidth*x)/1280- width*aX);
		int yy=(int) ((mScreenHeight*y)/720-height*aY);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		layer.addView(img,lp);
		return img;
		
	}
 	public static ImageView addPicF_ex(Context context,int x,int y,String strImg,int tag,AbsoluteLayout layer,double aX,double aY)
	{
 			// strImg is a full path used as given. A missing file gives null. A file that exists
 			// but cannot be decoded still returns a view, with no image and never added to the
 			// layer.
 			String allpath = strImg;
 			File f=new File(allpath);
			if(!f.exists())
			{
 					return null;
			}
 			ImageView img=new ImageView(context);
			img.setId(tag);
		
 			Bitmap bmp = streamLoadBmp(allpath);
			if(bmp == null){
				System.out.println("null for "+ allpath);
				Log.v("11111", "null for "+ allpath);
				bmp = null;
			}
			else{
			img.setImageBitmap(bmp);
	 		img.setScaleType(ScaleType.FIT_XY);
			int width = bmp.getWidth() * mScreenWidth / 1280;
			int height = bmp.getHeight() * mScreenHeight / 720;
			int xx=(int) ((mScreenWidth*x)/1280-width*aX);
			int yy=(int) ((mScreenHeight*y)/720-height*aY);
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
			layer.addView(img,lp);
			}
			return img;
	 
		
	}
	public static ImageView addPicF(Context context,int x,int y,Bitmap bmp,int tag,AbsoluteLayout layer,double aX,double aY)
	{
		// bmp must be non-null, since its size sets the view size.
		ImageView img=new ImageView(context);
		img.setId(tag);
		img.setImageBitmap(bmp);
 		img.setScaleType(ScaleType.FIT_XY);
		int width = bmp.getWidth() * mScreenWidth / 1280;
		int height = bmp.getHeight() * mScreenHeight / 720;
		int xx=(int) ((mScreenWidth*x)/1280-width*aX);
		int yy=(int) ((mScreenHeight*y)/720-height*aY);
 		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		layer.addView(img,lp);
		return img;
		
	}

	public static ImageView addBankF(Context context,int x,int y,int lw,int lh,AbsoluteLayout layer,double aX,double aY)
	{
		// Adds an empty ImageView of lw x lh grid units, anchored like the image helpers, to
		// reserve space or receive an image later.
		ImageView img=new ImageView(context);
		int width = mScreenWidth*lw/1280;
		int height =mScreenHeight*lh/720;
		int xx=(int) ((mScreenWidth*x)/1280-width*aX);
		int yy=(int) ((mScreenHeight*y)/720-height*aY);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		layer.addView(img,lp);
		return img;
	}
	
	public static ImageView changePicF(Bitmap bmp,View v,int x,int y,int tag,double aX,double aY)
	{
		// A null view gives null and a null bitmap leaves the view untouched. Otherwise the view
		// is resized to the bitmap and re-anchored at the grid point (x, y).
		if(v == null)
			return null;
		
		ImageView img=(ImageView)v;
		if(bmp == null)
			return img;
		
 		img.setImageBitmap(bmp);
 		img.setScaleType(ScaleType.FIT_XY);
		int width = bmp.getWidth() * mScreenWidth / 1280;
		int height = bmp.getHeight() * mScreenHeight / 720;
		int xx=(int) ((mScreenWidth*x)/1280-width*aX);
		int yy=(int) ((mScreenHeight*y)/720-height*aY);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		 img.setLayoutParams(lp);
		return img;
	}
	
	public static ImageView changePicF(Context ctx,int drawableId,int des,View v,double aX,double aY)
	{
		// Keeps the old anchor point fixed while the size changes. For example, an old box 100
		// wide at x 10 with aX 0.5 has its anchor at 60, so a new width of 200 puts the left edge
		// at 60 - 100 = -40. The view's params must be AbsoluteLayout params.
		ImageView img=(ImageView)v;
		AbsoluteLayout.LayoutParams lpPre = (android.widget.AbsoluteLayout.LayoutParams) img.getLayoutParams();
		Bitmap bmp = streamLoadBmp(ctx,drawableId);
		int width=bmp.getWidth() * mScreenWidth / 1280;
		int height=bmp.getHeight() * mScreenHeight / 720;
		int x = (int) (lpPre.x + lpPre.width*aX);
		int y = (int) (lpPre.y + lpPre.height*aY);
		int xx=(int) (x-width*aX);
		int yy=(int) (y-height*aY);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		img.setImageBitmap(bmp);
		img.setScaleType(ScaleType.FIT_XY);
		img.setLayoutParams(lp);
		return img;
	}
	
 	public static ImageView changePicF(Bitmap bmp,View v,double aX,double aY)
	{
		// Same anchor-preserving resize as the resource variant, using a bitmap the caller already
		// holds; bmp must be non-null.
		ImageView img=(ImageView)v;
		AbsoluteLayout.LayoutParams lpPre = (android.widget.AbsoluteLayout.LayoutParams) img.getLayoutParams();
		int width=bmp.getWidth() * mScreenWidth / 1280;
		int height=bmp.getHeight() * mScreenHeight / 720;
		int x = (int) (lpPre.x + lpPre.width*aX);
		int y = (int) (lpPre.y + lpPre.height*aY);
		int xx=(int) (x-width*aX);
		int yy=(int) (y-height*aY);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		img.setImageBitmap(bmp);
		img.setScaleType(ScaleType.FIT_XY);
		img.setLayoutParams(lp);
		return img;
	}
	
	public static ImageView addMask(Context context,int x,int y,int width,int height,int tag,AbsoluteLayout layer)
	{
		// Coordinates and size are raw pixels, not grid units. The background is black with alpha
		// 0xC8 out of 0xFF, so what lies under it stays faintly visible.
		ImageView img=new ImageView(context);
		img.setId(tag);
 		img.setScaleType(ScaleType.FIT_XY);
 		img.setBackgroundColor(0xC8000000);
 		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,x,y);
		layer.addView(img,lp);
		return img;
		
	}
	
	public static ImageView addMaskBlack(Context context,int x,int y,int width,int height,int tag,AbsoluteLayout layer)
	{
		// Same raw-pixel placement as addMask, but fully opaque black.
		ImageView img=new ImageView(context);
		img.setId(tag);
 		img.setScaleType(ScaleType.FIT_XY);
 		img.setBackgroundColor(0xFF000000);
 		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,x,y);
		layer.addView(img,lp);
		return img;
		
	}

	public static ImageView addPicF(Context context,int x,int y,int idImg,int tag,AbsoluteLayout layer,double sx,double sy,double aX,double aY)
	{
		// sx and sy multiply the scaled bitmap size before the anchor shift, for example 0.5
		// halves both the width and the offset taken from the anchor.
		ImageView img=new ImageView(context);
		img.setId(tag);
		Bitmap bmp = streamLoadBmp(context,idImg);
		img.setImageBitmap(bmp);
 		img.setScaleType(ScaleType.FIT_XY);
		int width = (int) (bmp.getWidth() * mScreenWidth / 1280 * sx);
		int height = (int) (bmp.getHeight() * mScreenHeight / 720 * sy);
		
		int xx=(int) ((mScreenWidth*x)/1280-width*aX);
		int yy=(int) ((mScreenHeight*y)/720-height*aY);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		layer.addView(img,lp);
		return img;

	}
	
	public static void changViewPos(View v,int x,int y,double aX,double aY)
	{
		// Keeps the current size and moves the anchor to the grid point (x, y). Views without
		// layout params are left alone.
		if(v == null)
			return;

		AbsoluteLayout.LayoutParams lpPre = (android.widget.AbsoluteLayout.LayoutParams) v.getLayoutParams();
		if(lpPre == null)
			return;
		
		int width = lpPre.width;
		int height = lpPre.height;
		
		int xx=(int) ((mScreenWidth*x)/1280-width*aX);
		int yy=(int) ((mScreenHeight*y)/720-height*aY);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width,height,xx,yy);
		v.setLayoutParams(lp);
		
	}
	
	public static void changeToViewPos(View v,View des,double aX,double aY)
	{
		if(v == null || des == null)
			return;

		// Moves v so its anchor point coincides with the same relative point of des. For example,
		// aX 0.5 lines up their centres and aX 0 lines up their left edges. A des still at
		// WRAP_CONTENT in both directions has negative constants as width and height, so it is
		// skipped.
		AbsoluteLayout.LayoutParams lpPre = (android.widget.AbsoluteLayout.LayoutParams) v.getLayoutParams();
		AbsoluteLayout.LayoutParams lpDes = (android.widget.AbsoluteLayout.LayoutParams) des.getLayoutParams();
		if(lpPre == null || lpDes == null || (lpDes.width ==LayoutParams.WRAP_CONTENT && lpDes.height == LayoutParams.WRAP_CONTENT ))
			return ;
		
		int x = (int) (lpDes.x + lpDes.width*aX);
		int y = (int) (lpDes.y + lpDes.height*aY);
		int xx= (int) (x - lpPre.width*aX);
		int yy= (int) (y- lpPre.height*aY);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpPre.width,lpPre.height,xx,yy);
		v.setLayoutParams(lp);
		
	}
	
	public static void changeToViewPosSpec(View v,View des,int width,int height)
	{
		if(v == null || des == null)
			return;

		AbsoluteLayout.LayoutParams lpPre = (android.widget.AbsoluteLayout.LayoutParams) v.getLayoutParams();
		AbsoluteLayout.LayoutParams lpDes = (android.widget.AbsoluteLayout.LayoutParams) des.getLayoutParams();
		if(lpPre == null || lpDes == null || (lpDes.width ==LayoutParams.WRAP_CONTENT && lpDes.height == LayoutParams.WRAP_CONTENT ))
			return ;
		// A width or height of -1 keeps v's current pixel size; any other value is taken in grid
		// units. Either way v ends up centred on des.
		int w = (mScreenWidth*width) / 1280;
		int h = (mScreenHeight*height) / 720;
		if(width == -1)
			w= lpPre.width;
		if(height == -1)
			h= lpPre.height;
		int x = (int) (lpDes.x + lpDes.width*0.5f);
		int y = (int) (lpDes.y + lpDes.height*0.5f);
		int xx= (int) (x - w*0.5f);
		int yy= (int) (y- h*0.5f);
		
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(w,h, xx, yy);
 		v.setLayoutParams(lp);
		
	}
	
	public static Button createButton(Context context,int x,int y,int idNormal,int idPress,int tag,AbsoluteLayout layer,double aX,double aY)
	{
		// The normal image is decoded only to measure the button and is then recycled. The
		// selector decodes its own copies through streamLoadDrawable, so recycling does not affect
		// what the button shows. idNormal must resolve, or getWidth throws.
		Button btn1=new Button(context);
		btn1.setId(tag);
		Bitmap bmp = streamLoadBmp(context,idNormal);
		btn1.setBackgroundDrawable(newSelector(context, idNormal, idPress));
 		int width = bmp.getWidth() * mScreenWidth / 1280;
		int height = bmp.getHeight() * mScreenHeight / 720;
		int xx=(int) ((mScreenWidth*x)/1280-width*aX);
		int yy=(int) ((mScreenHeight*y)/720-height*aY);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,xx,yy);
		layer.addView(btn1,lp);
        bmp.recycle();
 		return btn1;
	
	}
	
	public static TextView addLabel(Context context,String text,int x,int y,int tag,AbsoluteLayout layer,int color)
	{
		// A 30-unit design size is turned into screen pixels, divided by density and then cast to
		// int. setTextSize reads it as sp, so on a 1920 screen at density 1.5 it gives
		// 1920*30/1280 = 45, then 45/1.5 = 30 sp.
		int textSize = (int) (mScreenWidth * 30 /1280 /g_nDensity);
		TextView tv=new TextView(context);
		tv.setTextSize(textSize);
		tv.setText(text);
		tv.setId(tag);
		tv.setTextColor(color);
		layer.addView(tv);
		// Only the position is scaled; the label keeps WRAP_CONTENT size.
		AbsoluteLayout.LayoutParams lp =  new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,mScreenWidth*x/1280,mScreenHeight*y/720); 
		tv.setLayoutParams(lp);
		return tv;
		
	}
	
	public static TextView addLabel(Context context,String text,int x,int y,int tag,AbsoluteLayout layer,int size,int color)
	{
		// Same text scaling with a caller-given design size, for example size 40 at 1280 width and
		// density 1.0 gives 40 sp.
		int textSize = (int) (mScreenWidth * size /1280 /g_nDensity);
		TextView tv=new TextView(context);
		tv.setTextSize(textSize);
		tv.setText(text);
		tv.setId(tag);
		tv.setTextColor(color);
		layer.addView(tv);
		AbsoluteLayout.LayoutParams lp =  new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,mScreenWidth*x/1280,mScreenHeight*y/720); 
		tv.setLayoutParams(lp);
		return tv;

	}

				
	public static Animation createTransAni(float fromX,float fromY,float toX,float toY,int repeat,long duration)
	{
		// Fill-after keeps the view drawn at the end position. repeat counts extra runs beyond the
		// first, and Animation.INFINITE (-1) loops forever.
		TranslateAnimation  trans=new TranslateAnimation(fromX,toX,fromY,toY);
		trans.setFillEnabled(true);
		trans.setFillAfter(true);
		trans.setDuration(duration);
		trans.setRepeatCount(repeat);
        return trans;
	}
	public static Animation createAlphaAni(float from,float to,int repeat,long duration)
	{
		AlphaAnimation  alpha=new AlphaAnimation(from,to);
		alpha.setFillEnabled(true);
		alpha.setFillAfter(true);
		alpha.setDuration(duration);
		alpha.setRepeatCount(repeat);
		return alpha;
	}
 	public static Animation createRotateAni(float fromDegrees,float toDegrees,int repeat,long duration)
 	{
		// Pivots on the view's centre at constant speed. No fill-after is set, so the view returns
		// to its start angle when the animation ends.
		RotateAnimation rotate  = new RotateAnimation(fromDegrees, toDegrees,Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF, 0.5f );
		rotate.setDuration(duration);
		rotate.setRepeatCount(repeat);
		LinearInterpolator lir = new LinearInterpolator();
		rotate.setInterpolator(lir);
		return rotate;
 	}
	public static Animation createScaleAni(float fromX,float fromY,float toX,float toY,int repeat,long duration)
	{
		// Scales around the view's centre and keeps the final scale after the animation ends.
		ScaleAnimation scale=new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF , 0.5f );
		scale.setFillEnabled(true);
		scale.setFillAfter(true);
		scale.setDuration(duration);
		scale.setRepeatCount(repeat);
 		return scale;
	}
	
 	public static int getltypeWithLid(int lid)
 	{
 		
 		// Linear scan that returns the ltype of the first entry with a matching lid. It answers -1
 		// both when the table is null and when the lid is absent.
 		if(g_aLidWithLtype!=null)
 		{
 			for(int i=0;i<g_aLidWithLtype.size();i++)
 			{
 				if(g_aLidWithLtype.get(i).lid == lid)
 				{
 					return g_aLidWithLtype.get(i).ltype;
 				}
 			}
 			return -1;
 		}
		return -1;
 		
 	}
 	
 	public static int getlesCountWithLid(int lid)
 	{
 		
 		// Same scan as getltypeWithLid, returning classcount for the first match.
 		if(g_aLidWithLtype!=null)
 		{
 			for(int i=0;i<g_aLidWithLtype.size();i++)
 			{
 				if(g_aLidWithLtype.get(i).lid == lid)
 				{
 					return g_aLidWithLtype.get(i).classcount;
 				}
 			}
 			return -1;
 		}
		return -1;
 		
 	}
 	public static String[] checkVer(String key,String returnValue,Context context)
	{
		// Compares the stored "name,version" list under key with returnValue. It returns the names
		// whose server version is higher than the local one or that are missing locally, and null
		// when the strings are equal or nothing is newer. It does not save returnValue.
		SharedPreferences sharedPreferences = context.getSharedPreferences("txDatas", Activity.MODE_PRIVATE);
		String str=sharedPreferences.getString(key, "");
		if(str.equals(returnValue)==false)
		{
			 
			Map<String, Integer> mlocalHashMap= new HashMap<String, Integer>();
			Map<String, Integer> mserverHashMap= new HashMap<String, Integer>();
			// A later duplicate name overwrites an earlier one, and lines without a comma are
			// skipped. A non-numeric version throws NumberFormatException from parseInt.
			String[] line=returnValue.split("\n");
			for(int i=0;i<line.length;i++)
			{
				String[] column=line[i].split(",");
				if(column.length>=2)
				{
					mserverHashMap.put(column[0], Integer.parseInt(column[1]));
				}
			}
			// With no stored list the string is empty, so its single empty line is skipped and
			// every server name counts as new.
			line=str.split("\n");
			for(int i=0;i<line.length;i++)
			{
				String[] column=line[i].split(",");
				if(column.length>=2)
				{
					mlocalHashMap.put(column[0], Integer.parseInt(column[1]));
				}
			}
			// Names come back in HashMap iteration order, which follows neither the server order
			// nor any fixed order.
			Iterator<?> it = mserverHashMap.keySet().iterator();
			ArrayList<String> as =new ArrayList<String>();
			while(it.hasNext())
			{
				String name=it.next().toString();
				int value = mserverHashMap.get(name);
				if(mlocalHashMap.get(name)!=null)
				{
					int value2 = mlocalHashMap.get(name);
					if(value>value2)
					{
						
						as.add(name);
					}
				}
				else
				{
					as.add(name);
				}
				
				
			}
			if(as.size()>0)
			{
				String[] reArr =new String[as.size()];
				for (int i=0;i<as.size();i++)
				{
					reArr[i]=as.get(i);
				}
				return reArr;
			}
			 return null;
		}
		else
		{
			return null;
		}
 		
	}
 	
	public static void dm_writeString(String name,String key,String value,Context context)
	{
		// commit writes synchronously before returning, so a read right after sees the new value.
		SharedPreferences sharedPreferences = context.getSharedPreferences(name, Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
 	}
	
 	
 	public static String dm_readString(String name,String key,Context context)
 	{
 		// A missing key reads as the empty string, never null.
 		SharedPreferences sharedPreferences = context.getSharedPreferences(name, Activity.MODE_PRIVATE);
 		String str = sharedPreferences.getString(key, "");
 		return str;
 	}
 	
	public static boolean dm_getBool(String name,String key,Context context)
	{

		// A missing key reads as false.
		SharedPreferences sp = context.getSharedPreferences(name, Activity.MODE_PRIVATE);
 		return  sp.getBoolean(key, false);
 	}
	public static void dm_setBool(String name,String key,boolean value,Context context)
 	{


 		// Written synchronously with commit, like the other writers here.
 		SharedPreferences shared = context.getSharedPreferences(name, Activity.MODE_PRIVATE);
 		Editor editor = shared.edit();
 		editor.putBoolean(key, value);
 		editor.commit();
 	}
 	
	/** The first generation's store: strings in "txDatas", where checkVer reads "ver3_" keys back. */
	public static void dm_write(String key,String value,Context context)
	{
		dm_writeString("txDatas", key, value, context);
	}

	public static String dm_read(String key,Context context)
	{
		return dm_readString("txDatas", key, context);
	}

	/**
	 * An unset key reads as "" and atoi turns it into 0.
	 */
	public static int dm_readasint(String key,Context context)
	{
		return atoi(dm_read(key, context));
	}

	/** The UI version of a downloaded file, an int in "txDatas" as dm_readInt("txDatas", file) reads it. */
	public static void dm_wfile(String fileName,String version,Context context)
	{
		// The version string goes through atoi, so it must be numeric or empty, and empty stores
		// 0.
		dm_writeInt("txDatas", fileName, atoi(version), context);
	}

	/**
	 * Files never recorded read as 0, which the download checks treat as older than any positive
	 * ver.
	 */
	public static int dm_rfileasint(String fileName,Context context)
	{
		return dm_readInt("txDatas", fileName, context);
	}

	/** Server replies cached by name in "fileDatas", as the later generation stores them. */
	public static void dm_wpost(String key,String body,Context context)
	{
		// Stored as strings in "fileDatas", kept apart from the "txDatas" versions and checkVer
		// lists.
		dm_writeString("fileDatas", key, body, context);
	}

	public static String dm_rpost(String key,Context context)
	{
		return dm_readString("fileDatas", key, context);
	}

 	public static int dm_readInt(String name,String key,Context context)
 	{
 		// A missing key reads as 0.
 		SharedPreferences sharedPreferences = context.getSharedPreferences(name, Activity.MODE_PRIVATE);
 		return sharedPreferences.getInt(key, 0);
 	}
 	public static void dm_writeInt(String name,String key,int value,Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(name, Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
 	}
 	
	public static void sendMsg(Handler h,int what,int a1,int a2)
	{
		// dispatchMessage runs the handler's code right away on the calling thread instead of
		// queueing it, so it must be called from the thread the handler's code expects. A null
		// handler is ignored.
		if(h!=null)
		{
			Message msg=new Message();
			msg.what=what;
			msg.arg1=a1;
			msg.arg2=a2;
			h.dispatchMessage(msg);
		}
	}
	
	public static Timer scheduleTimer(final Handler h,final int id,int duration)
	{
 		// The task posts a message with the given what through sendMessage, so the handler runs it
 		// on its own looper thread rather than on the timer thread.
 		TimerTask task = new TimerTask(){
 			
	 			public void run(){
	  				Message message = new Message();

	 				message.what = id;
	 				h.sendMessage(message);
  	 			}
	 		};
	 		// The timer thread is a daemon, the first message is sent immediately (delay 0), and
	 		// repeats follow every duration milliseconds. duration must be positive, and the
	 		// caller owns the Timer and must cancel it to stop the messages.
	 		Timer timer=new Timer(true);
	 		timer.schedule(task, 0,duration);
		return timer;
	}
	
	public static boolean isNetworkConnected(Context cx)
   {
          // Counts a connection that is still being set up as connected; no active network gives
          // false.
          ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo ni =cm.getActiveNetworkInfo();
          return ni!=null && ni.isConnectedOrConnecting();

   }
	public static int atoi(String str)
	{
		int nRe = 0;
  		// Only the exact strings "" and "0" skip parsing. Others are trimmed and parsed, so " 12 "
  		// gives 12, while null or non-numeric text throws.
  		if(str.equals("") || str.equals("0"))
  			return 0;
 
 		nRe = Integer.parseInt(str.trim());
 		return nRe;
 	}
 	
 	public static AbsoluteLayout.LayoutParams getRightLayoutParams(Context context,int x,int y,int w,int h)
	{

		// Scales both size and position with no anchor shift, for example (640, 360, 100, 50) on
		// 1920x1080 gives a 150x75 box at (960, 540).
		int width = mScreenWidth * w / 1280;
		int height = mScreenHeight * h / 720;
		int xx=(mScreenWidth*x)/1280;
		int yy=(mScreenHeight*y)/720;
		
		return new AbsoluteLayout.LayoutParams(width, height,xx,yy);
  	
	}
	
	public static void changePic(int tag,Bitmap b,int x,int y,AbsoluteLayout layer)
	{
 		
		View v;
		// Stops at the first child whose id equals tag and re-anchors it by its centre at the grid
		// point (x, y).
		for(int i=0;i<layer.getChildCount();i++)
		{
			v=layer.getChildAt(i);

			if(v.getId() == tag)
			{
				changePicF(b,v,x,y,tag,0.5,0.5);
				break;
			}
		}
 	}
	
	public static void changePic(int tag,Bitmap bmp,AbsoluteLayout layer)
	{
 		
		View v;
		// Swaps the bitmap of the first child with this id and keeps its current layout params;
		// that child must be an ImageView.
		for(int i=0;i<layer.getChildCount();i++)
		{
			v=layer.getChildAt(i);

			if(v.getId() == tag)
			{
				ImageView img=(ImageView)v;
		 		img.setImageBitmap(bmp);
   				break;
			}
		}
 	}
	
	public static void changePic(ImageView v ,Bitmap bmp)
	{
 		
 			// Resizes to the bitmap's scaled size but keeps the previous top-left corner, so the
 			// view grows right and down.
 			if(v == null || bmp ==null)
 				return;
 			
		 		v.setImageBitmap(bmp);

		 		int width = bmp.getWidth() * mScreenWidth / 1280;
				int height = bmp.getHeight() * mScreenHeight / 720;
		 		
				AbsoluteLayout.LayoutParams lpPre = (android.widget.AbsoluteLayout.LayoutParams) v.getLayoutParams();
		 		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height,lpPre.x,lpPre.y);
				v.setLayoutParams(lp);
  	}
	
	public static void changePic2(int tag,Bitmap bmp,float scale,AbsoluteLayout layer)
	{
		 
		View v;
		// The loop does not stop at a match, so every child with this id is updated. Each one gets
		// the size of the bitmap divided by g_nDensity and times scale, and keeps its old centre.
		// For example, an old 100x100 box at (0, 0) with a new 60x60 size moves to (20, 20).
		for(int i=0;i<layer.getChildCount();i++)
		{
			v=layer.getChildAt(i);

			if(v.getId() == tag)
			{
				ImageView img=(ImageView)v;
		 		img.setImageBitmap(bmp);
		
 		 		AbsoluteLayout.LayoutParams lp = (android.widget.AbsoluteLayout.LayoutParams) v.getLayoutParams();
				
		 		int width = (int) ((bmp.getWidth() / g_nDensity) * scale);
		 		int height = (int) ((bmp.getHeight() / g_nDensity) * scale);
		 		int x= lp.x + (lp.width)/2 - width/2;
		 		int y= lp.y + (lp.height)/2 - height/2;
		 		v.setLayoutParams(new AbsoluteLayout.LayoutParams(width,height,x,y));
 			}
		}
  	}
	
}
