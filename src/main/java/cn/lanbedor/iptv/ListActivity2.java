/*
 * Shows a fixed menu of seven pictures, ids 1 to 7, in two rows on a horizontal scroll view, with
 * a highlight image that follows the remote's arrow keys and an OK key that opens the chosen
 * screen. Pictures are fetched through the loader cild with the version from PPostManager; its
 * callback adds each picture once ready and refreshes mMidrects, the seven highlight bitmaps
 * indexed by cindex-1. cindex is the selected id and rindex the row, and every move ends in
 * updateCheck, which swaps and positions checkBox.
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

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class ListActivity2 extends Activity {
	private HorizontalScrollView scv;
	private AbsoluteLayout self;
	private AbsoluteLayout scvLayer;
	private AbsoluteLayout checkLayer;
	private ImageView checkBox;
	private CzDownActivity m_dn;
	private AbsoluteLayout mainLayout;
	private czBmpBuffer imgBuffer;
	private boolean isDownloading=false;
	private int resVer = 0;
	/**
	 * Slot k holds the highlight for the picture with id k+1; a slot may stay null until its file
	 * loads.
	 */
	private Bitmap mMidrects[]= new Bitmap[7];
	private int cindex =1;
	private int rindex = 1;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(Thread.currentThread().isInterrupted()){
                return;
            }
        	
        	switch(msg.what){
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
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mainLayout = new  AbsoluteLayout(this);
		self =  new  AbsoluteLayout(this);
		checkLayer =  new  AbsoluteLayout(this);
		scvLayer =  new  AbsoluteLayout(this);
		setContentView(mainLayout);
		
		scv = new HorizontalScrollView(this);
		scv.setVerticalScrollBarEnabled(false);
		scv.setHorizontalScrollBarEnabled(false);
		scv.setFocusable(false);
		scv.addView(scvLayer);
		scvLayer.addView(self);
		scvLayer.addView(checkLayer);
		imgBuffer = new czBmpBuffer(this);
		
		resVer = PPostManager.getUiVersion(6);
		tools.addPicF_dlnative(this, cild, 0, 0 , "ex_background.jpg", -1, mainLayout,0, 0,resVer);
		// initData runs 100 ms later, after the background request has been issued.
		handler.postDelayed(new Runnable(){
			public void run(){
				initData();
			}
		}, 100);
	}

	/**
	 * Tiles: id 1 at (41,126) and id 2 at (41,360); ids 3 to 5 on the top row at y 116; id 6 at
	 * (1367,126) and id 7 at (1367,360). Tag 1000 is the highlight, in its own layer so it draws
	 * over the tiles.
	 */
	private void initData(){
		
		mainLayout.addView(scv);
		tools.addPicF_dl2(this,cild, 41, 126, "ex_last1.png", 1, self,0, 0,resVer);
		
		tools.addPicF_dl2(this,cild, 1280, 720, "ex_last2.png", 1000, checkLayer,0, 0,resVer);
		//第二行
		tools.addPicF_dl2(this,cild, 41, 360, "ex_vip1.png", 2, self,0, 0,resVer);
		//第一行
		tools.addPicF_dl2(this,cild, 440, 116, "ex_chn1.png", 3, self,0, 0,resVer);
		tools.addPicF_dl2(this,cild, 745, 116, "ex_math1.png", 4, self,0, 0,resVer);
		tools.addPicF_dl2(this,cild, 1056, 116, "ex_eng1.png", 5, self,0, 0,resVer);
		tools.addPicF_dl2(this,cild, 1367, 126, "ex_song1.png", 6, self,0, 0,resVer);
		//第二行
		tools.addPicF_dl2(this,cild, 1367, 360, "ex_paid1.png", 7, self,0, 0,resVer);
		
		mMidrects[0] = tools.streamLoadBmp(this,cild, "ex_last2.png", 2,resVer);
		mMidrects[1] = tools.streamLoadBmp(this,cild, "ex_vip2.png", 2,resVer);
		mMidrects[2] = tools.streamLoadBmp(this,cild, "ex_chn2.png", 2,resVer);
		mMidrects[3] = tools.streamLoadBmp(this,cild, "ex_math2.png", 2,resVer);
		mMidrects[4] = tools.streamLoadBmp(this,cild, "ex_eng2.png", 2,resVer);
		mMidrects[5] = tools.streamLoadBmp(this,cild, "ex_song2.png", 2,resVer);
		mMidrects[6] = tools.streamLoadBmp(this,cild, "ex_paid2.png", 2,resVer);
		updateCheck();
	}
	
	/**
	 * Instance initializers run at construction, so cild exists before onCreate hands it to tools.
	 */
	public czImgLoader cild = new czImgLoader(){
		public void onLoadSuccess(final Object loadData, final String value,ArrayList<Integer> type) {
				// The version is recorded for every loaded file before the type list is checked.
				tools.dm_wfile(value, resVer+"",ListActivity2.this);
				if(type==null){
					return;
				}
				for(int i=0;i<type.size();i++)
				{
					// Type 1 adds a picture: with a context it is built on the UI thread,
					// otherwise compareAddPic runs on the handler 10 ms later. Tag 1000 becomes
					// checkBox; other pictures fade in over 500 ms; the highlight is refreshed
					// when the new picture is checkBox or the selected tile.
					if(type.get(i)==1){
						final czImgLoaderData data1=(czImgLoaderData)loadData;
						if(data1.ctx != null)
						{
							runOnUiThread(new Runnable(){
								public void run(){
									Log.e("EEEEEEEEEE", "down success and load:" + value );
									czImgLoaderData data=(czImgLoaderData)loadData;
									ImageView img = tools.addPicF( data.ctx, data.bmp,data.tag,data.layoutparams,data.layer);
									if(data.tag==1000){
										checkBox = img;
									}
									
									if(img.getVisibility()!=View.INVISIBLE){
										if(img!=checkBox){
											img.startAnimation(tools.createAlphaAni(0, 1, 0, 500));
										}
										if(img==checkBox||img==ListActivity2.this.findViewById(cindex)){
											updateCheck();
										}
									}
								}
							});
						}else{
							handler.postDelayed(new Runnable(){
								@Override
								public void run() {
									czImgLoaderData data=(czImgLoaderData)loadData;
									ImageView img = data.img;
									tools.compareAddPic(img,data.x, data.y,  value,data.tag,data.layer,
											data.aX, data.aY,data.sX, data.sY);
									if(img!=checkBox){
										img.startAnimation(tools.createAlphaAni(0, 1, 0, 500));
									}
									if(img==checkBox||img==ListActivity2.this.findViewById(cindex)){
										updateCheck();
									}
								}
								
							}, 10);
						}
					}else if(type.get(i)==2){
						// Type 2 reloads one highlight bitmap from the files directory into the
						// slot matching its file name, then redraws the highlight without a voice.
						if(value.equals("ex_last2.png")){
							mMidrects[0] = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/ex_last2.png");
						}else if(value.equals("ex_vip2.png")){
							mMidrects[1] = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/ex_vip2.png");
						}else if(value.equals("ex_chn2.png")){
							mMidrects[2] = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/ex_chn2.png");
						}else if(value.equals("ex_math2.png")){
							mMidrects[3] = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/ex_math2.png");
						}else if(value.equals("ex_eng2.png")){
							mMidrects[4] = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/ex_eng2.png");
						}else if(value.equals("ex_song2.png")){
							mMidrects[5] = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/ex_song2.png");
						}else if(value.equals("ex_paid2.png")){
							mMidrects[6] = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/ex_paid2.png");
						}
						handler.postDelayed(new Runnable(){
							@Override
							public void run() {
								updateCheck2();
							}
						}, 10);
					}
				}
				
		}
		
		public void onLoadFail(String value, int updateUiType) {
		}
	};
	
	/**
	 * Does nothing until the tag-1000 picture has loaded and set checkBox. A null slot clears the
	 * image and leaves its position unchanged.
	 */
	private void updateCheck(){
		if( cindex<=0)
		{
			return;
		}
		if(checkBox==null)
		{
			return;
		}
		
		View v = this.findViewById( cindex);
		checkBox.setImageBitmap(mMidrects[cindex-1]);
				
		if(cindex>2&&cindex<7)
		{
			if(tools.g_lastVoice!=-1){
				tools.btnPlayer.stop(tools.g_lastVoice);
				tools.g_lastVoice=-1;
			}
			// Only ids 3 to 6 speak; the previous voice is stopped first, and id 3 plays
			// g_voiceIds[5].
			tools.g_lastVoice=tools.btnPlayer.play(tools.g_voiceIds[cindex+4-2], 1, 1, 0, 0, 1);
		}
		if (mMidrects[cindex-1] != null)
		{
			tools.changeToViewPosSpec(checkBox, v,
					mMidrects[cindex-1].getWidth(),
					mMidrects[cindex-1].getHeight());
		}
	}
	
	/**
	 * Same as updateCheck but plays no voice, so a late highlight download does not repeat the
	 * sound.
	 */
	private void updateCheck2(){
		if (cindex <= 0)
		{
			return;
		}
		if (checkBox == null)
		{
			return;
		}
				
		View v = this.findViewById( cindex);
				
		checkBox.setImageBitmap(mMidrects[cindex-1]);
		if (mMidrects[cindex-1] != null)
		{
			tools.changeToViewPosSpec(checkBox, v,
					mMidrects[cindex-1].getWidth(),
					mMidrects[cindex-1].getHeight());
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		tools.btnPlayer.play(tools.btnvo, 1, 1, 0, 0, 1);
		
		if(isDownloading||m_dn!=null){
			return false;
		}
		
		proKeyCode1(keyCode);
		if(keyCode== KeyEvent.KEYCODE_BACK){
			this.finish();
			imgBuffer.clearObjs();
		}
		return false;	    
	}
	
	private void proKeyCode1(int keyCode){
		switch (keyCode){
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER: onKeyPressOK(); 				break; 
		case KeyEvent.KEYCODE_DPAD_LEFT: 	onKeyPressLeft(); 		break;
		case KeyEvent.KEYCODE_DPAD_RIGHT: 	onKeyPressRight();		break;
		case KeyEvent.KEYCODE_DPAD_UP:  		onKeyPressUp(); 			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:  	onKeyPressDown(); 		break;
		}
	}
	
	private void onKeyPressOK(){
		// Every choice needs a network connection; ids 3 to 6 all open CatActivity with a
		// different lid and right set to 1.
		if(!tools.isNetworkConnected(ListActivity2.this)){
			Toast.makeText(this, "网络链接失败，请稍后再试", Toast.LENGTH_LONG).show();
			return;
		}
		//上期知识
		if(cindex == 1){
			CzDownActivity.getLastListFl(this);
			Intent intent = new Intent();
			intent.setClass(this, LastActivity.class); 
			startActivity(intent);			
		}
		//VIP课程
		else if(cindex == 2){
			Intent intent = new Intent();
			intent.setClass(this, VipBuyActivity.class); 
			startActivity(intent);
		}
		else if(cindex == 3){
			Intent intent = new Intent();
			intent.setClass(this, CatActivity.class); 
			intent.putExtra("lid", 1);
			intent.putExtra("right", 1);			
			startActivity(intent);
		}
		else if(cindex == 4){
			Intent intent = new Intent();
			intent.setClass(this, CatActivity.class); 
			intent.putExtra("lid", 4);
			intent.putExtra("right", 1);
			startActivity(intent);
		}
		else if(cindex == 5){
			Intent intent = new Intent();
			intent.setClass(this, CatActivity.class); 
			intent.putExtra("lid", 6);
			intent.putExtra("right", 1);
			startActivity(intent);
		}
		else if(cindex == 6){
			Intent intent = new Intent();
			intent.setClass(this, CatActivity.class); 
			intent.putExtra("lid", 32);
			intent.putExtra("right", 1);
			startActivity(intent);
		}
		//已订课程
		else if(cindex == 7){
			Intent intent = new Intent();
			intent.setClass(this, PaidActivity.class); 
			startActivity(intent);
		}
	}
	
	/**
	 * Right stops at 6. On the top row 1 jumps to 3, and on the second row 5 jumps to 7; reaching
	 * 5 scrolls to 540*width/1280, which is 540 at width 1280. rindex is kept, so from 2 the move
	 * lands on 3 with rindex still 2.
	 */
	private void onKeyPressRight(){

		if(cindex<6){			
			if(cindex==1&&rindex==1){
				cindex++;
			}
			if(cindex==5&&rindex==2){
				cindex++;
			}
			cindex++;
			if(cindex==5)
			{
				scv.smoothScrollTo((540*tools.mScreenWidth)/1280, 0);
			}
			
			updateCheck();
		}else{
			return;
		}

	}
	
	private void onKeyPressLeft(){
		// Left stops at 2. 7 goes to 5, 3 on the top row goes to 1 and on the second row to 2;
		// reaching 4 scrolls back to the start.
		if(cindex>2){
			if(cindex==7||cindex==3&&rindex==1){			
				cindex--;
			}
			cindex--;
			if(cindex==4)
			{
				scv.smoothScrollTo(0, 0);
			}
			updateCheck();
		}else{
			return;
		}

	}
	
	/**
	 * Down moves to row 2, mapping 1 to 2 and 6 to 7; ids 3 to 5 keep their value since that row
	 * has no tile below them.
	 */
	private void onKeyPressDown(){
		if(rindex==1){
			rindex=2;
			if(cindex==1){
				cindex=2;
			}
			if(cindex==6){
				cindex=7;
			}
			updateCheck();
		}else{
			return;
		}
	}
	
	/**
	 * Up reverses Down: 2 becomes 1 and 7 becomes 6, and other ids stay.
	 */
	private void onKeyPressUp(){
		if(rindex==2){
			rindex=1;
			if(cindex==2){
				cindex=1;
			}
			if(cindex==7){
				cindex=6;
			}
			updateCheck();
		}else{
			return;
		}		
	}

	/**
	 * "" and "0" give 0; other text is trimmed and parsed, so non-numeric text throws
	 * NumberFormatException.
	 */
	public static int atoi(String text){
		if(text.equals("")||text.equals("0")){
			return 0;
		}else{
			return Integer.parseInt(text.trim());
		}
   	}
	
	/**
	 * Returns the response body on status 200 and null on any other status or exception.
	 */
	public String post2(String pars) {
        HttpGet request = new HttpGet(pars);
        System.out.println("par:" + pars);
        String result = null;
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(request);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                //请求和响应都成功了
                result = EntityUtils.toString(httpResponse.getEntity());
                System.out.println("rrr:" + result);
               
            } else {
                result = null;
            }
        } catch (Exception e) {
            System.out.println("error occurs");
            result = null;
        }
        return result;
    
	}	
}
