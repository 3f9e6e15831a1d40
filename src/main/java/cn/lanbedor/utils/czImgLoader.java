package cn.lanbedor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Callbacks for image loads. PImageLoader.appendObj takes one of these for each queued download.
 */
public  interface czImgLoader {
	//need done when loading images
    public void onLoadSuccess(Object obj, String filename, ArrayList<Integer> types);
    public void onLoadFail(String filename, int errCode);
    
	/**
	 * Parameters for one image. layer defaults to null, and sX and sY default to 1.0.
	 */
	class czImgLoaderData{
		public ImageView img;		//for download svrpath type
		public AbsoluteLayout.LayoutParams layoutparams;	//default null, procImage will set it
		public String filename;	//relate res file name
		public Bitmap bmp;			//to draw on canvas
		public int x;				//draw image of layer[x,y]
		public int y;				//draw image of layer[x,y]
		public double aX;
		public double aY;
		public AbsoluteLayout layer=null;
		public double sX=1.0;
		public double sY=1.0;
		public int resVer;			//res version, optional
		public int tag;
		public Context ctx;
	}
}
