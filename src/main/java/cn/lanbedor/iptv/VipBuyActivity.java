/*
 * Builds a full-screen VIP purchase page for a remote-control UI from a comma-separated layout
 * config, which it reads from a local cache or from the bundled assets while a background thread
 * refreshes the cache for the next visit. onCreate parses the config into aInfo, draws the first
 * entry and the type-1 labels at once, then draws the other entries 100 ms later through initData.
 * D-pad keys move the focus index cindex between entries by tag and neighbour fields, and
 * updateCheck redraws the highlight over the focused entry. OK toggles an overlay of background,
 * serial label and a fetched code image; the shared loader callback cild finishes asynchronous
 * image loads on the main handler.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VipBuyActivity extends Activity  {
	private AbsoluteLayout mainLayout;
	/**
	 * Bitmap cache keyed by resource name; updateCheck, procPara and the loader callback look here
	 * before starting a load.
	 */
	private czBmpBuffer imgBuffer;
	private ImageView checkBox;
	/**
	 * Tag of the focused entry, not an array index; it stays -1 until a type 2 or 6 entry with a
	 * positive tag is drawn, and every key handler ignores input while it is not positive.
	 */
	private int cindex = -1;
	/**
	 * UI resource version from PPostManager, passed with every download and recorded by the loader
	 * callback for each loaded resource.
	 */
	private int resVer = 0;
	private Formatter mFormatter;
    private StringBuilder  mFormatBuilder;
    
    private ImageView buybg;
    private ImageView buybcode;
    private TextView buysn;

    /**
     * Sized to the number of config lines but filled from index 0 without gaps, so skipped lines
     * leave trailing nulls and every loop treats the first null slot as the end of data.
     */
    private VipBuyInfo aInfo[];
    /**
     * Written by getURLBitmap's thread and read by procPara's runnable 800 ms later.
     */
    private Bitmap urlbmp;
    /**
     * True while the overlay is open; arrow keys do not move focus then, and Back closes the
     * overlay instead of leaving.
     */
    private Boolean isShowBox = false;
    /**
     * Stays 1 in this class, so procPara always shows the serial label for click types 2 and 3.
     */
    private int isOpenLanbedorPay = 1;
	/**
	 * getInfo must run before preInitData and the label loop, since both read aInfo.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new AbsoluteLayout(this);
		setContentView(mainLayout);
		
		imgBuffer = new czBmpBuffer(this);
		mFormatBuilder=new StringBuilder();
		mFormatter=new Formatter(mFormatBuilder,Locale.getDefault());
		resVer = PPostManager.getUiVersion(8);
		
		getInfo();
		preInitData();
		// A type-1 entry is a label showing tools.sn; its para holds two '!'-separated fields, an
		// integer passed to addLabel and a color string, e.g. "24!#FFFFFF" gives 24 and opaque
		// white.
		for(int i =0;i < aInfo.length;i++)
		{
			if(aInfo[i] == null)
				break;
			if(aInfo[i].type == 1)
			{
				String[] par = aInfo[i].para.split("!");
				int color = Color.parseColor(par[1]);
				
				tools.addLabel(this, tools.sn, aInfo[i].x, aInfo[i].y, aInfo[i].tag, mainLayout, atoi(par[0]),color);					    
			}
			
		}
	
		// The remaining entries are drawn after 100 ms on the UI thread, after the first entry and
		// the labels are already on screen.
		handler.postDelayed(new Runnable() {
			@Override
			public	void run()
			{
				initData();
			}
		}, 100);
		
		
	}
	@SuppressLint("NewApi")
	private void getInfo()
	{
		// A cached copy from an earlier download comes first; an empty result means there is none,
		// and the bundled asset is used instead.
		String returnStr =  tools.dm_rpost("vip_main2.5.ini",this);
		if(returnStr.equals(""))
		{
			returnStr =  PPostManager.getFromAssets(this,"vip_main2.5.ini");
		}
		String[] strLines = returnStr.split("\n");
		aInfo = new VipBuyInfo[strLines.length];
		
		int count = 0;
		// Each kept line has 12 comma fields: type, x, y, normal image, highlight image, tag,
		// left/right/up/down neighbour tags, click type, para; e.g.
		// "2,100,200,a.png,a_c.png,3,0,4,0,0,1,bg.png!640!360" is an icon tagged 3 whose right
		// neighbour is tag 4 and whose OK opens a background at 640,360.
		for(int i =0;i < strLines.length;i++)
		{
			if(strLines[i].equals("\n")||strLines[i].equals(""))
				continue;
			// Only the first character decides whether a line is a comment ('#' or '@') and is
			// skipped.
			String sTemp = strLines[i].substring(0,1);
			if(sTemp.equals("#")||sTemp.equals("@"))
				continue;
			String[] strColumns = strLines[i].split(",");
			aInfo[count] = new VipBuyInfo();
			aInfo[count].type = atoi(strColumns[0]);
			aInfo[count].x = atoi(strColumns[1]);
			aInfo[count].y = atoi(strColumns[2]);
			aInfo[count].resnor = strColumns[3];
			aInfo[count].rescheck =strColumns[4];
			aInfo[count].tag = atoi(strColumns[5]);
			
			aInfo[count].cindexl = atoi(strColumns[6]);
			aInfo[count].cindexr = atoi(strColumns[7]);
			aInfo[count].cindexu = atoi(strColumns[8]);
			aInfo[count].cindexd = atoi(strColumns[9]);
		
			aInfo[count].clickType= atoi(strColumns[10]);
			aInfo[count].para = strColumns[11];
			
			count++;
		}
		// One attempt plus up to five retries, with no pause between them, run off the UI thread;
		// the result only goes to the cache, so the screen keeps the config it already parsed and
		// changes show on the next visit.
		new Thread(){
			public void run() 
			{ 
					String result = post2("http://iqt.appvendor.example/inis/vip_main2.5.ini");
					int count = 0;
					while(result == null && count < 5)
					{
						count++;
						result = post2("http://iqt.appvendor.example/inis/vip_main2.5.ini");
					} 
					if(result == null)
					{
						Log.e("VipBuyManager", "Get Para Error,file:vip_main2.5.ini");
					}
					else
					{
						tools.dm_wpost("vip_main2.5.ini",result,VipBuyActivity.this);
					}
					
			} 
		}.start();
	}
	
	/**
	 * Draws every entry from index 1 on, because preInitData has already drawn index 0. Types 2
	 * and 6 are focusable images; type 3 is drawn only with no VIP days left, types 4 and 5 only
	 * with some left, type 5 as digits. The first focusable entry with a positive tag becomes the
	 * focus, then updateCheck places the highlight.
	 */
	private void initData()
	{
		if(aInfo.length < 2)
			return;
		for(int i =1;i < aInfo.length;i++)
		{
			if(aInfo[i] == null)
				break;
			if(aInfo[i].type == 2)
			{
				// Tag -100 selects addPicF_dlnative instead of addPicF_dl; such an entry can never
				// take focus, since focus needs a positive tag.
				if(aInfo[i].tag == -100)
				{
					tools.addPicF_dlnative(this,cild,aInfo[i].x,aInfo[i].y,aInfo[i].resnor,aInfo[i].tag,mainLayout,0.5,0.5,resVer);
				}
				else
				{
					tools.addPicF_dl(this,cild,aInfo[i].x,aInfo[i].y,aInfo[i].resnor,aInfo[i].tag,mainLayout,0.5,0.5,resVer);
				}
				if(cindex < 0 && aInfo[i].tag > 0)
					cindex = aInfo[i].tag;
			}
			else if(aInfo[i].type == 3)
			{
				// g_vipLast holds whole remaining days, set in onKeyDown and clamped to 0–999.
				if(tools.g_vipLast == 0)
					tools.addPicF_dl(this,cild,aInfo[i].x,aInfo[i].y,aInfo[i].resnor,aInfo[i].tag,mainLayout,0.5,0.5,resVer);
			}
			else if(aInfo[i].type == 4)
			{
				if(tools.g_vipLast > 0)
					tools.addPicF_dl(this,cild,aInfo[i].x,aInfo[i].y,aInfo[i].resnor,aInfo[i].tag,mainLayout,0.5,0.5,resVer);
			}
			else if(aInfo[i].type == 5)
			{
				if(tools.g_vipLast > 0)
				{
					addNum(tools.g_vipLast, aInfo[i].resnor, aInfo[i].x,aInfo[i].y, aInfo[i].tag);
				}
			}
			else if(aInfo[i].type == 6)
			{
				if(aInfo[i].tag == -100)
				{
					tools.addPicF_dlnative(this,cild,aInfo[i].x,aInfo[i].y,aInfo[i].resnor,aInfo[i].tag,mainLayout,0.5,0.5,resVer);
				}
				else
				{
					tools.addPicF_dl(this,cild,aInfo[i].x,aInfo[i].y,aInfo[i].resnor,aInfo[i].tag,mainLayout,0.5,0.5,resVer);
				}
				if(cindex < 0 && aInfo[i].tag > 0)
					cindex = aInfo[i].tag;
			}
		}
		updateCheck();
	}
	/**
	 * Same dispatch as initData but only for index 0, so the first entry is drawn synchronously in
	 * onCreate; the two loops split the array at index 1, and changing one branch without the
	 * other makes entries render differently.
	 */
	private void preInitData()
	{
		if(aInfo.length < 1)
			return;
		for(int i =0;i < 1;i++)
		{
			if(aInfo[i] == null)
				break;
			if(aInfo[i].type == 2)
			{
				if(aInfo[i].tag == -100)
				{
					tools.addPicF_dlnative(this,cild,aInfo[i].x,aInfo[i].y,aInfo[i].resnor,aInfo[i].tag,mainLayout,0.5,0.5,resVer);
				}
				else
				{
					tools.addPicF_dl(this,cild,aInfo[i].x,aInfo[i].y,aInfo[i].resnor,aInfo[i].tag,mainLayout,0.5,0.5,resVer);
				}
				if(cindex < 0 && aInfo[i].tag > 0)
					cindex = aInfo[i].tag;
			}
			else if(aInfo[i].type == 3)
			{
				if(tools.g_vipLast == 0)
					tools.addPicF_dl(this,cild,aInfo[i].x,aInfo[i].y,aInfo[i].resnor,aInfo[i].tag,mainLayout,0.5,0.5,resVer);
			}
			else if(aInfo[i].type == 4)
			{
				if(tools.g_vipLast > 0)
					tools.addPicF_dl(this,cild,aInfo[i].x,aInfo[i].y,aInfo[i].resnor,aInfo[i].tag,mainLayout,0.5,0.5,resVer);
			}
			else if(aInfo[i].type == 5)
			{
				if(tools.g_vipLast > 0)
				{
					addNum(tools.g_vipLast, aInfo[i].resnor, aInfo[i].x,aInfo[i].y, aInfo[i].tag);
				}
			}
			else if(aInfo[i].type == 6)
			{
				if(aInfo[i].tag == -100)
				{
					tools.addPicF_dlnative(this,cild,aInfo[i].x,aInfo[i].y,aInfo[i].resnor,aInfo[i].tag,mainLayout,0.5,0.5,resVer);
				}
				else
				{
					tools.addPicF_dl(this,cild,aInfo[i].x,aInfo[i].y,aInfo[i].resnor,aInfo[i].tag,mainLayout,0.5,0.5,resVer);
				}
				if(cindex < 0 && aInfo[i].tag > 0)
					cindex = aInfo[i].tag;
			}
		}
		updateCheck();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();
	/**
	 * Compares identities to find which overlay view finished its fade and detaches that
	 * animation.
	 */
	public Animation.AnimationListener aniListener = new Animation.AnimationListener(){
		@Override
		public void onAnimationEnd(Animation animation) {
			if(buybg != null && buybg.getAnimation() == animation){
				buybg.clearAnimation();
            }
            else if(buybcode != null && buybcode.getAnimation() == animation){
            	buybcode.clearAnimation();
            }
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	};
	/**
	 * Records the loaded resource's version, then acts 10 ms later on the main thread for each
	 * code in type: 1 places the view and fades it in (the highlight gets updateCheck instead), 2
	 * matches updateCheck's appendBmp, and 3 matches procPara's appendBmp and redraws the overlay
	 * background.
	 */
	public czImgLoader cild = new czImgLoader(){
        public void onLoadSuccess(Object obj,final String value,ArrayList<Integer> type) {
        	tools.dm_wfile(value, resVer+"", VipBuyActivity.this);
        	if(type == null)
    			return;
    		for(int i = 0;i < type.size();i++)
    		{
    			if(type.get(i) == 1) {
    				final Object objNew = obj;
    			     handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                        	 czImgLoaderData data = (czImgLoaderData)objNew;
                        	 ImageView img = data.img;
                             
                             tools.compareAddPic(img, data.x, data.y, value, data.tag,data.layer,data.aX,data.aY,data.sX,data.sY);


                             Animation alphaAnim = tools.createAlphaAni(0, 1,0,500);

                             alphaAnim.setAnimationListener(aniListener);
                             // The highlight is not faded; updateCheck reapplies its bitmap and
                             // position.
                             if(img != checkBox)
                             	img.startAnimation(alphaAnim);
                             if(img == checkBox)
                              	updateCheck();
                         }
                     }, 10);
    			}
    			else if(type.get(i) == 2)
    			{
    				
    				 handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                        	 updateCheck();
                         }
                     }, 10);
    			}
    			else if(type.get(i) == 3)
    			{
    				 handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                        	 // Uses whichever entry is focused when the runnable fires; para
                        	 // fields 0–2 give background name, x and y.
                        	 VipBuyInfo info = getCurInfo();
                        	 String[] par = info.para.split("!");
                        	 buybg.setVisibility(View.VISIBLE);
                        	 Bitmap bmp = imgBuffer.getBmp(par[0]);
                        	 // Falls back to the files directory only when isInFilesDir accepts
                        	 // the name.
                        	 if(bmp == null && isInFilesDir(par[0]))
                        	 {
                        		 imgBuffer.appendBmp2(par[0], "/data/data/cn.lanbedor.ih/files/"+par[0]);
                        		 bmp = imgBuffer.getBmp(par[0]);
                        	 }
                        	 buybg.setImageBitmap(bmp);
                        	 tools.changViewPos(buybg, atoi(par[1]), atoi(par[2]), 0.5, 0.5);
                         }
                     }, 10);
    			}
    		}
    		
            
        }

        // Failures are ignored, so a view whose image fails keeps its previous content.
        public void onLoadFail(String value,int layer){	//加载大图失败回调
        	
        }
	};
	/**
	 * The first call creates the highlight view at the focused entry with its highlight image;
	 * later calls swap the bitmap from the cache. When it isn't cached, appendBmp with code 2
	 * starts a load and cild calls back here when it finishes. A view still at WRAP_CONTENT is
	 * resized to the bitmap while keeping its x and y.
	 */
	private void updateCheck()
	{
		if(cindex > 0)
		{
			VipBuyInfo info = getCurInfo();
			if(info == null)
				return;
			if(checkBox == null)
				checkBox = tools.addPicF_dl(this,cild,info.x,info.y,info.rescheck,-1,mainLayout,0.5,0.5,resVer);
			else
			{
				Bitmap bmp = imgBuffer.getBmp(info.rescheck);
				if(bmp == null)
				{
					imgBuffer.appendBmp(info.rescheck, info.rescheck, this,cild,2,resVer);
					bmp = imgBuffer.getBmp(info.rescheck);
				}
				if(bmp != null)
				{
					AbsoluteLayout.LayoutParams lpDes = (AbsoluteLayout.LayoutParams)checkBox.getLayoutParams();
		            if(lpDes.width == AbsoluteLayout.LayoutParams.WRAP_CONTENT && lpDes.height == AbsoluteLayout.LayoutParams.WRAP_CONTENT)
					{
						 AbsoluteLayout.LayoutParams lpNew = tools.getRightLayoutParams(this,0,0,bmp.getWidth(),bmp.getHeight());
						 lpNew.x = lpDes.x;
						 lpNew.y = lpDes.y;
						 checkBox.setLayoutParams(lpNew);
					}
					checkBox.setImageBitmap(bmp);
					tools.changViewPos(checkBox, info.x, info.y, 0.5, 0.5);
				}
			}
		}
	}
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Every key plays the button sound and goes through the D-pad dispatch before Back is
		// checked.
		tools.btnPlayer.play(tools.btnvo, 1.0f, 1.0f, 0, 0, 1.0f); 
		proKeyCode1(keyCode);
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 // Back with the overlay open only hides it; otherwise the server's expiry time in
			 // seconds is turned into whole remaining days before the activity closes.
			 if(isShowBox)
			 {
				 isShowBox = false;
				 if(buybg != null){
					 buybg.setVisibility(View.INVISIBLE);
	            }
	            if(buysn != null){
	            	buysn.setVisibility(View.INVISIBLE);
	            }
	            if(buybcode != null){
	            	buybcode.setVisibility(View.INVISIBLE);
	            }
	            if(buybcode != null){
	            	buybcode.clearAnimation();
	            }
			 }
			 else
			 {
				 {       
					 	String returnStrVip = post2("http://www.appvendor.example/api.aspx?func=7002&sn="+tools.sn);

						if(returnStrVip == null)
							returnStrVip = "0";

						long viptime = Long.parseLong(returnStrVip);
						
						// E.g. expiry 1000864000 and now 1000000000 give 864000/86400 = 10 days; a
						// null reply becomes "0", which goes negative and is clamped to 0, and the
						// 999 cap keeps the value within addNum's three digits.
						long sum = (viptime -System.currentTimeMillis()/1000)/86400;
						if(sum > 999)
							sum =999;
						if(sum < 0)
							sum = 0;
						tools.g_vipLast =  (int)sum;
          	         	
          	         	this.finish();
          	         	
          	         	// After finishing, pending loads for cild are stopped and the bitmap cache
          	         	// is cleared.
          	         	PImageLoader pi = PImageLoader.getInstance();
          	    		pi.setStop(cild);
          	    		imgBuffer.clearObjs();

				 }
			 }
         }
		// Always returns false, reporting the key as not consumed.
		return false;
	}
	
	private void proKeyCode1(int keyCode)
	{
		switch(keyCode)
		{
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        case KeyEvent.KEYCODE_ENTER:
	        {
	            onKeyPressOK();
	            break;
	        }
	        case KeyEvent.KEYCODE_DPAD_UP:
	        {

	        	onKeyPressUp();
	        	
	            break;
	        }
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        {
	            onKeyPressDown();
	            break;
	        }
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        {

	            onKeyPressLeft();
	            break;
	        }
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        {
	        	
	        	onKeyPressRight();
	            break;
	        }
		}
	}
	/**
	 * Sends the focused entry's click type to procPara; nothing happens without focus.
	 */
	private void onKeyPressOK() {
		if(cindex > 0)
		{
			VipBuyInfo info = getCurInfo();
			if(info == null)
				return;
			procPara(info.clickType, info.para);
		}
		
		
	}
	/**
	 * Neighbour fields hold tags; zero or negative means no neighbour in that direction, so focus
	 * stays put.
	 */
	private void onKeyPressRight() {
		if(cindex > 0 && !isShowBox)
		{
			VipBuyInfo info = getCurInfo();
			if(info == null)
				return;
			if(info.cindexr > 0)
			{
				cindex = info.cindexr;
				updateCheck();
			}
		}
	}
	/**
	 * Same rule as onKeyPressRight, using the left neighbour.
	 */
	private void onKeyPressLeft() { 
		if(cindex > 0 && !isShowBox)
		{
			VipBuyInfo info = getCurInfo();
			if(info == null)
				return;
			if(info.cindexl > 0)
			{
				cindex = info.cindexl;
				updateCheck();
			}
		}
	}
	/**
	 * Same rule, using the down neighbour.
	 */
	private void onKeyPressDown(){
		if(cindex > 0 && !isShowBox)
		{
			VipBuyInfo info = getCurInfo();
			if(info == null)
				return;
			if(info.cindexd > 0)
			{
				cindex = info.cindexd;
				updateCheck();
			}
		}
	}
	
	/**
	 * Same rule, using the up neighbour.
	 */
	private void onKeyPressUp() {
		if(cindex > 0 && !isShowBox)
		{
			VipBuyInfo info = getCurInfo();
			if(info == null)
				return;
			if(info.cindexu > 0)
			{
				cindex = info.cindexu;
				updateCheck();
			}
		}
	}
	/**
	 * Click types 1–3 toggle the overlay: 1 shows the background, 2 adds the serial label, 3 also
	 * adds the code image. Para fields split on '!': 0 image, 1–2 position, 4 label color, 5–6
	 * label position, 7 id for the code request, 8–9 code view position, 10 its size.
	 */
	@SuppressLint("NewApi")
	private void procPara(int clickType,String pars)
	{
		VipBuyInfo info = getCurInfo();
		if(info == null)
			return;
		// Fields come from the focused entry found again through getCurInfo.
		final String[] par = info.para.split("!");
		
		if(clickType > 0 && clickType < 4)
		{
    		if(isShowBox)
			{
    			isShowBox = false;
    			if(buybg != null){
					 buybg.setVisibility(View.INVISIBLE);
	            }
	            if(buysn != null){
	            	buysn.setVisibility(View.INVISIBLE);
	            }
	            if(buybcode != null){
	            	buybcode.setVisibility(View.INVISIBLE);
	            	buybcode.clearAnimation();
	            }

			}
			else
    		{
				isShowBox = true;
    			if(buybg == null)
            	{
            		buybg = tools.addPicF_dl(this,cild, atoi(par[1]), atoi(par[2]),par[0],-1, mainLayout, 0.5, 0.5,resVer);
            	}
            	else
            	{
            		buybg.setVisibility(View.VISIBLE);
            		Bitmap bmp = imgBuffer.getBmp(par[0]);
	            	
					if(bmp == null)
					{
						// Code 3 makes cild redraw the background once the load completes.
						imgBuffer.appendBmp(par[0], par[0], this,cild,3,resVer);
						bmp = imgBuffer.getBmp(par[0]);
					}
					buybg.setImageBitmap(bmp);
					tools.changViewPos(buybg, atoi(par[1]), atoi(par[2]), 0.5, 0.5);
            	}
    			if(clickType > 2)
    			{
    				if(buybcode == null){
    					// par[10] supplies both size arguments.
    					buybcode = tools.addBankF(this, atoi(par[8]), atoi(par[9]), atoi(par[10]), atoi(par[10]),mainLayout, 0.5, 0.5);
    				}
    				buybcode.setVisibility(View.VISIBLE);
    				// The fetch runs on its own thread; the runnable 800 ms later shows the image
    				// only if decoding has finished by then, otherwise urlbmp is still null and
    				// nothing is shown until OK is pressed again.
    				getURLBitmap("http://www.appvendor.example/api.aspx?func=21&sn="+tools.sn+"&lid="+atoi(par[7]));
    				 handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             if(urlbmp != null)
                             {
                            	 buybcode.setImageBitmap(urlbmp);
                            	 
                            	 if(isShowBox){
                                     Animation alphaAnim = tools.createAlphaAni(0, 1,0,500);
                                     alphaAnim.setAnimationListener(aniListener);
                                     buybcode.startAnimation(alphaAnim);
                                 }
                             }
                         }
                     }, 800);
    			}
    			
            	if(clickType > 1)
            	{
            		if(isOpenLanbedorPay == 1){
            			if(buysn == null){
	            			// Created once; later opens just show it and move it back to its
	            			// position.
	            			buysn = tools.addLabel(this, tools.sn, atoi(par[5]), atoi(par[6]), -1, mainLayout,Color.parseColor(par[4]));
	            			buysn.getPaint().setFakeBoldText(true);
	            		}
	            		buysn.setVisibility(View.VISIBLE);
	            		tools.changViewPos(buysn, atoi(par[5]), atoi(par[6]), 0, 0);
            		}
            	}
    		}
		}
	}
	/**
	 * Linear search for the first entry whose tag equals cindex, so with duplicate tags the
	 * earliest wins; returns null without focus or without a match.
	 */
	private VipBuyInfo getCurInfo()
	{
		if(cindex > 0)
		{
			for(int i =0;i < aInfo.length;i++)
			{
				if(aInfo[i] == null)
					break;
				if(aInfo[i].tag == cindex)
					return aInfo[i];
			}
		}
		return null;
	}
	/**
	 * Draws viptime as three zero-padded digit images named numString plus the digit, spacing them
	 * by the width of digit 0 plus offset (the entry's tag); e.g. 7 becomes "007", and with 40 px
	 * digits and offset 5 they sit at x, x+45 and x+90.
	 */
	private void addNum(long viptime ,String numString,int startX,int startY, int offset)
	{
		// Nothing is drawn unless the digit-0 name resolves inside the files directory.
		if(!isInFilesDir(numString + "0"))
			return;
		String strnum = mFormatter.format("%03d",viptime).toString();
		int x = startX;
		Bitmap bmp;
		// The .png digit is tried first, then the .jpg.
		bmp = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/"+numString+"0.png");
		if(bmp == null)
			bmp = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/"+numString+"0.jpg");
		for(int i = 0;i < strnum.length();i++)
		{
			tools.addPicF(this, x, startY, "/data/data/cn.lanbedor.ih/files/"+ numString + strnum.charAt(i), -1, mainLayout,0.5,0.5);
			
			x += (bmp.getWidth()+offset);
		}
	}
	/**
	 * One parsed config line, with fields in column order; type 6 is a focusable image drawn like
	 * type 2.
	 */
	private class VipBuyInfo
	{
		int type;//1.标签 2.图标 3.非关联文本图片 4.关联文本图片 5.数字图片
		int x;
		int y;
		String resnor;
		String rescheck;
		int tag;
		int cindexl;
		int cindexr;
		int cindexu;
		int cindexd;
		int clickType;
		String para;
	}
	/**
	 * Canonicalises both paths and requires the target to lie strictly below the base plus a
	 * separator, so a name such as "a/../../x" that resolves outside gives false, as does an
	 * IOException.
	 */
	private static boolean isInFilesDir(String name)
	{
		try {
			File base = new File("/data/data/cn.lanbedor.ih/files/").getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * "" and "0" return 0 without parsing; other input is trimmed first, so " 12" gives 12, and
	 * non-numeric text throws NumberFormatException.
	 */
	public static int atoi(String str)
	{
		if(str.equals("") || str.equals("0"))
			return 0;
	  return Integer.parseInt(str.trim());
	
	}
	/**
	 * Sends a GET with pars as the query string; returns the body on status 200 and null on any
	 * other status or exception.
	 */
	public String post(String pars)
    {

		HttpGet request = new HttpGet("http://iqt.appvendor.example/index.aspx?"+ pars);

		System.out.println("par:"+ pars);
		HttpResponse response;
		String s;
		try {
			response = new DefaultHttpClient().execute(request);

			if (response.getStatusLine().getStatusCode() == 200)
			{
				s = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:"+ s);
			}
			else
			{
				s = null;
			}

		} catch (Exception e) {
			System.out.println("error occurs");
			s = null;
		}
		return s;


    }
	
	/**
	 * Returns at once; the decoded image lands in urlbmp, which is cleared first so an earlier
	 * image is not reused and stays null on failure.
	 */
	public void getURLBitmap(final String url){
		 Thread thre = new Thread()
	     {
			 public void run() {
			   try {
				
				 urlbmp = null;
				 URL myFileURL = new URL(url);
			     //打开一个远程图片Connection，建立连接
				 HttpURLConnection conn = (HttpURLConnection)myFileURL.openConnection();
			     //是否是可读内容，这里设置是
				 conn.setDoInput(true);
				 conn.connect();
			     //使用输入流获取远程图片的内容
				 InputStream is = conn.getInputStream();
			     //使用 Bitmap 的工厂方法将读入的流转获取一个 Bitmap 实例
				 urlbmp = BitmapFactory.decodeStream(is);
				 is.close();
			   } catch (Exception e) {
				 e.printStackTrace();
			   }
			 }
		 };
		 		   
		thre.start();
	}
	/**
	 * Same as post but with a full URL; the caller blocks until the body or null comes back.
	 */
	public String post2(String url)
    {

		HttpGet request = new HttpGet(url);

		System.out.println("par:"+ url);
		HttpResponse response;
		String s;
		try {
			response = new DefaultHttpClient().execute(request);

			if (response.getStatusLine().getStatusCode() == 200)
			{
				s = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:"+ s);
			}
			else
			{
				s = null;
			}

		} catch (Exception e) {
			System.out.println("error occurs");
			s = null;
		}
		return s;
    }
	
}
