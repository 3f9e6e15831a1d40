/*
 * Shows a horizontally paged grid of purchasable tiles read from a layout config, and lets a
 * remote-control user move a highlight frame between them with the D-pad. OK on a paid tile opens
 * CatActivity; on an unpaid tile it opens a payment overlay with a code image fetched by the
 * tile's lid. onCreate parses paid status (getPayInfo) and layout (getInfo) first, then a posted
 * initData builds views from that parsed state. Images arrive asynchronously through the cild
 * callback, which redraws the highlight once the focused tile appears. While the overlay is open
 * (isShowBox), arrow keys are ignored.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class BuyActivity extends Activity {
	
	/**
	 * para1 selects which background and layout config file are used; para2 is the page shown
	 * first.
	 */
	private int para1;
	private int para2;
		
	private AbsoluteLayout mainLayout;
	private AbsoluteLayout self;
	private AbsoluteLayout scvLayer;
	private AbsoluteLayout checkLayer;
	
	private HorizontalScrollView scv;
	
	/**
	 * Caches overlay bitmaps under "pagebg" and "lbuyword_<lid>", so boxOut downloads each one
	 * only while its key is still empty.
	 */
	private czBmpBuffer imgBuffer;
	private Bitmap dot0;
	private Bitmap dot1;
	/**
	 * Written by the getURLBitmap thread and read on the UI thread 500 ms after the request; it
	 * stays null if the download has not finished or failed.
	 */
	private Bitmap urlbmp;
	private Cz9PathImg checkBox9;
	 
	private ImageView buybg;
	private ImageView buywords;
	private ImageView buybcode;
	private TextView  buysn;
	
	
	/**
	 * Never changed here; boxOut only checks whether it and cix are both -1.
	 */
	private int pageindex=1;
	/**
	 * 1-based index into infos of the focused tile; 0 or below disables navigation and
	 * highlighting.
	 */
	private int cindex=1;
	private Boolean isShowBox=false;
    private boolean isThStop = false;
	private int resVer=0;
	/**
	 * Scroll view rectangle in 1280x720 design units; listW is also one page's width when
	 * computing scroll offsets.
	 */
	private int listX;
	private int listY;
	private int listW;
	private int listH;
	/**
	 * Page count, which sets the scroll content width and the number of indicator dots.
	 */
	private int numScrollR;
	private ArrayList<BuyInfos> infos =new ArrayList<BuyInfos>();
	private ArrayList<PaidInfo> pdInfos =new ArrayList<PaidInfo>();
	/**
	 * strCheckBox collects the nine config lines that follow a "checkBox" header, each ending in a
	 * newline.
	 */
	private String strCheckRes;
	private String strCheckBox="";
	private int curPage = 1;
    
    /**
     * Nothing in this class assigns it, so boxOut always schedules the delayed code-image display.
     */
    private int isOpenLanbedorPay = 1;
    /**
     * cindex of the tile currently drawn at 1.05 scale; -1 means none, and updateCheck then adopts
     * the current cindex.
     */
    private int lastCheck=-1;
	
	/**
	 * While non-null, onKeyDown ignores every key; handler messages 3 and 4 remove it and set it
	 * back to null.
	 */
	private CzDownActivity m_dn;
		
	/**
	 * One tile row of the layout config: cindexL/R/U/D are 1-based neighbour indices (0 means
	 * none), neednxpg/needftpg are pages to scroll to when leaving right or left, tag is the view
	 * id, and lid keys the paid lookup and payment request.
	 */
	public class BuyInfos{
	    int x;
		int y;		
		String res_nor;
		String res_paid;
		int tag;
		int cindexL;
		int cindexR;
		int cindexU;
		int cindexD;
		int neednxpg;
		int needftpg;
		int checkBoxW;
		int checkBoxH;
		int lid;
		int jpLid;
	}
	
	/**
	 * One "lid,paid" pair from the func53 response, searched linearly by getPaid.
	 */
	public class PaidInfo{
	    int lid;
		int paid;		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		para1 = bundle.getInt("para1");	
		para2 = bundle.getInt("para2");	
					
		mainLayout = new AbsoluteLayout(this);
		self = new AbsoluteLayout(this);
		scvLayer = new AbsoluteLayout(this);
		checkLayer = new AbsoluteLayout(this);
          	
		setContentView(mainLayout);
		     
		scv = new HorizontalScrollView(this);
		scv.setVerticalScrollBarEnabled(false);
		scv.setHorizontalScrollBarEnabled(false);
		scv.setFocusable(false);
		// Tiles (self) and the focus frame (checkLayer) share the scrolled layer, so the frame
		// moves with the tiles.
		scv.addView(scvLayer);
	    scvLayer.addView(self);
	    scvLayer.addView(checkLayer);
	    	
	    imgBuffer = new czBmpBuffer(this);
	                
	    resVer=PPostManager.getUiVersion(2); 
	    
	    // Both calls finish synchronously before initData runs, because initData reads infos,
	    // pdInfos and the list geometry they fill.
	    getPayInfo();
	    getInfo();
	  
	    tools.addPicF_dlnative(this, cild, 0, 0, "buy_background"+para1+".jpg", -1, mainLayout, 0, 0,resVer);
	  	
	    handler.postDelayed(new Runnable(){ public void run(){initData();}}, 100);
	}
	
	private void initData(){
		dot0=tools.streamLoadBmp(this,cild,"dot0.png",2,resVer);
		dot1=tools.streamLoadBmp(this,cild,"dot1.png",2,resVer);
		mainLayout.addView(scv);
		
		// Size is scaled from design units to pixels, e.g. listW 1000 on a 1920-wide screen gives
		// 1500 px.
		scv.setLayoutParams(new AbsoluteLayout.LayoutParams(listW*tools.mScreenWidth/1280,listH*tools.mScreenHeight/720,listX,listY));  	
	    tools.changViewPos(scv, listX, listY,0,0);	
	    
	    curPage = para2;
	    
	    // A positive g_buyindex restores focus from a previous visit and is reset to -1, so it
	    // applies once.
	    if( tools.g_buyindex>0 )
		{
	    	cindex = tools.g_buyindex;
	    	tools.g_buyindex=-1;
	    }
	 	  
		handler.postDelayed(new Runnable(){
    		public void run(){ 
    			// Offset is one page's pixel width times (curPage-1): listW 1280 on a 1920 screen
    			// with curPage 3 gives 1920*2 = 3840.
    			scv.smoothScrollTo(listW*tools.mScreenWidth/1280*(curPage-1),0);
    		}
    		},1000);
	    
		initCheckpg();	
		
		// A 1-px view at the far right of the last page gives both layers their full scrollable
		// width, e.g. 1920*(1280*3)/1280-1 = 5759 for three pages.
		tools.addBankF(this, tools.mScreenWidth*(listW*numScrollR)/1280-1, 0, 1, 720,self, 0, 0);
		tools.addBankF(this, tools.mScreenWidth*(listW*numScrollR)/1280-1, 0, 1, 720,checkLayer, 0, 0);
		
		
		
		for(int i=0;i<infos.size();i++)
		{
			BuyInfos bi=infos.get(i);
			String strPath="";
			// Any paid value above 0 selects the paid artwork.
			if(getPaid(bi.lid)>0)
				strPath+=bi.res_paid;
			else
				strPath+=bi.res_nor;
			tools.addPicF_dl2(this, cild, bi.x, bi.y,strPath+".jpg",bi.tag,self,0,0,resVer); 
		}
		
		// The frame starts off-screen at -500,-500 until updateCheck places it over a tile.
		checkBox9=tools.add9rc(this, strCheckBox,-500,-500,300,300, "/data/data/cn.lanbedor.ih/files/"+strCheckRes, 1000, checkLayer, 0, 0);
        
		// page indicator dots, tagged 10001..10000+numScrollR
		if(numScrollR>1)
		{
			// Dots are 36 design units apart and centred: three pages give (1280-108)/2 = 586.
			int dotX=(1280-numScrollR*36)/2;
			int dotY=607;
			for(int i=0;i<numScrollR;i++)
			{
				tools.addPicF_dl(this, cild, dotX, dotY,"dot0.png",i+1+10000,mainLayout,0,0,resVer);
				dotX+=tools.mScreenWidth*36/1280;
			}
		}
		
		// Overlay views are added last so they draw over the tiles and dots; they stay blank until
		// boxOut fills them.
		buybg    = tools.addBankF(this, 0, 0, 1280, 720,mainLayout, 0, 0); 
		buywords = tools.addBankF(this, 0, 0, 1280, 720,mainLayout, 0, 0); 	
		buybcode  = tools.addBankF(this, 565, 367, 150, 150,mainLayout, 0, 0); 
		buysn = tools.addLabel(this, tools.sn, 580,581, -1, mainLayout,Color.parseColor("#163fa2")); 
		buysn.setFocusable(false); 
		buysn.getPaint().setFakeBoldText(true); 
		buysn.setVisibility(View.INVISIBLE);
	
		// If the focused tile's image has not loaded yet, this call hides the frame and cild calls
		// updateCheck again when that tile arrives.
		updateCheck();
	}
	
	@SuppressLint("NewApi")
	private void getPayInfo()
	{
		pdInfos.clear();
		// post returns null on a non-200 status or any exception, so this makes at most six
		// attempts in total.
		String returnStr = post("func=53&uuid="+tools.myuuid);  
		int errcount = 0;    						
        while(returnStr==null && errcount<5)
        {
        	returnStr = post("func=53&uuid="+tools.myuuid);
        	errcount++;
        }
        // fall back to the cached copy, then to the bundled asset
        if(returnStr==null)
        {
        	Log.e("BuyManager", "Get Para Error,file:func53");
        	
        	// An empty cached result falls through to the copy bundled in assets.
        	returnStr = tools.dm_rpost("func53",this);
        	if(returnStr.equals(""))
			{
				returnStr = PPostManager.getFromAssets(this, "func53.ini");
			}
        }	
        
        // Whatever the source, the text is written back to the cache, so a fallback copy is
        // re-saved as well.
        tools.dm_wpost("func53", returnStr,this);
       
		// Blank lines and lines starting with '#' or '@' are skipped; every other line needs at
		// least two comma-separated columns, lid then paid.
		String[] strLines = returnStr.split("\n");				
		for (int i = 0; i < strLines.length; i++) 
		{
			if(strLines[i].equals("\n") || strLines[i].equals("") )
				continue;
			
			String sTemp = strLines[i].substring(0, 1);
			if( sTemp.equals("#") || sTemp.equals("@") )
				continue;
		
			String[] strColumns = strLines[i].split(",");	
			
			PaidInfo pi=new PaidInfo();
		
			pi.lid=atoi(strColumns[0]);
			
			pi.paid=atoi(strColumns[1]);  
				
			pdInfos.add(pi);
			
		 }
	}
	
	private void getInfo(){
		// The cached copy wins over the asset; the download started below only updates the cache
		// for the next launch.
		String returnStr = tools.dm_rpost("BuyActivitynew"+para1+".ini",this);
		if(returnStr.equals(""))
		{
			returnStr = PPostManager.getFromAssets(this, "BuyActivitynew"+para1+".ini");
		}
		String[] strLines = returnStr.split("\n");				
		for (int i = 0; i < strLines.length; i++) 
		{
			if(strLines[i].equals("\n") || strLines[i].equals("") )
				continue;
			
			String sTemp = strLines[i].substring(0, 1);
			if( sTemp.equals("#") || sTemp.equals("@") )
				continue;
		
			
			String[] strColumns = strLines[i].split(",");	
			// Header columns: 1 is the tile count, 2-5 are listX, listY, listW and listH, and 7 is
			// the page count; column 6 is not read. The next count lines are taken as tile rows
			// without the comment filter.
			if(strColumns[0].equals("item")) {
				
			int count = atoi(strColumns[1]);
			listX = atoi(strColumns[2]);
			listY = atoi(strColumns[3]);
			listW = atoi(strColumns[4]);
			listH = atoi(strColumns[5]);
			numScrollR = atoi(strColumns[7]);
	
			i++;
			
			// Tile row columns: 1-2 are the position, 3-4 the normal and paid image names, 5 the
			// tag, 6-9 the left/right/up/down neighbours, 10 needftpg, 11 neednxpg, 12-13 the
			// frame size, 14 lid and 15 jpLid; column 0 is not read.
			for(int j = 0;j < count;j++) {
				strColumns=strLines[i].split(",");
				
				
				BuyInfos bi=new BuyInfos();
								
				bi.x=atoi(strColumns[1]);
				bi.y=atoi(strColumns[2]);
				bi.res_nor=strColumns[3];
				bi.res_paid=strColumns[4];
				bi.tag=atoi(strColumns[5]);
				bi.cindexL=atoi(strColumns[6]);
				bi.cindexR=atoi(strColumns[7]);
				bi.cindexU=atoi(strColumns[8]);
				bi.cindexD=atoi(strColumns[9]);
				bi.neednxpg=atoi(strColumns[11]);
				bi.needftpg=atoi(strColumns[10]);
				bi.checkBoxW=atoi(strColumns[12]);
				bi.checkBoxH=atoi(strColumns[13]);
				bi.lid=atoi(strColumns[14]);
				bi.jpLid=atoi(strColumns[15]);
			
			
				infos.add(bi);
				
				i++;
			}
			
			}
			else if(strColumns[0].equals("checkBox")){
				// Column 1 names the frame's image file, loaded from the app's files directory in
				// initData.
				strCheckRes = strColumns[1];
				i++;
				for(int j=0;j<9;j++)
				{
					strCheckBox+=strLines[i];
					strCheckBox+="\n";
					i++;
				}
			}
			
		}
    	final String url="http://config.example/inis/BuyActivitynew"+para1+".ini";
    	
    	// refresh the cached layout file for the next launch
    	new Thread(){
    		// Runs off the UI thread and only writes the cache, so the screen keeps the layout
    		// already parsed.
    		public void run(){
    			String r = post2(url);
    			int errcount = 0;
    			while(r==null && errcount<5)      
    			{
    				r = post2(url);
    				errcount++;
    			}
    			if(r==null)   
    			{
    				Log.e("BuyManager", "Get Para Error,file:BuyActivitynew"+para1+".ini");
    			}
    			else
    			{
    				tools.dm_wpost("BuyActivitynew"+para1+".ini",r,BuyActivity.this);
    			}
    		}
    	}.start();
	
	}
	
	/**
	 * Shows a long toast, then after 5 s finishes the activity and stops the loader for cild.
	 */
	public void AlertNoLink(){
		Toast.makeText(this, "检查不到网络链接，请稍后再试！", Toast.LENGTH_LONG).show();
		handler.postDelayed(new Runnable(){ 
			public void run(){
				finish();
				
				PImageLoader pi=PImageLoader.getInstance();
				pi.setStop(cild);
				
			}
		}, 5000);
	}

	
	/**
	 * Receives finished downloads: value is the file name, and each type entry selects tile
	 * placement (1), dot bitmaps (2) or overlay images (3). Every file also gets resVer written
	 * next to it through dm_wfile.
	 */
	public czImgLoader cild=new czImgLoader(){

		@Override
		public void onLoadSuccess(final Object obj, final String value,
				ArrayList<Integer> type) {
	        
			tools.dm_wfile(value, ""+BuyActivity.this.resVer,BuyActivity.this);
			
			if(type!=null)
			for(int i=0;i<type.size();i++)
			{
				if(type.get(i)==1 && obj != null)
				{	  
					czImgLoaderData data = (czImgLoaderData)obj;
					// With a context, the tile is added on the UI thread; otherwise the
					// main-thread handler places it in the existing ImageView after 10 ms. Either
					// way it fades in over 500 ms.
					if(data.ctx!=null) {   
					BuyActivity.this.runOnUiThread(new Runnable() {
	          			public void run() {
	          				czImgLoaderData data = (czImgLoaderData)obj;
	          				ImageView img = tools.addPicF(data.ctx, data.bmp, data.tag, data.layoutparams, data.layer);
	          				Animation a = tools.createAlphaAni(0.0f, 1.0f, 0, 500);
	          				a.setAnimationListener(aniListener);
	          				img.startAnimation(a);
	          				
	          				BuyInfos bi=infos.get(cindex-1);
	          				View v = findViewById(bi.tag);
	          				// Only the focused tile's arrival triggers a redraw, because
	          				// updateCheck needs findViewById to find it.
	          				if(img == v)
	          					updateCheck();
	          			} 
              }); }
					else {
					
				  handler.postDelayed(new Runnable(){
			    		public void run(){          	   
				          	czImgLoaderData data = (czImgLoaderData)obj;    
				          	ImageView img =  data.img;
		    				tools.compareAddPic(img, data.x, data.y, value, data.tag, data.layer, data.aX, data.aY, data.sX, data.sY);
		    				Animation a = tools.createAlphaAni(0.0f, 1.0f, 0, 500);
		    				a.setAnimationListener(aniListener);
		    				img.startAnimation(a);
		    				
		    				BuyInfos bi=infos.get(cindex-1);
		          			View v = BuyActivity.this.findViewById(bi.tag);
		          			if(img == v)
		          				updateCheck();
			    		}
			    		},10); 
						
					}
				}
				else if( type.get(i)==2 )
				{
					// The new dot bitmap only shows at the next updateCheck call.
					if( value.equals("dot0.png") ) 
						dot0=tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/dot0.png");
					else if( value.equals("dot1.png") ) 
						dot1=tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/dot1.png");
				}
				else if( type.get(i)==3 )
				{
					handler.postDelayed(new Runnable(){
			    		public void run(){   					
			          			
								BuyInfos bi=infos.get(cindex-1);
			          		 
				          		// Names are matched against the currently focused lid, so wording
				          		// for a tile the user has since left is not applied. The view is
				          		// filled only when the buffer was empty, and the fade runs only
				          		// while the overlay is open.
				          		if( value.equals("catbuybg.png") )
				          		{
				          			Bitmap bg=imgBuffer.getBmp("pagebg");
				          			
				          			if(bg==null)
				          			{
				          				String id="/data/data/cn.lanbedor.ih/files/catbuybg";
				          			    imgBuffer.appendBmp("pagebg", id);			          			   
				          			    bg=imgBuffer.getBmp("pagebg");				          			    	
					          			buybg.setImageBitmap(bg); 
				          			}		
				          			
				          			if(isShowBox)
				          			{
				          			    Animation a = tools.createAlphaAni(0.0f, 1.0f, 0, 500);
			    					    a.setAnimationListener(aniListener);
			    					    buybg.startAnimation(a);
					          			
				          			    a = tools.createAlphaAni(0.0f, 1.0f, 0, 500);
				    					a.setAnimationListener(aniListener);
				    					buysn.startAnimation(a);
				          			}
				          		}
				          		else if( value.equals("catbuyword_"+bi.lid+".png") )
				          		{
				          			Bitmap bg=imgBuffer.getBmp("lbuyword_"+bi.lid);
				          			
				          			if(bg==null)
				          			{
				          				String id="/data/data/cn.lanbedor.ih/files/catbuyword_"+bi.lid;
				          			    imgBuffer.appendBmp("lbuyword_"+bi.lid, id);		  	          			   
				          			    bg=imgBuffer.getBmp("lbuyword_"+bi.lid);
				          			    buywords.setImageBitmap(bg);
				          			  	        			
				          			}
				          			
				          			if(isShowBox)
				          			{
				          			    Animation a = tools.createAlphaAni(0.0f, 1.0f, 0, 500);
			    					    a.setAnimationListener(aniListener);
			    					    buywords.startAnimation(a);
					          			
				          			    a = tools.createAlphaAni(0.0f, 1.0f, 0, 500);
				    					a.setAnimationListener(aniListener);
				    					buysn.startAnimation(a);
				          			}
				          		}
				          	
				          	}
				          		},10);
					
			
				}
		 }				
		}				
			@Override
			public void onLoadFail(String value, int type) {
				// Failures are ignored; the affected view simply never appears.
				return;
			}};
		
			@SuppressLint("HandlerLeak")
			private Handler handler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					
					if(!Thread.currentThread().isInterrupted())
					{ 	switch(msg.what){
						case 3:
							mainLayout.removeView(m_dn);
							m_dn=null;
							break;
						case 4:
							mainLayout.removeView(m_dn);
							m_dn=null;
							break;
						}
					}
				}
			};
			
			private void updateCheck()
			{  
				// The dot for curPage gets dot1 and the rest get dot0; dot views use ids 10001 to
				// 10000+numScrollR.
				if(numScrollR>1)
				{
					for(int i=0;i<numScrollR;i++)
					{
						ImageView v = (ImageView)findViewById(i+1+10000);
						if(v!=null)
						{
							if(curPage == i+1) {
								changePic(v, dot1);
							}
							else {
								changePic(v, dot0);
							}
							
						}
					}
				}
				
				if(cindex>0)
				{
					BuyInfos bi=infos.get(cindex-1);
					View v=findViewById(bi.tag);
					// On the first call lastCheck becomes cindex, so bi2 is the same tile. If
					// either view is missing, the frame is hidden and lastCheck reset, so the next
					// call starts over.
					if(lastCheck!=cindex)
					{
						if(lastCheck==-1)
							lastCheck=cindex;
						
						BuyInfos bi2=infos.get(lastCheck-1);
						View v2=findViewById(bi2.tag);
						if( v==null || v2==null )
						{
							lastCheck=-1;
							checkBox9.setVisibility(View.INVISIBLE);
							return;
						}
						v2.setScaleX(1f);
						v2.setScaleY(1f);
						
						v.setScaleX(1.05f);
						v.setScaleY(1.05f);
						v.bringToFront();
						
						lastCheck=cindex;
					}
							
		    		// The frame takes the tile's configured size and is placed relative to that
		    		// tile, then scaled 1.05 to match the enlarged tile.
		    		checkBox9.setSize(bi.checkBoxW, bi.checkBoxH);
		    		tools.changeToViewPosSpec(checkBox9, v, bi.checkBoxW, bi.checkBoxH);  						   
			        checkBox9.invalidate();
			        checkBox9.setScaleX(1.05f);
			        checkBox9.setScaleY(1.05f);
			        checkBox9.bringToFront();
			        checkBox9.setVisibility(View.VISIBLE);
				}
			}
			
			/**
			 * Clears a finished fade on whichever overlay view owns it; tile fades match none of
			 * the branches and are left as they are.
			 */
			public Animation.AnimationListener aniListener = new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						if(buybg!=null && buybg.getAnimation()==animation)
						{
							buybg.clearAnimation();
						}
						else if(buybcode!=null &&buybcode.getAnimation()==animation)
						{
							buybcode.clearAnimation();
						}
						else if(buywords!=null &&buywords.getAnimation()==animation)
						{
							buywords.clearAnimation();
						}
						else if(buysn!=null &&buysn.getAnimation()==animation)
						{
							buysn.clearAnimation();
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
     * Resizes the view to the bitmap's design size scaled to the screen while keeping its
     * position: a 24x24 dot on 1920x1080 becomes 36x36.
     */
    private void changePic(ImageView v,Bitmap bmp)
    {
    	if(v==null || bmp==null ) 
    		return ;
    	v.setImageBitmap(bmp);
    	
    	int		w	= tools.mScreenWidth * bmp.getWidth() / 1280;
		int		h	= tools.mScreenHeight * bmp.getHeight() / 720;
		AbsoluteLayout.LayoutParams	lpPre = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
		AbsoluteLayout.LayoutParams	lp = new AbsoluteLayout.LayoutParams(w,h,lpPre.x,lpPre.y);
	    v.setLayoutParams(lp);  	
    }
    
    /**
     * pg and cix both -1 hide the overlay; any other pair opens it for infos[cindex-1], since the
     * arguments are not read further.
     */
    private void boxOut(final int pg,final int cix)
    {
    	buybcode.clearAnimation();
	    buywords.clearAnimation();
	    buysn.clearAnimation();
	    
    	if(pg == -1 && cix == -1) {
    		buybg.setVisibility(View.INVISIBLE);
    		buywords.setVisibility(View.INVISIBLE);
    		buybcode.setVisibility(View.INVISIBLE);
    		buysn.setVisibility(View.INVISIBLE);
    	}
    	else {


    		BuyInfos bi=infos.get(cindex-1);
    		if(!tools.isNetworkConnected(this))
    		{
    			Toast.makeText(this, "网络链接失败,无法完成支付", Toast.LENGTH_LONG).show();
    			return;
    		}
    		Bitmap bg=imgBuffer.getBmp("pagebg");
    		Bitmap words=imgBuffer.getBmp("lbuyword_"+bi.lid);
    	
    		// appendBmp with cild and type 3 starts a download; getBmp may still return null, and
    		// cild's type-3 branch fills the view when the file arrives.
    		if(bg==null)
    		{
    			String id="catbuybg.png";
    			imgBuffer.appendBmp("pagebg",id,this,cild,3,resVer);
    			bg=imgBuffer.getBmp("pagebg");;
    		}

    		if(words==null)
    		{
    			String id="catbuyword_"+bi.lid+".png";
			
    			imgBuffer.appendBmp("lbuyword_"+bi.lid,id,this,cild,3,resVer);
    			words=imgBuffer.getBmp("lbuyword_"+bi.lid);
    		}



    		// The code image is requested by device sn and the tile's lid, on a background thread.
    		String url="http://www.pay.example/api.aspx?func=21&sn="+tools.sn+"&lid="+bi.lid;
    		getURLBitmap(url);

    		buybg.setVisibility(View.VISIBLE);
    		buywords.setVisibility(View.VISIBLE);
    		buybcode.setVisibility(View.VISIBLE);
    		buysn.setVisibility(View.VISIBLE);

    		buybg.setImageBitmap(bg);    
    		buywords.setImageBitmap(words);

    		if(isOpenLanbedorPay==1)
    		{
    			// show the payment code once the background download has had time to finish
    			handler.postDelayed(new Runnable(){
    				public void run(){
    					// Uses whatever urlbmp holds at this moment, which is null if the download
    					// is still running.
    					buybcode.setImageBitmap(urlbmp);			

    					
    					if(isShowBox)
    					{
    					    Animation a = tools.createAlphaAni(0.0f, 1.0f, 0, 500);
						    a.setAnimationListener(aniListener);
						    buybcode.startAnimation(a);
    					}
    				}
    			},500);
    		}
    	}
    	
    }
		
    
    /**
     * GETs the config endpoint with pars as the query and returns the body on status 200, or null
     * on any other status or exception.
     */
    public String post(String pars)
	{
			String result=null;
			String url = "http://config.example/index.aspx?"+pars;  		    				
			HttpGet request = new HttpGet(url); 
			System.out.println("par:"+pars);
	       
			try
			{  
				HttpResponse response = new DefaultHttpClient().execute(request);
				if (response.getStatusLine().getStatusCode() == 200) 
				{
					result = EntityUtils.toString(response.getEntity()); 
					System.out.println("rrr:"+result);
				}
			}
			catch(Exception e)
			{
				System.out.println("error occurs");  
			}
	    
		   return result;
	}
       
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Every key plays the click sound, even while m_dn is set and the key is otherwise
		// ignored.
		tools.btnPlayer.play(tools.btnvo, 1, 1, 0, 0, 1);
		if(m_dn==null)
		{
			proKeyCode1(keyCode);
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Back first closes an open overlay; only a second back clears the bitmap buffer,
				// stops the loader for cild and finishes.
				if(isShowBox)
				{
					isShowBox = false;
					boxOut(-1, -1);
					return false;
				}

				imgBuffer.clearObjs();
				PImageLoader	pi = PImageLoader.getInstance();
				pi.setStop(cild);
				finish();			
			}
		}
		return false;
	}		
    
    private void proKeyCode1(final int keyCode)
    {
    	switch(keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_UP:
				onKeyPressUp();
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				onKeyPressDown();
				break;
				
			case KeyEvent.KEYCODE_DPAD_LEFT:   
				onKeyPressLeft();
				break;
				
			case KeyEvent.KEYCODE_DPAD_RIGHT: 
				onKeyPressRight();
				break;
				
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				onKeyPressOK();		
				break;
		}
    }
    
    private void initCheckpg()
    {
      	// Page 1 needs no scroll, so only later pages get one, 200 ms after layout.
      	if(curPage>1)
      	{
      		handler.postDelayed(new Runnable(){
        		public void run(){   			
      				int sx=listW*tools.mScreenWidth/1280*(curPage-1);
      				scv.smoothScrollTo(sx,0);
        		}
        		},200);
      	}	
    }
	
    private void onKeyPressOK()
	{  	
    	if(isShowBox)
		{
    		isShowBox = false;
			boxOut(-1, -1);
		}
		else
		{
			// Only paid == 1 opens the item, passing jpLid; an unpaid tile with a negative lid
			// does nothing.
			if( getPaid( infos.get(cindex-1).lid ) == 1 )
			{
				int theLid = infos.get(cindex-1).jpLid;
				Intent intent = new Intent();
				intent.setClass(BuyActivity.this,CatActivity.class);
				intent.putExtra("lid", theLid);
				intent.putExtra("right", 1);
				startActivity(intent);
			}
			else if( infos.get(cindex-1).lid>=0 )
			{
				// isShowBox is set before boxOut runs, so a failed network check still leaves it
				// true until OK or back clears it.
				isShowBox = true;
			    boxOut(pageindex, cindex);
			}
		}
	}

	private void onKeyPressRight()
	{
		if(!isShowBox)
		{	
			if(cindex>0)
		    {
				BuyInfos bi=infos.get(cindex-1);
				if(bi.cindexR>0)
				{
					cindex=bi.cindexR;
					// The page change comes from the tile being left: neednxpg 2 with listW 1280
					// on a 1280 screen scrolls to x = 1280.
					if(bi.neednxpg>0)
		    		{
						curPage = bi.neednxpg;
		    			int sx=listW*tools.mScreenWidth/1280*(bi.neednxpg-1);
		    			scv.smoothScrollTo(sx,0);
		    		}
					updateCheck();	
				}
		    }
		}
	}
	
	private void onKeyPressLeft()
	{
		if( !isShowBox )
		{	
			if(cindex>0)
		    {
				BuyInfos bi=infos.get(cindex-1);
				if(bi.cindexL>0)
				{
					cindex=bi.cindexL;
					// Uses needftpg the same way as onKeyPressRight uses neednxpg.
					if(bi.needftpg>0)
		    		{
						curPage = bi.needftpg;
		    			int sx=listW*tools.mScreenWidth/1280*(bi.needftpg-1);
		    			scv.smoothScrollTo(sx,0);
		    		}
					updateCheck();	
				}
		    }
		}
	}
	
	private void onKeyPressDown()
	{
		if( !isShowBox )
		{
			if(cindex>0)
            {
				BuyInfos bi=infos.get(cindex-1);
				// Up and down only move focus; they never change page.
				if(bi.cindexD>0)
				{
					cindex=bi.cindexD;
					updateCheck();
				}
            }
		}
	}
	
	private void onKeyPressUp()
	{
		if( !isShowBox )
		{
			if(cindex>0)
            {
				BuyInfos bi=infos.get(cindex-1);
				if(bi.cindexU>0)
				{
					cindex=bi.cindexU;
					updateCheck();
				}	
            }
		}
	}
	
	/**
	 * Returns the paid value of the first matching lid, or 0 for an unknown lid.
	 */
	private int getPaid(int lid)
	{
		for(int i=0; i<pdInfos.size(); i++)
		{
			PaidInfo	info = pdInfos.get(i);
			if(info.lid == lid )
				return info.paid;
		}
		return 0;
	}
		
	@Override
	protected void onResume() 
	{
		super.onResume();
		tools.islife=true;
		// isThStop pairs onStop with onResume so the loader for cild is suspended and resumed once
		// each.
		if( isThStop )
		{
			isThStop = false;
			PImageLoader	pi = PImageLoader.getInstance();
			pi.setResume(cild);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		tools.islife=true; 
		if( !isThStop )
		{
			isThStop = true;
			PImageLoader	pi = PImageLoader.getInstance();
			pi.setSuspend(cild);
		}
	}
		
	/**
	 * Same as post, but pars is the complete URL.
	 */
	public String post2(String pars)
	{
		String result = null;
		HttpGet request = new HttpGet(pars); 
		System.out.println("par:" + pars);
		try 
		{ 
			HttpResponse response = new DefaultHttpClient().execute(request); 
			if (response.getStatusLine().getStatusCode() == 200)  
			{ 
				result = EntityUtils.toString(response.getEntity()); 
				System.out.println("rrr:" + result);
			} 
		}
		catch (Exception e)
		{ 
			System.out.println("error occurs");
			result = null;
		}
		return result;
    }
	
	public static int atoi(String str)
	{
		// "" and "0" return 0 without parsing; other text is trimmed and parsed, so non-numeric
		// text throws NumberFormatException.
		if(str.equals("") || str.equals("0"))
			return 0;
		return Integer.parseInt( str.trim() );
	}
	
	public void getURLBitmap(final String url)
	{		
		new Thread(){
				public void run(){        
				          try {  
				            // urlbmp is cleared before connecting, so a failed or undecodable
				            // download leaves it null rather than holding the previous code.
				            urlbmp=null;
				            URL myFileURL;  
				            myFileURL = new URL(url);                 
				            HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();        
				            conn.setDoInput(true);  
				            conn.connect();  
				                InputStream is =conn.getInputStream();  
				                urlbmp= BitmapFactory.decodeStream(is); 
				                is.close();  
				      } catch (Exception e) {  
				            e.printStackTrace();     
				       }             
				      }                         
	  }.start();
	}
	
}
