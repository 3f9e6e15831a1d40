/*
 * Shows the free-content screen. onCreate starts downloading the files listed by
 * CzDownActivity.getFreeListFl, and when the download reports code 2 the screen is built from
 * images in the app files directory. The remote moves between two rows kept in rindex: row 1 has
 * play and buy buttons chosen by cindex (1–2), and row 2 has four thumbnails chosen by cindex2
 * (1–4). Every selection change goes through updateCheck, which swaps bitmaps and moves highlight
 * views it finds by id. Keys are ignored while isDownloading is true or m_dn is set.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class FreeActivity extends Activity {
	private AbsoluteLayout mainLayout;
	
	/**
	 * Normal (1) and focused (2) bitmaps for the buy and play buttons, swapped by updateCheck.
	 */
	private Bitmap buy1,buy2;
	private Bitmap play1,play2;
	
	/**
	 * cindex picks the row-1 button (1 play, 2 buy), cindex2 picks the row-2 thumbnail (1 to 4),
	 * and rindex is the current row. Each index keeps its value while the other row is active.
	 */
	private int cindex=1,cindex2=1;
	private int rindex=1;
	
	/**
	 * Highlight views with ids 3, 4 and 5, moved together over the chosen thumbnail.
	 */
	private ImageView checkBox;
	private ImageView checkBox2;
	private ImageView checkBox3;
	
	/**
	 * Focused images for thumbnails 1 to 4, shown in checkBox according to cindex2.
	 */
	private Bitmap imgCheck1,imgCheck2,imgCheck3,imgCheck4;

	private boolean isDownloading = false;
		
	private CzDownActivity m_dn;
	private String serStr;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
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
					tools.dm_write("freelist", serStr, FreeActivity.this);
					initData();
					break;
				case 3:
					mainLayout.removeView(m_dn);
					m_dn=null;
					break;
				case 4:
					mainLayout.removeView(m_dn);
					m_dn=null;
					break;	
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new AbsoluteLayout(this);
		setContentView(mainLayout);
		
		CzDownLoadList dl = new CzDownLoadList(this);
		dl.setDownLoadMsgHandle(handler);
		dl.downFileByList(CzDownActivity.getFreeListFl(this));
		// Set right after the download starts, so keys stay ignored until the handler gets -1 or
		// 2.
		isDownloading = true;
	}
	
	private void initData(){
		buy1=tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/"+"freebuybtn1");
		buy2=tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/"+"freebuybtn2");
		play1=tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/"+"freeplaybtn1");
		play2=tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/"+"freeplaybtn2");
		
		// File names join a prefix with the lid and cid from tools.freeLids and tools.freeCids, so
		// both arrays need at least four entries.
		imgCheck1=tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/classimgcheck_"+tools.freeLids[0]+"_"+tools.freeCids[0]);
		imgCheck2=tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/classimgcheck_"+tools.freeLids[1]+"_"+tools.freeCids[1]);
		imgCheck3=tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/classimgcheck_"+tools.freeLids[2]+"_"+tools.freeCids[2]);
		imgCheck4=tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/classimgcheck_"+tools.freeLids[3]+"_"+tools.freeCids[3]);
		
		tools.addPicF(this, 0, 0, "/data/data/cn.lanbedor.ih/files/"+"background3", -1, mainLayout, 0, 0); 
		tools.addPicF(this, 0, 0, "/data/data/cn.lanbedor.ih/files/"+"freetitle", -1, mainLayout, 0, 0);
		
		tools.addPicF(this, 0, 110, "/data/data/cn.lanbedor.ih/files/"+"freebuybg", -1, mainLayout, 0, 0);
		
		// The ids 1 and 2 given here, like 4 and 5 below, are the ones setViewVisible and
		// changePic later search for; -1 marks images never looked up.
		tools.addPicF(this,  606, 298, "/data/data/cn.lanbedor.ih/files/"+"freeplaybtn1", 1, mainLayout, 0, 0);
		tools.addPicF(this,  791, 298, "/data/data/cn.lanbedor.ih/files/"+"freebuybtn1", 2, mainLayout, 0, 0);
		
		tools.addPicF(this,  210, 127, "/data/data/cn.lanbedor.ih/files/"+"classimgcheck_"+tools.freelid+"_"+tools.freecid, -1, mainLayout, 0, 0);
		
		tools.addPicF(this,  163, 374, "/data/data/cn.lanbedor.ih/files/"+"classimg_"+tools.freeLids[0]+"_"+tools.freeCids[0], -1, mainLayout, 0, 0);
		tools.addPicF(this,  403, 374, "/data/data/cn.lanbedor.ih/files/"+"classimg_"+tools.freeLids[1]+"_"+tools.freeCids[1], -1, mainLayout, 0, 0);
		tools.addPicF(this,  643, 374, "/data/data/cn.lanbedor.ih/files/"+"classimg_"+tools.freeLids[2]+"_"+tools.freeCids[2], -1, mainLayout, 0, 0);
		tools.addPicF(this,  883, 374, "/data/data/cn.lanbedor.ih/files/"+"classimg_"+tools.freeLids[3]+"_"+tools.freeCids[3], -1, mainLayout, 0, 0);
		
		tools.addPicF(this,  163, 374,"/data/data/cn.lanbedor.ih/files/"+ "lasticon3", -1, mainLayout, 0, 0);
		tools.addPicF(this,  403, 374,"/data/data/cn.lanbedor.ih/files/"+ "lasticon3", -1, mainLayout, 0, 0);
		tools.addPicF(this,  643, 374,"/data/data/cn.lanbedor.ih/files/"+ "lasticon3", -1, mainLayout, 0, 0);
		tools.addPicF(this,  883, 374,"/data/data/cn.lanbedor.ih/files/"+ "lasticon3", -1, mainLayout, 0, 0);
		
		
		// checkBox gets id 3 through setId and first shows the first thumbnail's focused image.
		checkBox =  tools.addBankF(this, 123, 351, 282, 282, mainLayout, 0,0);
		checkBox.setId(3);
		
		setViewVisible(3, View.VISIBLE);
		changePic(3,imgCheck1);
		
		checkBox2= tools.addPicF(this, 123, 351, "/data/data/cn.lanbedor.ih/files/"+ "lasticon33", 4, mainLayout, 0,0);
		checkBox3= tools.addPicF(this, 123, 351, "/data/data/cn.lanbedor.ih/files/"+ "whiterc1", 5, mainLayout, 0,0);	
		
		// Because rindex starts at 1, this hides the highlights and shows the play button focused.
		updateCheck();
	}
	
	/**
	 * In row 1 the highlights are hidden and only the chosen button shows its focused bitmap. In
	 * row 2 both buttons show normal bitmaps, and the highlights move to x = 123 + (cindex2 - 1) *
	 * 240; for example, cindex2 3 gives 603, 40 left of that thumbnail at 643.
	 */
	private void updateCheck(){
		if(rindex==1){
			setViewVisible(3, View.INVISIBLE);
			setViewVisible(4, View.INVISIBLE);
			setViewVisible(5, View.INVISIBLE);
			if(cindex==1){
				changePic(1,play2);
				changePic(2,buy1);
			}else{
				changePic(1,play1);
				changePic(2,buy2);
			}
		}else{
			changePic(1,play1);
			changePic(2,buy1);
			
			switch (cindex2) {
			case 1:
				changePic(3,imgCheck1);
				break;
			case 2:
				changePic(3,imgCheck2);
				break;
			case 3:
				changePic(3,imgCheck3);
				break;
			case 4:
				changePic(3,imgCheck4);
				break;			
			default:
				break;
			}
			
			tools.changViewPos(checkBox, 123+(cindex2-1)*240, 351, 0, 0);
			tools.changViewPos(checkBox2, 123+(cindex2-1)*240, 351, 0, 0);
			tools.changViewPos(checkBox3, 123+(cindex2-1)*240, 351, 0, 0);
			
			setViewVisible(3, View.VISIBLE);
			setViewVisible(4, View.VISIBLE);
			setViewVisible(5, View.VISIBLE);
		}
	}
	
	/**
	 * Scans only the layout's direct children and changes the first view with the id; a missing id
	 * does nothing.
	 */
	private void setViewVisible(int tag,int flag){
		for (int i = 0; i < mainLayout.getChildCount(); i++){
		   View v=mainLayout.getChildAt(i);			
		   if(v.getId()==tag){
			   v.setVisibility(flag);
			   break;
		   }		
		}
	}
	
	/**
	 * Same search as setViewVisible, but the match is cast to ImageView, so the id must belong to
	 * one.
	 */
	private void changePic(int tag,Bitmap bmp){
		for (int i = 0; i < mainLayout.getChildCount(); i++){
			   View v=mainLayout.getChildAt(i);			
			   if(v.getId()==tag){
				   ((ImageView)v).setImageBitmap(bmp);
				   break;
			   }
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// The click sound plays on every key, even keys ignored while busy, and false is always
		// returned.
		tools.btnPlayer.play(tools.btnvo, 1.0f, 1.0f, 0, 0, 1.0f);
		if (!isDownloading&&m_dn==null) {
			proKeyCode1(keyCode);
			// Back finishes only when nothing is downloading and no update view is shown.
			if (keyCode == KeyEvent.KEYCODE_BACK ) {
				finish();
			}
		}
		return false;
	}
	
	private void proKeyCode1(int keyCode) {
		switch (keyCode) {			
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				onKeyPressOK();
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				onKeyPressUp();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				onKeyPressDown();
				break;
	
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				onKeyPressRight();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				onKeyPressLeft();
				break;
			
			default:
				break;
			}			
		}
	
	private void onKeyPressOK() {
		// Without a network connection no intent is started; a toast is shown instead.
		if(!tools.isNetworkConnected(this)){
			Toast.makeText(this, "网络链接失败，请稍后再试", Toast.LENGTH_LONG).show();
		}else{
			if(rindex==1){
				if(cindex==1){
					Intent intent = new Intent();
					intent.setClass(this,  PlayActivity.class);
					intent.putExtra("lid",tools.freelid);
					intent.putExtra("vid",tools.freecid);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
				}else{
					Intent intent = new Intent();
					intent.setClass(this,  BuyActivity.class);
					intent.putExtra("para1",tools.buytype);
					intent.putExtra("para2",tools.buypara);					
					startActivity(intent);	
				}
			}else{				
				Intent intent = new Intent();
				intent.setClass(this,  PlayActivity.class);
				// cindex2 is 1-based, so thumbnail 4 plays freeLids[3] and freeCids[3].
				intent.putExtra("lid",tools.freeLids[cindex2-1]);
				intent.putExtra("vid",tools.freeCids[cindex2-1]);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
			}
		}	
	}
	/**
	 * Right wraps cindex from 2 to 1 and cindex2 from 4 to 1; left wraps the other way.
	 */
	private void onKeyPressRight(){
		if(rindex==1){
			cindex++;
			if(cindex==3) cindex=1;
		}else{
			cindex2++;
			if(cindex2==5) cindex2=1;
		}
		updateCheck();
	}
	private void onKeyPressLeft(){
		if(rindex==1){
			cindex--;
			if(cindex==0) cindex=2;
		}else{
			cindex2--;
			if(cindex2==0) cindex2=4;
		}
		updateCheck();
	}
	private void onKeyPressDown(){
		// Returns early when already in that row, so pressing down twice redraws only once.
		if(rindex==2) return;
		rindex=2;
		updateCheck();
	}
	private void onKeyPressUp(){
		if(rindex==1) return;
		rindex=1;
		updateCheck();
	}

	/**
	 * Empty and "0" return 0 without parsing; anything else is trimmed and parsed, so non-numeric
	 * text throws NumberFormatException.
	 */
	public static int atoi(String value) {
		if (value.equals("") || value.equals("0")) {
			return 0;
		} else {
			return Integer.parseInt(value.trim());
		}
	}
	
	/**
	 * Works like FlashActivity's post2 but with the client's default timeouts: it returns the body
	 * on status 200, and null otherwise or on any exception.
	 */
	public  String post2(String pars){		
		HttpGet request = new HttpGet(pars);
		System.out.println("par:"+pars);
		String result = null;
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("rrr:" + result);
			}
		} catch (Exception e) {			
			System.out.println("error occurs");
		}
		return result;
	}

}
