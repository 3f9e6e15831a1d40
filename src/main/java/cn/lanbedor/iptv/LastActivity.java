/*
 * Shows a screen of recent lessons: a 2x2 grid of tiles (view ids 1–4) plus a separate button (id
 * 5), with a nine-piece frame that marks the focused tile. onCreate builds an absolute layout and
 * defers initData, which asks tools to load each picture through the cild callback. onLoadSuccess
 * places pictures as they arrive and reruns updateCheck so the frame can follow. D-pad keys move
 * cindex and rindex, and OK opens a category, playback or summary screen for the focused slot.
 * Work from loader callbacks and the delayed startup goes through handler on the main thread.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lanbedor.ih.R;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class LastActivity extends Activity {
	/**
	 * all1 and all2 are the two looks of button 5. updateCheck shows all1 while a tile has focus
	 * and all2 once focus reaches 5.
	 */
	private Bitmap all1;
	private Bitmap all2;
	/**
	 * cindex is the focused view id: 1 and 2 on the top row, 3 and 4 below, 5 for the button.
	 * rindex is the grid row, 1 or 2. It keeps its value while focus is on 5, so Left returns to
	 * the row focus came from.
	 */
	private int cindex = 1;
	private int rindex = 1;
	
	private AbsoluteLayout mainLayout;
	private czBmpBuffer		imgBuffer;
	private Cz9PathImg  checkBox9;
	/**
	 * The tile focused before the latest move, which updateCheck scales back to 1.
	 */
	private ImageView 	lastCheck;
	
	/**
	 * Version from PPostManager.getUiVersion(7). It is passed to every load and written with each
	 * loaded file name in onLoadSuccess.
	 */
	private int  resVer = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mainLayout   = new AbsoluteLayout(this);    // 定义框架容器
		setContentView(mainLayout);
		imgBuffer = new czBmpBuffer(this);
		
		resVer = PPostManager.getUiVersion(7);
		
		tools.addPicF_dlnative(LastActivity.this, cild, 0, 0, "last_background.jpg", -1,mainLayout, 0.0, 0.0, resVer);

		// Lets onCreate return with the background requested before initData asks for the tiles.
		// The Runnable runs on the main thread through handler.
		handler.postDelayed(new Runnable(){  
			@Override  
			public void run() {	
				initData();
			}
		},100);	
	}
	
	private void initData(){
		// Requested with type 2, so a fresh copy makes onLoadSuccess reload the field from the
		// file and rerun updateCheck.
		all1  = tools.streamLoadBmp(this,cild, "last_sumlesbtn1.png",2, resVer);
		all2  = tools.streamLoadBmp(this,cild, "last_sumlesbtn2.png",2, resVer);
		
		if(tools.isNewLast){
			tools.addPicF_dl(LastActivity.this, cild, 108, 103, "last_notseen.jpg", -1,mainLayout, 0.0, 0.0, resVer);
		}else{
			tools.addPicF_dl(LastActivity.this, cild, 108, 103, "last_watchnear.jpg", -1,mainLayout, 0.0, 0.0, this.resVer);
			tools.addPicF_dl(LastActivity.this, cild, 108, 382, "last_watchmore.jpg", -1,mainLayout, 0.0, 0.0, this.resVer);
		}
		
		// Each name comes from the same slot of tools.lastLids and tools.lastCids, e.g. lid 12 and
		// cid 3 give "lessonimg_new_12_3.png". The tag argument 1–4 becomes the view id that
		// cindex and findViewById rely on.
		tools.addPicF_dl2(LastActivity.this, cild, 154, 175, "lessonimg_new_"+tools.lastLids[0]+"_"+tools.lastCids[0]+".png", 1,mainLayout, 0.0, 0.0,this.resVer);
		tools.addPicF_dl2(LastActivity.this, cild, 493, 175, "lessonimg_new_"+tools.lastLids[1]+"_"+tools.lastCids[1]+".png", 2,mainLayout, 0.0, 0.0,this.resVer);
		tools.addPicF_dl2(LastActivity.this, cild, 154, 452, "lessonimg_new_"+tools.lastLids[2]+"_"+tools.lastCids[2]+".png", 3,mainLayout, 0.0, 0.0,this.resVer);
		tools.addPicF_dl2(LastActivity.this, cild, 493, 452, "lessonimg_new_"+tools.lastLids[3]+"_"+tools.lastCids[3]+".png", 4,mainLayout, 0.0, 0.0,this.resVer);
		
		tools.addPicF_dl(LastActivity.this, cild, 825, 135, "last_sumlesbtn1.png", 5,mainLayout, 0.0, 0.0, this.resVer);
		
		//添加选框
		String rcInfo = "0,0,49,49\n49,0,86,49\n86,0,132,49\n0,49,40,87\n49,49,86,87\n86,49,132,87\n0,87,49,134\n49,87,86,134\n86,87,132,134";
		// The frame is cut from the nine rectangles in rcInfo and sized 340 by 236, the same size
		// updateCheck uses when it moves the frame onto a tile.
		checkBox9 = tools.add9rc(this,rcInfo,100,70, 340, 236,"/data/data/cn.lanbedor.ih/files/checkboxrc",1000,mainLayout,0.0,0.0);
		

		this.updateCheck();
	}
	
	private void updateCheck(){
		if(lastCheck != null){
			lastCheck.setScaleX(1);
			lastCheck.setScaleY(1);
		}else
			checkBox9.setVisibility(View.INVISIBLE);

		// A tile whose layout params are WRAP_CONTENT in both directions gets no frame. The type 1
		// callback calls updateCheck again once the focused tile is placed.
		if( cindex < 5 ){
			View v = findViewById(cindex);
			if(v==null){
				return;
			}
			AbsoluteLayout.LayoutParams lpDes=(AbsoluteLayout.LayoutParams)v.getLayoutParams();
			if(lpDes.width == AbsoluteLayout.LayoutParams.WRAP_CONTENT && lpDes.height == AbsoluteLayout.LayoutParams.WRAP_CONTENT){
				checkBox9.setVisibility(View.INVISIBLE);
			}
			else{
				checkBox9.setVisibility(View.VISIBLE);
				checkBox9.bringToFront();
				ImageView img;
				img = (ImageView)findViewById(5);
				img.setImageBitmap(all1);
				
				img = (ImageView)findViewById(cindex);
				
				// The focused tile grows by 10 percent, and the next move shrinks it through
				// lastCheck.
				img.setScaleX(1.1f);
				img.setScaleY(1.1f);
				tools.changeToViewPosSpec(checkBox9,img, 340,236);
			}
		}else{
			checkBox9.setVisibility(View.INVISIBLE);
			ImageView img;
			img = (ImageView)findViewById(cindex);
			img.setImageBitmap(all2);
		}
	}
	
	/**
	 * While isDownloading is true or m_dn is non-null, onKeyDown plays the click sound and does
	 * nothing else.
	 */
	private boolean isDownloading = false;
	private CzDownActivity m_dn;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -1:
					isDownloading = false;
					mainLayout.removeAllViews();
					break;
				case 2:
					isDownloading = false;
					mainLayout.removeAllViews();
					tools.dm_write("lastlist", serStr, LastActivity.this);
					
					initData();
					break;
				case 3:
					mainLayout.removeView(m_dn);
					m_dn = null;
					break;
				case 4:
					mainLayout.removeView(m_dn);
					m_dn=null;
					break;
				}
			}
		}
	};
	
	private String serStr; 
	/**
	 * Callback passed to every load. The type list in onLoadSuccess decides what happens to a
	 * finished file.
	 */
	public czImgLoader cild = new czImgLoader()
	{
		@Override
		public void onLoadSuccess(Object obj,final String value, ArrayList<Integer> type) {
			// Runs before the null check, so even a load with no type list is recorded against
			// resVer.
			tools.dm_wfile(value, resVer+"", LastActivity.this);
			if(type == null)
				return;
			
			// Type 1 places a picture, and type 2 refreshes a button bitmap. UI work is posted
			// through handler after 10 ms, so it runs on the main thread.
			for (int i = 0; i < type.size(); i++) {
				if (type.get(i) == 1) {
					handler.postDelayed(new Runnable(){  
						@Override  
						public void run() {	
							ImageView img = null;
							boolean hasloaded = false;
							
							// The name is checked against all four tile names. A missing view is
							// created so compareAddPic can place it with the id and position
							// initData used. If two slots share a lesson, each matching block runs
							// and img ends as the last one.
							if(value.equals("lessonimg_new_"+tools.lastLids[0]+"_"+tools.lastCids[0]+".png")){
								View v = findViewById(1);
								if(v==null){
									v = new ImageView(LastActivity.this);
									mainLayout.addView(v);
								}
								
								img = (ImageView)v;
								tools.compareAddPic(img, 154, 175, value, 1, mainLayout, 0, 0,1,1);
								hasloaded = true;
							}
							
							if(value.equals("lessonimg_new_"+tools.lastLids[1]+"_"+tools.lastCids[1]+".png")){
								View v = findViewById(2);
								if(v==null){
									v = new ImageView(LastActivity.this);
									mainLayout.addView(v);
								}
								
								img = (ImageView)v;
								tools.compareAddPic(img,493, 175, value, 2, mainLayout, 0, 0,1,1);
								hasloaded = true;
							}
							
							if(value.equals("lessonimg_new_"+tools.lastLids[2]+"_"+tools.lastCids[2]+".png")){
								View v = findViewById(3);
								if(v==null){
									v = new ImageView(LastActivity.this);
									mainLayout.addView(v);
								}
								
								img = (ImageView)v;
								tools.compareAddPic(img, 154, 452, value, 3, mainLayout, 0, 0,1,1);
								hasloaded = true;
							}
							
							if(value.equals("lessonimg_new_"+tools.lastLids[3]+"_"+tools.lastCids[3]+".png")){
								View v = findViewById(4);
								if(v==null){
									v = new ImageView(LastActivity.this);
									mainLayout.addView(v);
								}
								
								img = (ImageView)v;
								tools.compareAddPic(img,493, 452, value, 4, mainLayout, 0, 0,1,1);
								hasloaded = true;
							}
							
							// A type 1 picture that matches no tile is placed from the
							// czImgLoaderData passed in obj.
							if(!hasloaded){
								czImgLoader.czImgLoaderData data = (czImgLoader.czImgLoaderData)obj;
								// A load begun by streamLoadBmp has no placement data; type 1 can join it while it reports.
								if(data == null) return;
								img = data.img;
								tools.compareAddPic(img, data.x, data.y, value, data.tag,data.layer, data.aX, data.aY,data.sX,data.sY);
							}
							
							img.startAnimation(tools.createAlphaAni(0, 1, 0, 500));
							
							// If the focused tile has just been placed, the frame can now be shown
							// around it.
							if(img == findViewById(cindex))
								updateCheck();
						}
					},10);
				}else if(type.get(i) == 2){
					// Reads the copy just written to the app's files directory. Other names of
					// type 2 only trigger the refresh.
					if(value.equals("last_sumlesbtn1.png")){
						all1 = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/last_sumlesbtn1.png");
					}else if(value.equals("last_sumlesbtn2.png")){
						all2 = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/last_sumlesbtn2.png");
					}
					
					
					handler.postDelayed(new Runnable(){  
						@Override  
						public void run() {	
							updateCheck();
						}
					},10);
					
				}
			}
			
		}

		@Override
		public void onLoadFail(String value, int type){

		}
	};
	
	/**
	 * Returns 0 for "" or "0", otherwise Integer.parseInt of the trimmed text, so " 42 " gives 42.
	 * Text that does not parse, including blanks, throws NumberFormatException, and null throws
	 * NullPointerException at s.equals.
	 */
	public static int atoi(String s)
	{
		if (s.equals("")||s.equals("0")){
			return 0;
		}else{
			return Integer.parseInt(s.trim());
		}
		     
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		tools.btnPlayer.play(tools.btnvo, 1, 1, 0, 0, 1);
		if(isDownloading)
			return false;
		if(m_dn!=null){
			return false;
		}
		
		proKeyCode1(keyCode);
		
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			finish();
			imgBuffer.clearObjs();
		}
		return false;
	}
	private void proKeyCode1(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			onKeyPressOK();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			onKeyPressLeft();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			onKeyPressRight();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			onKeyPressUp();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			onKeyPressDown();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Without a network connection, OK only shows a toast.
	 */
	private void onKeyPressOK(){
		if(!tools.isNetworkConnected(this)){//没有网络链接
			Toast.makeText(this, "网络链接失败，请稍后再试", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Tiles 1 and 2 set tools.catLid and catCid, then choose by ltype. Values 1–4 open
		// CatActivity with the lid. Any other value opens CatActivity2 with ltype minus 5, so 7
		// gives 2 and 0 gives -5.
		if(cindex < 3){//直接跳转到二级目录	
			int ltype = tools.getltypeWithLid(tools.lastLids[cindex-1]);
			tools.catLid = tools.lastLids[cindex-1];
			tools.catCid = tools.lastCids[cindex-1];
			if(ltype>0&&ltype<5){
				int lid = tools.lastLids[cindex-1];
				Intent intent = new Intent();
				intent.setClass(LastActivity.this, CatActivity.class);
				intent.putExtra("lid", lid);
				intent.putExtra("right",1);
				startActivity(intent);
			}else{
				int type = ltype - 5;
				Intent intent = new Intent();
				intent.setClass(LastActivity.this, CatActivity2.class);
				intent.putExtra("type", type);
				startActivity(intent);
			}
			
			
		}else if(cindex < 5){//播放
			Intent intent = new Intent();
			intent.setClass(LastActivity.this, PlayActivity.class);
			intent.putExtra("lid", tools.lastLids[cindex-1]);
			intent.putExtra("vid", tools.lastCids[cindex-1]);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			Intent intent = new Intent();
			intent.setClass(LastActivity.this, SumLesActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Right moves 1→2, 2→5 (3 begins the next row), 3→4 and 4→5. lastCheck is read before cindex
	 * changes so the old tile can shrink.
	 */
	private void onKeyPressRight(){
		if(cindex<5){
			lastCheck = (ImageView)findViewById(cindex);
			cindex++;
			if(cindex==3)
				cindex = 5;
			updateCheck();
		}
	}
	
	/**
	 * Left moves 2→1, 4→3, and from 5 back to 2 or 4 by rindex. Tile 3 is the left edge of row 2.
	 */
	private void onKeyPressLeft(){
		if(cindex>1){
			lastCheck = (ImageView)findViewById(cindex);
			if(rindex==2){
				if(cindex==3){
					return;
				}
			}
			cindex--;
			if(cindex==4&&rindex==1){
				cindex = 2;
			}
			updateCheck();
		}
	}
	
	/**
	 * Down adds 2 from the top row and increments rindex. Up reverses this from 3 or 4 only, so
	 * button 5 ignores both keys.
	 */
	private void onKeyPressDown(){
		if(cindex<3){
			lastCheck = (ImageView)findViewById(cindex);
			cindex = cindex + 2;
			rindex++;
			updateCheck();
		}
	}
	
	private void onKeyPressUp(){
		if(cindex>2&&cindex<5){
			lastCheck = (ImageView)findViewById(cindex);
			cindex = cindex - 2;
			rindex--;
			updateCheck();
		}
	}

	/**
	 * Blocking GET to the URL in pars, using a new DefaultHttpClient. Returns the body on status
	 * 200, and null on any other status or any exception.
	 */
	public String post2(String pars)//获得服务器数据
	{
		String rr = "";
		HttpGet request=new HttpGet(pars);
		System.out.println("par:" + pars);
		int StatusCode ;
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode == 200) {
				rr = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:" + rr);
			} else {
				rr = null;
			}
				
		} catch (Exception e) {
			System.out.println("error occurs");
			rr = null;
		}
		return rr;
	}
	/**
	 * Same as post2, but pars is appended as the query string of a fixed service address.
	 */
	public String post(String pars)//获得服务器数据
	{
		String rr = "";
		String path = "http://service.example/index.aspx?" + pars;
		HttpGet request=new HttpGet(path);
		System.out.println("par:" + pars);
		int StatusCode ;
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode == 200) {
				rr = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:" + rr);
			} else {
				rr = null;
			}
				
		} catch (Exception e) {
			System.out.println("error occurs");
			rr = null;
		}
		return rr;
	}
	
}
