/*
 * Shows a remote-control driven lesson screen: a left bar of sibling lesson sets, a scrolling grid
 * of lesson tiles, a preview photo and description, and overlays for buying and for a countdown to
 * the next lesson. onCreate reads the set id, fetches the lesson count and the number of unlocked
 * lessons in getBuyInfo, loads the left-bar id list in getlid, then builds the views 100 ms later
 * in initData. Images arrive asynchronously through the cild callback, which stores each view in a
 * field chosen by its file name. Keys go from onKeyDown to the onKeyPress methods, which move the
 * focus counters and redraw through updateCheck. The handler is stored in tools.g_tempHandler
 * before PlayActivity starts, and its messages 101 and 102 drive the auto-advance countdown.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.ih.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class CatActivity extends Activity
{
	/**
	 * 1-based grid row of the focused tile; the view scrolls one page, two rows, whenever this
	 * changes parity.
	 */
	private int rindex = 1;
	/**
	 * 1-based number of the focused lesson; tiles use their lesson number as view id, so
	 * findViewById(cindex) returns the focused tile.
	 */
	private int cindex = 1;
	/**
	 * leftCindex is where the left-bar focus sits and leftCheck is the selected set, both 1-based
	 * positions in mlids.
	 */
	private int leftCindex = 1;
	private int leftCheck = 1;
	
	/**
	 * These views are filled in by the cild callback as downloads finish, so any of them may still
	 * be null when keys arrive.
	 */
	private ImageView photo,des,checkBox, checkBox_left, foucs_left,dlgBg,buybcode,catbuybg,catbuyword;
	private ScrollView scv;
	private AbsoluteLayout mainLayout;
	private AbsoluteLayout self;
	private AbsoluteLayout leftbtnlayer,leftfoucslayer,imglayer,dlglayer;
	private Bitmap bmpLock;
	private Bitmap bmpLockCheck;
	private CzDownActivity m_dn;
	private Bitmap urlbmp;
	private TextView buysn;

	/**
	 * Id of the lesson set shown now; mlids holds the left-bar ids in display order.
	 */
	private int mlid;
	private int[] mlids;
	/**
	 * pgCount is the number of 14-tile pages (two rows of seven); lesCount is the number of tiles.
	 */
	private int pgCount;
	private int lesCount;
	/**
	 * Lessons numbered up to buyindex play; higher numbers show the lock and open the buy dialog.
	 * 3 is also the fallback when the server reply has fewer than two fields.
	 */
	private int buyindex = 3;
	private czBmpBuffer imgBuffer;
	/**
	 * Scroll offset in 720-high design units, scaled by mScreenHeight/720 at every smoothScrollTo.
	 */
	private int scrollY = 0;
	/**
	 * isShowDlg marks the three-button buy dialog as open, isShowBuy the panel with the serial
	 * label and code image, isGoNext a running countdown.
	 */
	private boolean isShowDlg = false,isGoNext = false,isShowBuy = false;
	/**
	 * dlgCheck[i] is the highlight for dialog button dlgcindex == i+1; dlgNum[i] is the digit
	 * shown when goplayCount == i+1.
	 */
	private ImageView dlgCheck[] = new ImageView[3];
	private ImageView dlgNum[] = new ImageView[3];
	private ImageView goNext;
	private int resVer = 0;
	/**
	 * Focused dialog button, 1 to 3, wrapping in both directions.
	 */
	private int dlgcindex = 3;
	/**
	 * ltype picks the catltype ini and background files; a positive isInRight from the intent
	 * starts the focus in the grid.
	 */
	private int ltype,isInRight = 0;

	/**
	 * Seconds left in the auto-advance countdown, set to 3 by message 101 and decremented by
	 * message 102.
	 */
	private int goplayCount = 0;
	private boolean isInLeftBar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	    	mainLayout = new AbsoluteLayout(this);
	    	self = new AbsoluteLayout(this);
	    	leftbtnlayer = new AbsoluteLayout(this);
	    	leftfoucslayer = new AbsoluteLayout(this);
	    	imglayer = new AbsoluteLayout(this);
	    	dlglayer = new AbsoluteLayout(this);
	    
	    setContentView(mainLayout);
	    
	    scv = new ScrollView(this);
	    scv.setVerticalScrollBarEnabled(false);
	    scv.setHorizontalScrollBarEnabled(false);
	    scv.setFocusable(false);
	    scv.addView(self);

        Intent it = getIntent();
		Bundle b = it.getExtras();
		// Bundle.getInt returns 0 when the key is absent, so a missing "right" extra keeps the
		// focus in the left bar.
		mlid = b.getInt("lid");
		isInRight = b.getInt("right");
		if(isInRight > 0)isInLeftBar = false;

		// ltype must be known before getlid and the background load, since both build file names
		// from it.
		ltype = tools.getltypeWithLid(mlid);
		
		// Runs the lesson-count request synchronously; lesCount and buyindex must be set before
		// initData lays out the grid.
		getBuyInfo();
		
		imgBuffer = new czBmpBuffer(this);
		
		// resVer is passed to every later download call.
		resVer = PPostManager.getUiVersion(9);
		
			// mlids must be filled before initData, which loops over it.
			getlid();
		
        tools.addPicF_dlnative(this,cild,0,0,"catbg_"+ltype+".jpg",-1,mainLayout,0,0,resVer);


		// The delay lets the content view attach before initData adds layers and resolves tile
		// views by id.
		handler.postDelayed(new Runnable(){
		@Override
		public void run(){ 	
			initData();
		} }, 100);
	}
	
	    /**
	     * Receives each finished download; value is the file name and type lists what to do: 1
	     * places or updates an ImageView, 2 refreshes the preview photo, 3 reloads a cached bitmap
	     * for the description or buy text after a set switch.
	     */
	    public czImgLoader cild = new czImgLoader()
	    {
			@Override
			public void onLoadSuccess(final Object obj, final String value, ArrayList<Integer> type)
			{
				tools.dm_wfile(value, "0", CatActivity.this);
				if(type != null)
				{
					for(int i = 0;i<type.size();i++)
					{
						if(type.get(i) == 1)
						{
							final czImgLoader.czImgLoaderData data = (czImgLoader.czImgLoaderData) obj;
							// A non-null ctx means a new view must be created; the else branch
							// updates a view that already exists.
							if(data.ctx != null)
							{
									// View creation must happen on the UI thread, as the loader
									// may call back from another thread.
									runOnUiThread(new Runnable(){
								@Override
								public void run()
								{        
									Log.e("EEEEEEEEEE", "down success and load:" + value);
									
									czImgLoader.czImgLoaderData data = (czImgLoader.czImgLoaderData) obj;
									
									ImageView img = tools.addPicF(data.ctx, data.bmp, data.tag, data.layoutparams, data.layer);
									// The file name decides which field receives the view; names
									// containing mlid only match the set shown now.
									if(value.equals("cat_leftbar_check.png"))
									{
										checkBox_left = img;
									}else if(value.equals("cat_leftbar_foucs.png"))
									{
										foucs_left = img;
									}else 	if(value.equals("cat_des_" + mlid+".jpg"))
									{
										des = img;
									}
									else if(value.equals("lessonimg_new_" + mlid +"_1.png"))
									{
										photo = img;
									}else if(value.equals("catgoplaybg2.png"))
									{
										goNext = img;
										// Overlay parts start hidden and are shown later by the
										// key and message handlers.
										goNext.setVisibility(View.INVISIBLE);
									}
									else if(value.equals("cat_timenum_1.png"))
									{
										dlgNum[0] = img;
										dlgNum[0].setVisibility(View.INVISIBLE);
									}
									else if(value.equals("cat_timenum_2.png"))
									{
										dlgNum[1] = img;
										dlgNum[1].setVisibility(View.INVISIBLE);
									}
									else if(value.equals("cat_timenum_3.png"))
									{
										dlgNum[2] = img;
										dlgNum[2].setVisibility(View.INVISIBLE);
									}
									else if(value.equals("catbuydlgbg.png"))
									{
										dlgBg = img;
										// If the dialog was opened before its background arrived,
										// the background stays visible.
										if(!isShowDlg)dlgBg.setVisibility(View.INVISIBLE);
									}
									else if(value.equals("catvipbtn.png"))
									{
										dlgCheck[0] = img;
										dlgCheck[0].setVisibility(View.INVISIBLE);
									}
									else if(value.equals("catbuybtn.png"))
									{
										dlgCheck[1] = img;
										dlgCheck[1].setVisibility(View.INVISIBLE);
									}
									else if(value.equals("catdlgclose.png"))
									{
										dlgCheck[2] = img;
										dlgCheck[2].setVisibility(View.INVISIBLE);
									}
									else if(value.equals("catbuybg.png"))
									{
										catbuybg = img;
										catbuybg.setVisibility(View.INVISIBLE);
									}
									else if(value.equals("catbuyword_" + mlid+".png"))
									{
										catbuyword = img;
										catbuyword.setVisibility(View.INVISIBLE);
									}
									// Only visible images fade in; the dialog background appears
									// without fading.
									if(img.getVisibility() != View.INVISIBLE)
									{
										if(img != dlgBg)img.startAnimation(tools.createAlphaAni(0.0F, 1.0F, 0, 500));
										// updateCheck skips null markers, so it is rerun once a
										// left-bar marker exists to place it.
										if(img == checkBox_left || img == foucs_left)
										{
											updateCheck();
										}
									}
								} });
							}
							else
							{
									handler.postDelayed(new Runnable(){
								@Override
								public void run()
								{
									czImgLoader.czImgLoaderData data = (czImgLoader.czImgLoaderData) obj;
									
									ImageView img = data.img;

									// Updates the existing view from data in place rather than
									// creating a new one.
									tools.compareAddPic(img,data.x,data.y,value,data.tag,data.layer,data.aX,data.aY,data.sX,data.sY);
									if(img.getVisibility() != View.INVISIBLE)
									{
										img.startAnimation(tools.createAlphaAni(0.0F, 1.0F, 0, 500));

										if(img == checkBox_left || img == foucs_left)
										{
											updateCheck();
										}
									}
								} }, 10);
							}
						}else if(type.get(i) == 2)
						{
								handler.postDelayed(new Runnable(){
							@Override
							public void run()
							{
								// A preview photo finished downloading; updateCheckPh reads it
								// from local files for the focused lesson.
								updateCheckPh();
							} }, 10);
						}else if(type.get(i) == 3)
						{
								handler.postDelayed(new Runnable(){
							@Override
							public void run()
							{
								// Reads the finished file from the app's files directory into
								// imgBuffer and swaps it into the existing view; the description
								// fades in with aniListener attached.
								if(value.equals("cat_des_" + mlid +".jpg"))
								{
									imgBuffer.appendBmp("deses"+mlid, "/data/data/cn.lanbedor.ih/files/cat_des_" + mlid);
									Bitmap bmpdes = imgBuffer.getBmp("deses"+mlid);
									if(bmpdes != null && des != null)
									{
										des.setImageBitmap(bmpdes);
										Animation a = tools.createAlphaAni(0.0F, 1.0F, 0, 500);
										a.setAnimationListener(aniListener);

										des.startAnimation(a);
									}
								}else if(value.equals("catbuyword_" + mlid +".png"))
								{
									imgBuffer.appendBmp("catbuyword_"+mlid, "/data/data/cn.lanbedor.ih/files/catbuyword_" + mlid);
									Bitmap bmpdes = imgBuffer.getBmp("catbuyword_"+mlid);
									if(bmpdes != null && catbuyword != null)
									{
										catbuyword.setImageBitmap(bmpdes);
									}
								}

							} }, 10);
						}
					}
				}
			}
			
			@Override
			public void onLoadFail(final String value, int type) {

			}
	    };
	    
	    /**
	     * When a fade ends, removes the animation from whichever of des or catbuyword owns it.
	     */
	    public Animation.AnimationListener aniListener = new Animation.AnimationListener()
		{
			@Override
		    public void onAnimationEnd(Animation animation)
			{
				if(des != null && des.getAnimation() == animation)des.clearAnimation();
				else if(catbuyword != null && catbuyword.getAnimation() == animation)catbuyword.clearAnimation();

		    }
			@Override
		    public void onAnimationRepeat(Animation animation)
			{  
		        System.out.println("onAnimationRepeat");  
		    }
			@Override
		    public void onAnimationStart(Animation animation)
			{  
		    	
		    }
		 };

	  
	private void initData()
	{
        // Lock bitmaps are loaded once and reused for every locked tile and the focused locked
        // tile.
        bmpLock =  tools.streamLoadBmp(this, R.raw.cat_live_lock);
        bmpLockCheck = tools.streamLoadBmp(this, R.raw.cat_ivecheck_lock);

    	String imgStr = "cat_des_" + mlid +".jpg";
    	tools.addPicF_dl2(this,cild,573,111,imgStr,-1,imglayer,0,0,resVer);
    	
    	// A loading placeholder sits at the same point as the preview photo requested next.
    	tools.addPicFB(this, 273, 109, R.raw.catphotoloading, -1,imglayer,0,0);
       
        
        tools.addPicF_dl2(this,cild,273,109,"lessonimg_new_" + mlid + "_1.png",-1,imglayer,0,0,resVer);

		// Finds the 1-based position of mlid in the left bar; if mlid is missing, leftCheck stays
		// 1. Entering from the grid puts the bar focus on the selected item.
		for(int i = 0;i<mlids.length;i++)
		{
			if(mlid == mlids[i])
			{
				leftCheck = i + 1;
				if(isInRight > 0)leftCindex = leftCheck;
				break;
			}
		}

		// Layers are added in order leftbtnlayer, leftfoucslayer, imglayer, scroll view, dlglayer,
		// so the dialog layer comes last.
		mainLayout.addView(leftbtnlayer);
		mainLayout.addView(leftfoucslayer);
		mainLayout.addView(this.imglayer);

		// Left-bar items are 103 apart from y 95: leftCheck 3 gives (3-1)*103+95 = 301.
		tools.addPicF_dl2(this,cild,0,(leftCheck-1) * 103 + 95, "cat_leftbar_check.png", -1001,leftbtnlayer,0,0,resVer);
		tools.addPicF_dl2(this,cild,0, (leftCindex-1) * 103 + 95, "cat_leftbar_foucs.png", -1002,leftfoucslayer,0,0,resVer);


		for(int i = 0;i<mlids.length;i++)
		{
	       	imgStr = "cat_leftbar_icon_"+mlids[i]+".png";
	        int x = 0;
	        if(mlid == mlids[i])x = 35;
			// Icons get ids i+2001, so updateCheck finds position leftCindex at leftCindex+2000;
			// the selected icon is shifted right by 35.
			tools.addPicF_dl2(this,cild,x,i * 103 + 95, imgStr, i + 2001,imglayer,0,0,resVer);
		}

			mainLayout.addView(scv);

        // Sizes the scroll view to 970x403 of the 1280x720 design, scaled to the real screen.
        scv.setLayoutParams(new AbsoluteLayout.LayoutParams(tools.mScreenWidth*970/1280,tools.mScreenHeight*403/720,268,318));
        tools.changViewPos(scv, 268, 318, 0, 0);
	
        // Whole pages of 14 tiles: 30 lessons give ceil(30/14.0) = 3.
        pgCount = (int) Math.ceil(lesCount/14D);

        // A one-pixel view at the bottom of the last page makes self tall enough to scroll to
        // every page.
        tools.addBankF(this, 0, pgCount *403 * tools.mScreenHeight / 720 - 1, tools.mScreenWidth*970/1280,1,self,0,0);

		// Tiles step 138 across and 122 down, seven per row; i = 8 gives id 9 at x 158, y 142.
		int x = 20,y=20;
		for(int i = 0;i<lesCount;i++)
		{
			int imgID_t = getResources().getIdentifier("live_"+(i+1), "raw", getPackageName());
		    ImageView v = tools.addPicFB(this, x, y, imgID_t, (i+1),self,0,0);
		    // i is 0-based, so tiles with lesson number above buyindex get the lock image.
		    if(i>=buyindex)
		    {
		    	v.setImageBitmap(bmpLock);
		    }
		    x +=  138;
		    if((i+1) % 7 == 0)
			{
		    	x = 20;
		    	y += 122;
			} 
		}

        int imgID = getResources().getIdentifier("ivecheck_"+cindex, "raw", getPackageName());
        // The focus frame has id 1000 and is centred on tile cindex.
        checkBox = tools.addPicFB(this, 0, 0, imgID, 1000,self,0,0);
        tools.changeToViewPos(checkBox, findViewById(cindex), 0.5, 0.5);

		mainLayout.addView(dlglayer);

		imgStr = "catgoplaybg2.png";
		tools.addPicF_dl2(this,cild,0,0,imgStr,-1,dlglayer,0,0,resVer);

		imgStr = "cat_timenum_1.png";
		tools.addPicF_dl2(this,cild,524,240,imgStr,-1,dlglayer,0,0,resVer);

		imgStr = "cat_timenum_2.png";
		tools.addPicF_dl2(this,cild,524,240,imgStr,-1,dlglayer,0,0,resVer);

		imgStr = "cat_timenum_3.png";
		tools.addPicF_dl2(this,cild,524,240,imgStr,-1,dlglayer,0,0,resVer);

		imgStr = "catbuydlgbg.png";
		tools.addPicF_dl2(this,cild,0,0,imgStr,-1,dlglayer,0,0,resVer);

		imgStr = "catvipbtn.png";
		tools.addPicF_dl2(this,cild,476,452,imgStr,-1,dlglayer,0.5,0.5,resVer);

		imgStr = "catbuybtn.png";
		tools.addPicF_dl2(this,cild,644,452,imgStr,-1,dlglayer,0.5,0.5,resVer);

		imgStr = "catdlgclose.png";
		tools.addPicF_dl2(this,cild,812,452,imgStr,-1,dlglayer,0.5,0.5,resVer);

		imgStr = "catbuybg.png";
		tools.addPicF_dl2(this,cild,0,0,imgStr,-1,dlglayer,0,0,resVer);

		imgStr = "catbuyword_"+mlid+".png";
		tools.addPicF_dl2(this,cild,0,0,imgStr,-1,dlglayer,0,0,resVer);

	      buysn = tools.addLabel(this,tools.sn,592,580, -1,dlglayer,Color.parseColor("#163fa2"));
	        TextPaint tp2 = buysn.getPaint();
	        tp2.setFakeBoldText(true);

		buybcode = tools.addBankF(this,640,442,150,150,dlglayer,0.5,0.5);
        
    	// The code image is fetched on a worker thread; the runnable below copies it into the view
    	// only if it arrived within 800 ms.
    	getURLBitmap("http://www.vendor.example/api.aspx?func=21&sn="+tools.sn +"&lid=" + mlid);

		handler.postDelayed(new Runnable(){
			@Override
			public void run()
			{
				if(urlbmp != null)buybcode.setImageBitmap(urlbmp);
			} }, 800);


			buysn.setVisibility(View.INVISIBLE);
			buybcode.setVisibility(View.INVISIBLE);

		// Restores focus to a lesson saved in tools.catCid; both saved values are reset to -1
		// whether or not they fit this set.
		if(tools.catCid > 0 && tools.catLid > 0)
		{
			if(tools.catCid <= lesCount)
			{
				cindex = tools.catCid;
				// cindex 16 gives row 2, row2 1, scrollY 244 and rindex ceil(16/7.0) = 3, so the
				// page holding rows 3 and 4 scrolls into view.
				int row =  (int)((cindex - 1)/7D);
				final int row2 = row / 2;

				handler.postDelayed(new Runnable()
				{
					@Override
                    public void run()
                    {
						rindex = (int)Math.ceil(cindex/7D);
	                   scrollY = row2 * 122 * 2;
	                   scv.smoothScrollTo(0, scrollY*tools.mScreenHeight/720);
			       		tools.catCid = -1;
			       		tools.catLid = -1;
                    } }, 200);
			}else
			{
			       		tools.catCid = -1;
			       		tools.catLid = -1;
			}
		}
			updateCheck();
	}
	
	/**
	 * Switches to the set at mlids[leftCheck-1]: refetches counts, rebuilds the grid with focus on
	 * lesson 1 at the top, and moves the existing left-bar views instead of recreating them.
	 */
	private void reInitData()
	{
		mlid = mlids[leftCheck - 1];
		getBuyInfo();
		
		// Removes every tile and the focus frame; both are rebuilt below with the new counts.
		self.removeAllViews();

		pgCount = (int) Math.ceil(lesCount/14D);
        rindex = 1;
        cindex = 1;
       scrollY = 0;
       scv.smoothScrollTo(0, 0);

        tools.addBankF(this, 0, pgCount *403 * tools.mScreenHeight / 720 - 1, tools.mScreenWidth*970/1280,1,self,0,0);

		int x = 20,y=20;
		for(int i = 0;i<lesCount;i++)
		{
			int imgID_t = getResources().getIdentifier("live_"+(i+1), "raw", getPackageName());
		    ImageView v = tools.addPicFB(this, x, y, imgID_t, (i+1),self,0,0);
			if(i>=buyindex)
		    {
		    	v.setImageBitmap(bmpLock);
		    }
		    x +=  138;
		    if((i+1) % 7 == 0)
			{
		    	x = 20;
		    	y += 122;
			} 
		}

	    int imgID = getResources().getIdentifier("ivecheck_"+cindex, "raw", getPackageName());
	    checkBox = tools.addPicFB(this, 0, 0, imgID, 1000,self,0,0);
			scv.smoothScrollTo(0, 0);
	    if(checkBox_left != null) tools.changViewPos(checkBox_left, 0,(leftCheck - 1) * 103 + 95, 0, 0);
	    if(foucs_left != null) tools.changViewPos(foucs_left, 0,(leftCheck - 1) * 103 + 95, 0, 0);

		for(int i = 0;i<mlids.length;i++)
		{
	        int x1 = 0;
	        if(mlid == mlids[i])x1 = 35;
			tools.changViewPos(findViewById(i + 2001),x1,i * 103 + 95, 0, 0);
		}

		if(des != null)des.clearAnimation();
		// Loading through cild with type 3 means a bitmap not yet cached is downloaded, and the
		// callback then sets it on des.
		imgBuffer.appendBmp("deses"+mlid, "cat_des_" + mlid +".jpg",this,cild,3,resVer);
		Bitmap bmpdes = imgBuffer.getBmp("deses"+mlid);
		if(bmpdes != null && des != null)des.setImageBitmap(bmpdes);

		imgBuffer.appendBmp("catbuyword_"+mlid, "catbuyword_" + mlid +".png", this, cild,3,resVer);
		bmpdes = imgBuffer.getBmp("catbuyword_"+mlid);
		if(bmpdes != null && catbuyword != null)catbuyword.setImageBitmap(bmpdes);

		// Cleared first so the previous set's code image cannot be copied in by the delayed
		// runnable.
		urlbmp = null;
		getURLBitmap("http://www.vendor.example/api.aspx?func=21&sn="+tools.sn +"&lid=" + mlid);

		handler.postDelayed(new Runnable(){
			@Override
			public void run()
			{
				if(urlbmp != null)buybcode.setImageBitmap(urlbmp);
			} }, 800);


	        updateCheck();
	        System.gc();
	}
	
	private void getBuyInfo()
	{
		// Makes up to six requests, one plus five retries, stopping at the first non-null reply.
		String returnStr = post("func=57&uuid="+tools.myuuid+"&para="+mlid);

		int count = 0;
		while(returnStr == null && count < 5){
			returnStr = post("func=57&uuid="+tools.myuuid+"&para="+mlid);
			count ++;
		}
		if(returnStr == null){
			Log.e("CatManager", "Get Para Error,file:func57");
			// Falls back to the value tools.dm_rpost returns for the same query, which
			// tools.dm_wpost stores after each reply; an empty result closes the screen after
			// three seconds.
			returnStr  = tools.dm_rpost("func=57&uuid="+tools.myuuid+"&para="+mlid,this);
			if(returnStr.equals("")){
				Toast.makeText(CatActivity.this, "检查不到网络链接，请稍后再试！", 1).show();
				handler.postDelayed(new Runnable()
				{
					@Override
	                public void run()
	                {
						finish();
						PImageLoader pi = PImageLoader.getInstance();
				 		pi.setStop(cild);
	                } }, 3000);

				return;
			}

		}

		// Example reply "30,5" gives 30 lessons with lessons 1 to 5 playable.
		tools.dm_wpost("func=57&uuid="+tools.myuuid+"&para="+mlid,returnStr,this);
		// reply is "lesson count,number of unlocked lessons"
		String[] strColumn = returnStr.split(",");
		if(strColumn.length < 2){
			lesCount = tools.getlesCountWithLid(mlid);
			buyindex = 3;
		}else{
			lesCount = atoi(strColumn[0]);
			buyindex = atoi(strColumn[1]);
		}
	}
	
	/**
	 * Fills mlids from the stored catltype ini, or from assets when none is stored, one id per
	 * line; a worker thread then refreshes the stored copy, which only later visits read.
	 */
	private void getlid()
	{
		
		String returnStr = tools.dm_rpost("catltype" + ltype+".ini", this);
		
		if(returnStr.equals("")){
			returnStr = PPostManager.getFromAssets(this,"catltype"+ltype+".ini");
		}
		
		// String.split drops trailing empty strings, so "12\n15\n" gives ids 12 and 15; atoi trims
		// a trailing carriage return.
		String[] lines = returnStr.split("\n");
		mlids = new int[lines.length];
		for(int i = 0;i<lines.length;i++)
		{
			mlids[i] = atoi(lines[i]);
		}
		
		new Thread()
		{
			@Override
			public void run()
			{
				
				String result = post2("http://data.vendor.example/inis/catltype"+ltype+".ini");

				int count = 0;
				while(result == null && count < 5){
					result = post2("http://data.vendor.example/inis/catltype"+ltype+".ini");
					count ++;
				}
				if(result == null){
					Log.e("BuyManager", "Get Para Error,file:catltype"+ltype+".ini");
				}else{
					tools.dm_wpost("catltype"+ltype+".ini", result, CatActivity.this);
				}
			}
		}.start();
	}

	private void goNextPlay()
	{
		// The first countdown tick comes two seconds after the countdown is shown.
		handler.sendEmptyMessageDelayed(102,2000);
	}
	
	private void refreshNextPlay()
	{
		// Shows only the digit matching goplayCount; a count of 0 hides all three.
		for(int i =0;i<3;i++)
		{
			if(goplayCount == i+1)
			{
				dlgNum[i].setVisibility(View.VISIBLE);
			}else
			{
				dlgNum[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted())
			{
				switch(msg.what)
				{
				// Message 3 removes m_dn, moves focus into the grid and rebuilds it for the
				// selected set; message 4 only removes m_dn.
				case 3:
					mainLayout.removeView(m_dn);
					m_dn = null;
					isInLeftBar = false;
					checkBox.setVisibility(View.VISIBLE);
					reInitData();
					break;
				case 4:
					mainLayout.removeView(m_dn);
					m_dn = null;
					break;
				case 101:
					// If the next lesson is locked and this is not the last, moving right and
					// pressing OK opens the buy dialog at once: buyindex 5, cindex 5 goes to
					// lesson 6. Otherwise a three-second countdown starts.
					if(cindex + 1 > buyindex && cindex < lesCount)
					{
						onKeyPressRight();
						onKeyPressOK();
					}else
					{
						updateCheckDlgOrder();
						isGoNext = true;
						goplayCount = 3;
						if(goNext != null)goNext.setVisibility(View.VISIBLE);
						refreshNextPlay();
						goNextPlay();
					}
					break;
				case 102:
					// Cancelling clears isGoNext, so a pending 102 message then does nothing.
					if(isGoNext)
					{
						goplayCount--;
						refreshNextPlay();
						if(goplayCount == 0)
						{
							isGoNext = false;
							if(goNext != null)goNext.setVisibility(View.INVISIBLE);
							// At zero, the last lesson only shows a toast; any other advances one
							// tile and presses OK to play it.
							if(cindex == lesCount)Toast.makeText(CatActivity.this, "已经看完该剧集啦",Toast.LENGTH_LONG).show();
							else
							{
								onKeyPressRight();
								onKeyPressOK();
							}
						}else
						{
							handler.sendEmptyMessageDelayed(102,1000);
						}
					}
					break;
				}
			}
	    }
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
			// Every key plays the click sound first.
			tools.btnPlayer.play(tools.btnvo, 1, 1, 0, 0, 1.0F);
		if(isGoNext)
		{
			// During the countdown only back, enter and centre act, and they only cancel it.
			if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER ||keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				isGoNext = false;
				goNext.setVisibility(View.INVISIBLE);
				goplayCount = 0;
				refreshNextPlay();
			}
		}else
		{
			proKeyCode1(keyCode);
			// Back closes the buy panel first, then the dialog, and only then leaves the screen
			// and stops this screen's image loads.
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				if(isShowBuy)
				{
					isShowBuy = false;
					if(catbuybg != null)catbuybg.setVisibility(View.INVISIBLE);
					if(catbuyword != null)catbuyword.setVisibility(View.INVISIBLE);
					buysn.setVisibility(View.INVISIBLE);
					buybcode.setVisibility(View.INVISIBLE);
				}else if(isShowDlg)
				{
					isShowDlg = false;
					if(dlgBg != null)dlgBg.setVisibility(View.INVISIBLE);
					if(dlgCheck[0] != null)dlgCheck[0].setVisibility(View.INVISIBLE);
					if(dlgCheck[1] != null)dlgCheck[1].setVisibility(View.INVISIBLE);
					if(dlgCheck[2] != null)dlgCheck[2].setVisibility(View.INVISIBLE);
				}else
				{
					finish();
					PImageLoader pi = PImageLoader.getInstance();
			 		pi.setStop(cild);
			 		imgBuffer.clearObjs();
			 		System.gc();
				}
			}
		}
		// Always reports the key as unhandled.
		return false; 
	}
	
	private void proKeyCode1(int keyCode)
	{
		switch(keyCode)
		{
		    case KeyEvent.KEYCODE_DPAD_CENTER://OK
		    	{
		    		onKeyPressOK();
		    		break;
		    	}
		    case KeyEvent.KEYCODE_ENTER://OK
		    	{
		    		onKeyPressOK();
		    		break;
		    	}
		    case KeyEvent.KEYCODE_DPAD_LEFT:{
		    	onKeyPressLeft();
		    	break;
		    }
		    case KeyEvent.KEYCODE_DPAD_RIGHT:{
		    	onKeyPressRight();
		    	break;
		    }
		    case KeyEvent.KEYCODE_DPAD_UP:{
		    	onKeyPressUp();
		    	break;
		    }
		    case KeyEvent.KEYCODE_DPAD_DOWN:{
		    	onKeyPressDown();
		    	break;
		    }
		}
	}

	private void updateDlgCheck()
	{
		for(int i =0;i<dlgCheck.length;i++)
		{
			// dlgcindex is 1-based, so button i is lit when i == dlgcindex-1.
			if(i == dlgcindex-1)
			{
				if(dlgCheck[i] != null)dlgCheck[i].setVisibility(View.VISIBLE);
			}else
			{
				if(dlgCheck[i] != null)dlgCheck[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Places the left-bar focus marker, hidden when it sits on the selected set, and when the grid
	 * has focus redraws the focus frame, preview photo and lock overlay for cindex. Nothing
	 * changes in the grid if cindex is outside 1 to lesCount.
	 */
	private void updateCheck()
	{
		if(foucs_left != null)
        {
	        foucs_left.clearAnimation();
        	if(leftCindex == leftCheck)
        	{
        		foucs_left.setVisibility(View.INVISIBLE);
        	}else
        	{
    			View v = findViewById(leftCindex + 2000);
    			tools.changeToViewPos(foucs_left, v, 0, 0);
        		foucs_left.setVisibility(View.VISIBLE);
        	}
        }
		
        if(!isInLeftBar)
        {
        	for(int i = 0;i<lesCount;i++)
        	{
        		if(cindex == (i + 1))
        		{
        			Bitmap check = imgBuffer.getBmp("ivecheck_"+cindex);
                	int imgId = getResources().getIdentifier("ivecheck_"+cindex, "raw", getPackageName());
                	if(check == null)imgBuffer.appendBmp("ivecheck_"+cindex, imgId);
                    check = imgBuffer.getBmp("ivecheck_"+cindex);
                    
                    Bitmap ph = imgBuffer.getBmp("photo_"+mlid + cindex);
                    String imgStr = "lessonimg_new_" + mlid +"_" + cindex + ".png";
                   
                    // An uncached photo is requested with type 2, so the callback calls
                    // updateCheckPh when it lands.
                    if(ph == null){
						    imgBuffer.appendBmp("photo_"+mlid + cindex, imgStr, this,cild,2,resVer);
                    }
                    
                    ph = imgBuffer.getBmp("photo_"+mlid + cindex);
                    if(photo != null)photo.setImageBitmap(ph);

                    checkBox.setBackgroundDrawable(new BitmapDrawable(check));
                    // Lesson numbers above buyindex get the lock overlay on the frame, matching
                    // the tile lock.
                    if(cindex>buyindex)
                    {
                    	checkBox.setImageBitmap(bmpLockCheck);
                    }else
                    {
                    	checkBox.setImageBitmap(null);
                    }
                    tools.changeToViewPos(checkBox, findViewById(i+1), 0.5, 0.5);
        			break;	
        		}
        	}
        	System.gc();
        }
	}
	
	private void updateCheckDlgOrder()
	{
		// Each bringToFront raises a view above the ones raised before it, so the serial label and
		// code image end on top.
		if(goNext != null)goNext.bringToFront();
		if(dlgBg != null)dlgBg.bringToFront();
		if(dlgNum[0] != null)dlgNum[0].bringToFront();
		if(dlgNum[1] != null)dlgNum[1].bringToFront();
		if(dlgNum[2] != null)dlgNum[2].bringToFront();
		if(dlgCheck[0] != null)dlgCheck[0].bringToFront();
		if(dlgCheck[1] != null)dlgCheck[1].bringToFront();
		if(dlgCheck[2] != null)dlgCheck[2].bringToFront();
		if(catbuybg != null)catbuybg.bringToFront();
		if(catbuyword != null)catbuyword.bringToFront();
			
		if(buysn!= null)buysn.bringToFront();
		if(buybcode!= null)buybcode.bringToFront();
	}
	
	/**
	 * Loads the focused lesson's photo from the app's files directory into imgBuffer once
	 * downloaded and shows it.
	 */
	private void updateCheckPh()
	{
		for(int i = 0;i<lesCount;i++)
		{
			if(cindex == (i + 1))
			{
			        Bitmap ph = imgBuffer.getBmp("photo_"+mlid + cindex);
			        String imgStr = "/data/data/cn.lanbedor.ih/files/lessonimg_new_" + mlid +"_" + cindex;

			        if(ph == null)imgBuffer.appendBmp("photo_"+mlid + cindex, imgStr);

			        ph = imgBuffer.getBmp("photo_"+mlid + cindex);
			        if(photo != null)photo.setImageBitmap(ph);
					break;	
			}
		}
	}
	
	private void onKeyPressOK()
	{
		// Without a network, OK only shows a toast.
		if(!tools.isNetworkConnected(CatActivity.this))
		{
			Toast.makeText(CatActivity.this, "网络链接失败，请稍后再试",Toast.LENGTH_LONG).show();
		}else
		{	
			if(isInLeftBar)//在左侧状态能点ok键
			{
				// OK in the left bar moves into the grid, rebuilding only when the focused set
				// differs from the selected one.
				if(leftCheck == leftCindex)
				{
					leftCheck = leftCindex;
					checkBox.setVisibility(View.VISIBLE);
					isInLeftBar = false;
				}else
				{
					leftCheck = leftCindex;
					isInLeftBar = false;
					checkBox.setVisibility(View.VISIBLE);
					reInitData();
				}
			}else
			{
				if(isShowBuy)
				{
					isShowBuy = false;
					if(catbuybg != null)catbuybg.setVisibility(View.INVISIBLE);
					if(catbuyword != null)catbuyword.setVisibility(View.INVISIBLE);
					buysn.setVisibility(View.INVISIBLE);
					buybcode.setVisibility(View.INVISIBLE);
					return;
				}
				if(isShowDlg)
				{
					// Button 1 opens VipBuyActivity, button 2 replaces the dialog with the buy
					// panel, button 3 closes the dialog.
					if(dlgcindex == 1)
					{
						Intent in = new Intent();
						in.setClass(CatActivity.this,VipBuyActivity.class);
						startActivity(in);
					}else if(dlgcindex == 2)
					{
						if(!isShowBuy)
						{
							isShowBuy = true;
							updateCheckDlgOrder();
							if(catbuybg != null)catbuybg.setVisibility(View.VISIBLE);
							if(catbuyword != null)catbuyword.setVisibility(View.VISIBLE);
							buysn.setVisibility(View.VISIBLE);
							buybcode.setVisibility(View.VISIBLE);

							isShowDlg = false;
							if(dlgBg != null)dlgBg.setVisibility(View.INVISIBLE);
							if(dlgCheck[0] != null)dlgCheck[0].setVisibility(View.INVISIBLE);
							if(dlgCheck[1] != null)dlgCheck[1].setVisibility(View.INVISIBLE);
							if(dlgCheck[2] != null)dlgCheck[2].setVisibility(View.INVISIBLE);
						}

					}else if(dlgcindex == 3)
					{
						if(isShowDlg)
						{
							isShowDlg = false;
							if(dlgBg != null)dlgBg.setVisibility(View.INVISIBLE);
							if(dlgCheck[0] != null)dlgCheck[0].setVisibility(View.INVISIBLE);
							if(dlgCheck[1] != null)dlgCheck[1].setVisibility(View.INVISIBLE);
							if(dlgCheck[2] != null)dlgCheck[2].setVisibility(View.INVISIBLE);
						}
					}
					return;
				}
				if(cindex <= buyindex)
				{
					// The handler is stored before PlayActivity starts, with the set id and lesson
					// number as extras.
					tools.g_tempHandler = handler;
					Intent it = new Intent();
					it.setClass(CatActivity.this, PlayActivity.class);
					it.putExtra("lid", mlid);
					it.putExtra("vid", cindex);
					startActivity(it);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else
				{
					if(!isShowDlg)
					{
						// A locked lesson opens the dialog with button 2 preselected.
						isShowDlg = true;
						dlgcindex = 2;
						updateCheckDlgOrder();
						if(dlgBg != null)dlgBg.setVisibility(View.VISIBLE);
						updateDlgCheck();
					}
				}
			}
		}
	}
	
	private void onKeyPressRight()
	{
		if(isShowDlg)
		{
			dlgcindex+=1;
			// Dialog focus wraps from 3 back to 1.
			if(dlgcindex > 3)dlgcindex = 1;
			updateDlgCheck();
		}else
		{
			if(isInLeftBar)
			{
				isInLeftBar = false;
				checkBox.setVisibility(View.VISIBLE);
			}else if(cindex < lesCount)
			{
				cindex += 1;
				// A new row starts at 8, 15, 22; entering an odd row scrolls a page, so 14 to 15
				// makes rindex 3 and adds 244.
				if((cindex - 1) % 7 == 0)
				{
					rindex++;
					if(rindex % 2 == 1)
					{
						scrollY += 122 * 2;
						scv.smoothScrollTo(0, scrollY*tools.mScreenHeight/720);
					}
				}
				updateCheck();
			}
		}
	}
	
	private void onKeyPressLeft()
	{
		if(isShowDlg)
		{
			dlgcindex-=1;
			if(dlgcindex <= 0)dlgcindex = 3;
			updateDlgCheck();
		}else
		{
			if(!isInLeftBar)
			{
				// Lesson 1 has nothing to its left, so the focus moves to the left bar.
				if(cindex <= 1)
				{
					if(cindex == 1 && !isInLeftBar)
					{
						isInLeftBar = true;
						checkBox.setVisibility(View.INVISIBLE);
					}
				}else
				{
					cindex -= 1;
					// leaving the first column moves the focus to the left bar
					if((cindex + 1) % 7 == 1 && !isInLeftBar)
					{
						cindex = cindex + 1;
						isInLeftBar = true;
						checkBox.setVisibility(View.INVISIBLE);
					}else
					{
						updateCheck(); 
					}
				}
			}
		}
	}
	
	private void onKeyPressDown()
	{
		if(!isShowDlg)
		{
			if(isInLeftBar)
			{
				// The bar focus stops at the last id; no wrap.
				if(leftCindex < mlids.length)leftCindex += 1;
				updateCheck();
			}else
			{
				// pc is the number of rows: with 30 lessons pc is 5. From 26 in row 4, down gives
				// 33, clamped to 30, and row 5 being odd scrolls a page.
				int pc = (int) Math.ceil(lesCount/7D);
				if(cindex < pc * 7 && rindex < pc)
				{
					cindex += 7;
					
					rindex++;
					if(cindex > lesCount )cindex = lesCount;
					if(rindex % 2 == 1)
					{
						scrollY += 122 * 2;
						scv.smoothScrollTo(0, scrollY*tools.mScreenHeight/720);
					}
					updateCheck();
				}
			}
		}
	}
	
	private void onKeyPressUp()
	{
		
		if(!isShowDlg)
		{
			if(isInLeftBar)
			{
				
				if(leftCindex > 1)leftCindex -= 1;
				updateCheck();
			}else
			{
				// Only rows below the first move up; going to an even row means the page just left
				// started at the odd row above, so the view scrolls back by 244.
				if(cindex > 7){

					cindex -= 7;
					rindex--;
					if(rindex % 2 == 0)
					{
						scrollY -= 122 * 2;
						scv.smoothScrollTo(0, scrollY*tools.mScreenHeight/720);
					}
					updateCheck();
				}
			}
		}
	}

    /**
     * Sets urlbmp on a worker thread; it stays null if the request or decoding fails, and readers
     * only see it after their own delay.
     */
    public void getURLBitmap(final String url)
    {
        new Thread()
        {
			@Override
        	public void run()
        	{
        		try
        		{
        			urlbmp = null;
        			URL myFileURL = new URL(url);

        			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
        			conn.setDoInput(true);
	        		conn.connect();

        			InputStream is = conn.getInputStream();

        			urlbmp = BitmapFactory.decodeStream(is);
        			is.close();
        		}catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
        }.start();
    }
    
    /**
     * Sends a GET with pars appended as the query; returns the body on HTTP 200 and null on any
     * other status or exception, which callers treat as a retry signal.
     */
    public String post(String pars)
	{
		HttpGet request = new HttpGet("http://data.vendor.example/index.aspx?"+pars);
		System.out.println("par:" + pars);
		try
		{
			HttpResponse response = new DefaultHttpClient().execute(request);

			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String szResult = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:" + szResult);
				return szResult;
			}
		}catch(Exception e)
		{
			System.out.println("error occurs");
			return null;
		}
		return null;
	}
    
    /**
     * Same as post, but pars is the whole URL.
     */
    public String post2(String pars)
	{
		HttpGet request = new HttpGet(pars);

		System.out.println("par:" + pars);

		try
		{
			HttpResponse response = new DefaultHttpClient().execute(request);

			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String szResult = EntityUtils.toString(response.getEntity());

				System.out.println("rrr:" + szResult);
				return szResult;
			}
		}catch(Exception e)
		{
			System.out.println("error occurs");
			return null;
		}
		return null;
	}
    
    public static int atoi(String key)
    {
    	// "" and "0" give 0 without parsing; other text is trimmed and parsed, so non-digits throw
    	// NumberFormatException.
    	if(key.equals("") || key.equals("0"))return 0;
    	return Integer.parseInt(key.trim());
    }
    
    @Override 
	protected void onPause()
	{
		super.onPause();
		// tools.islife is true only while this screen is between onResume and onPause.
		tools.islife = false;
	}
	
	@Override 
	protected void onResume() 
	{
		super.onResume();
		tools.islife = true;
	}
}
