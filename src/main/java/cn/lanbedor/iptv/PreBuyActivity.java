/*
 * Builds a horizontally scrolling purchase menu from a comma-separated layout file: getInfo reads
 * it from local storage (or the bundled asset) into aInfo and refreshes the stored copy from the
 * server in the background, and initData then places one image per entry plus a floating
 * highlight. Key presses move the 1-based cindex through each entry's left/right/up/down links,
 * and updateCheck moves the highlight onto the selected item. OK opens a purchase screen chosen by
 * the entry's type. The image loader callback cild and the handler re-run updateCheck or rebuild
 * the screen when downloads finish.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lanbedor.ih.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PreBuyActivity extends Activity {
	private AbsoluteLayout mainLayout;
	private AbsoluteLayout self;
	private AbsoluteLayout scvLayer;
	/**
	 * The highlight sits on its own layer, added after self inside scvLayer, so it is drawn over
	 * the item images and scrolls with them.
	 */
	private AbsoluteLayout checkLayer;//此层浮动于最上层
	private CzDownActivity m_dn;
	private czBmpBuffer imgBuffer;
	private ImageView checkBox;
	private HorizontalScrollView scv;
	
	/**
	 * 1-based index of the selected entry: aInfo is read at cindex-1 and bitmaps are keyed
	 * "check_"+cindex, so it must stay between 1 and aInfo.length.
	 */
	private int cindex =1 ;
	private int maxX=0;
	/**
	 * Pixel distance scrolled per page when a negative left/right link is followed; read from the
	 * first field of the layout file's header line.
	 */
	private int pageCount;
	private String serStr;
	private int pardR;
	private PreBuyInfo[] aInfo;
	private int serverVer=0;
	private int nativeVer=0;
	private int resVer=0;
	private boolean isDownloading=false;
	
	/**
	 * initData runs 100 ms later, posted on the handler, so the background image added here is
	 * attached first.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout=new AbsoluteLayout(this);
		self=new AbsoluteLayout(this);
		scvLayer=new AbsoluteLayout(this);
		checkLayer=new AbsoluteLayout(this);
		setContentView(mainLayout); 
		scv=new HorizontalScrollView(this);
		scv.setVerticalScrollBarEnabled(false);
		scv.setHorizontalScrollBarEnabled(false);
		scv.setFocusable(false);
		scv.addView(scvLayer);
		scvLayer.addView(self);
		scvLayer.addView(checkLayer);
		imgBuffer=new czBmpBuffer(this);
		resVer=PPostManager.getUiVersion(1);
		getInfo();
		tools.addPicF_dlnative(this, cild, 0, 0, "prebuy_background.jpg",-1, mainLayout,0,0,resVer);
		handler.postDelayed(new Runnable(){
			public void run(){
				initData();
			}
		}, 100);
	}
	/**
	 * Header line is "pageCount,pardR". Each later line holds twelve columns: x, y, normal image,
	 * check image, tag, left, right, up, down, type, para1, para2. Blank lines and lines starting
	 * with '#' or '@' are skipped.
	 */
	@SuppressLint("NewApi")
	private void getInfo()
	{
		String returnStr=tools.dm_rpost("prebuy2.5.ini",this);
		if(returnStr.equals(""))
			returnStr=PPostManager.getFromAssets(this,"prebuy2.5.ini");
		
		String[] strLines=returnStr.split("\n");
		String[] par=strLines[0].split(",");
		pageCount=atoi(par[0]);
		pardR=atoi(par[1]);
		aInfo=new PreBuyInfo[strLines.length-1];
		int count=0;
		for(int i=1;i<strLines.length;i++){
			if(!strLines[i].equals("\n")&&!strLines[i].equals("")){
				String sTemp=strLines[i].substring(0, 1);
				if(sTemp.equals("#")||sTemp.equals("@"))continue;
				String[] strColumns=strLines[i].split(",");
				aInfo[count]=new PreBuyInfo();
				aInfo[count].x=atoi(strColumns[0]);
				aInfo[count].y=atoi(strColumns[1]);
				aInfo[count].imgNormal=strColumns[2];
				aInfo[count].imgCheck=strColumns[3];
				aInfo[count].tag=atoi(strColumns[4]);
				aInfo[count].left=atoi(strColumns[5]);
				aInfo[count].right=atoi(strColumns[6]);
				aInfo[count].up=atoi(strColumns[7]);
				aInfo[count].down=atoi(strColumns[8]);
				aInfo[count].type=atoi(strColumns[9]);
				aInfo[count].para1=atoi(strColumns[10]);
				aInfo[count].para2=atoi(strColumns[11]);
				if(maxX < aInfo[count].x)maxX = aInfo[count].x;
				count++;
			}
		}
		// drop the slots left empty by skipped lines
		if(count<aInfo.length)
			aInfo=Arrays.copyOf(aInfo, count);
		
		// The downloaded copy is only stored for a later visit; the menu on screen keeps using the
		// text already parsed. post2 is tried at most six times: once, then up to five retries
		// while it returns null.
		new Thread(){
			public void run(){
				String result=post2("http://iqt.vendor.example/inis/prebuy2.5.ini");
				int count=0;
				while(result==null&&count<5){
					result=post2("http://iqt.vendor.example/inis/prebuy2.5.ini");
					count++;
				}
				if(result==null)
				{
					Log.e("PreBuyManager", "Get Para Error,file:prebuy2.5.ini");
					return;
				}
				else
					tools.dm_wpost("prebuy2.5.ini", result, PreBuyActivity.this);
			};
		}.start();
	}
	private void initData()
	{
		mainLayout.addView(scv);
		// A 1-pixel-wide, 720-tall element is added at maxX+pardR-1, the rightmost item x plus
		// pardR.
		tools.addBankF(PreBuyActivity.this, maxX+pardR-1, 0, 1, 720, self,0,0);
		String id;
		if(aInfo.length>0){
			id = aInfo[0].imgCheck+".png";
			// The highlight view starts with the first entry's check image and is given 1000 plus
			// that entry's tag.
			checkBox=tools.addPicF_dl(this, cild, aInfo[0].x, aInfo[0].y, id, 1000+aInfo[0].tag,checkLayer,0,0,resVer);
		}
		for(int i=0;i<aInfo.length;i++){
			id = aInfo[i].imgNormal+".png";
			tools.addPicF_dl2(this, cild, aInfo[i].x, aInfo[i].y, id, aInfo[i].tag,self,0,0,resVer);
		}
		// Check bitmaps are cached under "check_"+(i+1) so the key matches the 1-based cindex;
		// entries with a tag of 0 or less are not preloaded and are fetched on demand by
		// updateCheck.
		for(int i=0;i<aInfo.length;i++){
			if(aInfo[i].tag>0){
				id = aInfo[i].imgCheck+".png";
				imgBuffer.appendBmp("check_"+(i+1),id, this,cild,2,resVer);
			}
		}
		updateCheck();
	}
	
	/**
	 * Uses the cached check bitmap for cindex, or loads it if absent, and centres the highlight on
	 * the view found with id cindex. If no such view exists yet the highlight is left unchanged;
	 * the loader callback calls this again once images arrive.
	 */
	private void updateCheck()
	{
		if(aInfo.length>0){
			Bitmap check=imgBuffer.getBmp("check_"+cindex);
			if(check==null){
				String imgID=aInfo[cindex-1].imgCheck+".png";
				imgBuffer.appendBmp("check_"+cindex, imgID,this,cild,2,resVer);;
				check=imgBuffer.getBmp("check_"+cindex);
			}
			View v= findViewById(cindex);
			if(v!=null){
				checkBox.setImageBitmap(check);
				checkBox.bringToFront();
				tools.changeToViewPos(checkBox, findViewById(cindex),0.5,0.5);
			}
		}
	}
	
	/**
	 * A click sound plays on every key. Navigation is ignored while a download is running or m_dn
	 * exists, and false is returned in every case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		tools.btnPlayer.play(tools.btnvo, 1, 1, 0, 0, 1);
		if (isDownloading||m_dn!=null) {
			return false;
		}
		proKeyCode1(keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			imgBuffer.clearObjs();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
	
	private void proKeyCode1(int keyCode)
	{
		switch (keyCode)  
		{
		case KeyEvent.KEYCODE_DPAD_CENTER:
			onKeyPressOK();
			break;
		case KeyEvent.KEYCODE_ENTER:
			onKeyPressOK();
			break;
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
		}
	}
	
	private void onKeyPressOK(){
		if(!tools.isNetworkConnected(this)){
			Toast.makeText(this,"网络链接失败，请稍后再试",Toast.LENGTH_LONG).show();
		}else{
			// Types below 5 open BuyActivity, with the "para1" extra filled from the type value
			// and "para2" from para2. Type 5 opens RealActivity, type 6 opens VipBuyActivity, and
			// any other type does nothing.
			if(aInfo[cindex-1].type<5){
				Intent intent=new Intent();
				intent.setClass(this, BuyActivity.class);
				intent.putExtra("para1", aInfo[cindex-1].type);
				intent.putExtra("para2", aInfo[cindex-1].para2);
				startActivity(intent);
			}else if(aInfo[cindex-1].type==5){
				Intent intent=new Intent();
				intent.setClass(this, RealActivity.class);
				startActivity(intent);
			}else if(aInfo[cindex-1].type==6){
				Intent intent=new Intent();
				intent.setClass(this, VipBuyActivity.class);
				startActivity(intent); 
			}
		}
	}
	/**
	 * A link of 0 means no neighbour. A positive link is the target's 1-based index. A negative
	 * link also scrolls one page, e.g. right = -7 selects entry 7 and scrolls pageCount pixels to
	 * the right.
	 */
	private void onKeyPressRight(){
		if(aInfo[cindex-1].right!=0)
		{
			if(aInfo[cindex-1].right>0)
				cindex = aInfo[cindex-1].right;
			else{
				cindex = Math.abs(aInfo[cindex-1].right);
				scv.smoothScrollTo(scv.getScrollX()+pageCount, 0);
			}
			updateCheck();
		}
	}
	private void onKeyPressLeft(){
		if(aInfo[cindex-1].left!=0)
		{
			if(aInfo[cindex-1].left>0)
				cindex = aInfo[cindex-1].left;
			else
			{	
				cindex = Math.abs(aInfo[cindex-1].left);
				scv.smoothScrollTo(scv.getScrollX()-pageCount, 0);
			}
			updateCheck();
		}
	}
	/**
	 * Up and down links are used as given, with no scrolling, so they are expected to be positive
	 * 1-based indexes or 0.
	 */
	private void onKeyPressDown(){
		if(aInfo[cindex-1].down!=0)
		{
			cindex = aInfo[cindex-1].down;
			updateCheck();
		}
	}
	private void onKeyPressUp(){ 
		if(aInfo[cindex-1].up!=0)
		{
			cindex = aInfo[cindex-1].up;
			updateCheck();
		}
	}
	class PreBuyInfo{
		public int x;
		public int y;
		public String imgNormal;
		public String imgCheck;
		public int tag;
		public int left;
		public int right;
		public int up;
		public int down;
		public int type;
		public int para1;
		public int para2;
	}
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler() {
		public void handleMessage(Message msg) {
     	// Message 2 stores the server version and list and then rebuilds the screen. Message -1
     	// rebuilds only when a native version exists. Messages 3 and 4 remove the m_dn view.
     	if (Thread.currentThread().isInterrupted()) {
         return;
     	}
     	switch (msg.what) {
			case 2:
				isDownloading=false;
				mainLayout.removeAllViews();
				tools.dm_write("buyver",serverVer+"",PreBuyActivity.this);
				tools.dm_write("buylist",serStr,PreBuyActivity.this);
				getInfo();
				initData();
				break;
			case -1:
				isDownloading=false;
				mainLayout.removeAllViews();
				if(nativeVer>0){
					getInfo();
					initData();
				}
				break;
			case 3:	
				mainLayout.removeView(m_dn);
				m_dn=null;
				break;
			case 4:	
				mainLayout.removeView(m_dn);
				m_dn=null;
				break;
			}
		};
	};
	public czImgLoader cild=new czImgLoader(){
		@Override
		public void onLoadSuccess(final Object obj, final String value, ArrayList<Integer> type) 
	 { 	  
		// Records resVer against the loaded name before anything else, even when type is null.
		tools.dm_wfile(value, resVer+"", PreBuyActivity.this);
		if(type==null)return;
		for(int i=0;i<type.size();i++){
			// Type 1 places the image. With a context, a new view is created on the UI thread and
			// faded in unless it is the highlight. Without one, the existing view is updated 10 ms
			// later and faded in only when its size is known. In both cases the highlight is
			// refreshed if the image is the highlight or the selected item.
			if(type.get(i)==1){
				czImgLoaderData data=(czImgLoaderData)obj;
				if(data.ctx!=null){
					runOnUiThread(new Runnable() {
						public void run(){
							czImgLoaderData data=(czImgLoaderData)obj;
							ImageView img=tools.addPicF(data.ctx, data.bmp, data.tag, data.layoutparams,data.layer);
					        Log.e("EEEEEEEEEE", "down success and load:"+value+"  data.tag:"+data.tag);
						    if(img.getVisibility()!=View.INVISIBLE){
						    	if(img!=checkBox)
						    		img.startAnimation(tools.createAlphaAni(0f, 1f, 0, 500));
						    	if(img==checkBox||img==findViewById(cindex))
						    		updateCheck();
						    }
						}
					});
				}else
				{
					handler.postDelayed(new Runnable(){
						public void run(){
							czImgLoaderData data=(czImgLoaderData)obj;
							ImageView img=data.img;
							tools.compareAddPic(img, data.x, data.y,value, data.tag,data.layer,data.aX,data.aY,data.sX,data.sY);
					        AbsoluteLayout.LayoutParams lp=(AbsoluteLayout.LayoutParams)img.getLayoutParams();
					        if(lp.width>-1&&lp.height>-1){
								img.startAnimation(tools.createAlphaAni(0f, 1f, 0, 500));
						    }
					        if(img==checkBox||img==findViewById(cindex))
					    		updateCheck();
						}
					}, 10);
				}
			}else if(type.get(i)==2){
				// Type 2 is a bitmap cached into imgBuffer; updateCheck reruns so the highlight
				// picks it up.
				handler.postDelayed(new Runnable(){
					public void run(){
						updateCheck();
					}
				}, 10);
			}
		}
	 }
		@Override
		public void onLoadFail(final String value, int type) 
	 {
	 }
	};
	/**
	 * Returns 0 for "" or "0"; any other text is trimmed and parsed, so non-numeric text throws
	 * NumberFormatException.
	 */
	public static int atoi(String str){
		if(!str.equals("")&&!(str.equals("0")))
			return Integer.parseInt(str.trim());
		else
			return 0;
	}
	/**
	 * Returns the response body only for HTTP 200; other statuses and any exception give null,
	 * which the retry loop in getInfo relies on.
	 */
	public String post2(String pars){
		HttpGet request=new HttpGet(pars); 
		System.out.println("par:"+pars);
		String r=null;
		try{    
			HttpResponse response=new DefaultHttpClient().execute(request);        
			if(response.getStatusLine().getStatusCode()==200){
				r=EntityUtils.toString(response.getEntity());
				System.out.println("rrr:"+r);
			}else r=null;}
		catch(Exception e){
			System.out.println("error occurs");
			r=null;
		}
		return r;
	}
	/**
	 * Same as post2, but the argument is appended as the query string of a fixed index.aspx
	 * address.
	 */
	public String post(String pars){
		HttpGet request=new HttpGet("http://iqt.vendor.example/index.aspx?"+pars); 
		System.out.println("par:"+pars);
		String r=null;
		try{    
			HttpResponse response=new DefaultHttpClient().execute(request);        
			if(response.getStatusLine().getStatusCode()==200){
				r=EntityUtils.toString(response.getEntity());
				System.out.println("rrr:"+r);
			}else r=null;}
		catch(Exception e){
			System.out.println("error occurs");
			r=null;
		}
		return r;
	}
}
