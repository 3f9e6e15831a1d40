/*
 * Shows a grid of posters for the paid items this device has and opens the chosen one in
 * CatActivity. onCreate first parses the lid table in getlids, then matches the server's
 * paid-state list against it in getPayInfo to fill liveLids, and 100 ms later initData lays the
 * posters out. Focus is a 1-based index cindex into liveLids. The arrow handlers move it and
 * scroll the strip when two rows overflow the screen, and updateCheck enlarges the poster whose id
 * equals cindex. Images arrive asynchronously through cild, which re-applies the highlight once
 * the focused poster exists.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class PaidActivity extends Activity{
	
	private AbsoluteLayout mainLayout;
	private AbsoluteLayout self;
	private AbsoluteLayout checkLayer;
	private AbsoluteLayout svcLayer;
	private HorizontalScrollView scv;
	/**
	 * Layout threshold: at 26/2 = 13 posters or more the grid becomes two scrolling rows, and 26/4
	 * = 6 is the row length of the fixed grid.
	 */
	private int classCounts = 26;
	/**
	 * lid from each valid config line, in file order; slots past the number of valid lines stay 0.
	 */
	private int[] alid;
	/**
	 * Second column of the same line; it is parsed by atoi and sent as the lid extra when a poster
	 * is opened.
	 */
	private String[] paras;
	private int payCounts;
	/**
	 * Half of payCounts rounded up, which is the length of the first row in two-row mode; 15
	 * entries give 8.
	 */
	private int hpayCounts;
	/**
	 * 1-based focus, which also matches the tag given to the focused poster.
	 */
	private int cindex = 1;
	/**
	 * Id that currently carries the enlarged scale; -1 means no highlight has been applied yet.
	 */
	private int lastCheck = -1;
	private int resVer = 0;
	private ImageView checkBox;
	/**
	 * Indices into alid and paras, in the order the server listed the paid items.
	 */
	private ArrayList<Integer> liveLids = new ArrayList<Integer>();
	/**
	 * While non-null, all key handling is skipped; handler clears it on messages 3 and 4.
	 */
	private CzDownActivity m_dn;
	private czBmpBuffer imgBuffer;
	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);
    	mainLayout = new AbsoluteLayout(this);
    	self = new AbsoluteLayout(this);
    	svcLayer = new AbsoluteLayout(this);
    	checkLayer = new AbsoluteLayout(this);
    	setContentView(mainLayout);
    	scv = new HorizontalScrollView(this);
    	scv.setVerticalScrollBarEnabled(false);
		scv.setHorizontalScrollBarEnabled(false);
		scv.setFocusable(false);		
		scv.addView(svcLayer);
		svcLayer.addView(self);	
		svcLayer.addView(checkLayer);
		resVer = PPostManager.getUiVersion(10);
		//添加背景版
		imgBuffer = new czBmpBuffer(this);
		tools.addPicF_dlnative(this, cild, 0, 0, "paid_background.jpg", -1, mainLayout, 0, 0,resVer);
		// getPayInfo matches against alid, so the table must be parsed first.
		getlids();
		getPayInfo();
		handler.postDelayed(new Runnable()
        { 
            public void run() 
            {  
               initData();
            }     
        },100);
    }
	
	private void initData(){
		mainLayout.addView(scv);
		// Example with 8 entries in the fixed grid: posters 1 to 6 sit at x 86, 263, … 971 on y
		// 133, then 7 and 8 wrap to x 86 and 263 on y 409.
		int x = 86;
		int y = 133;
		tools.addPicF_dl(this,cild,x,y,"allles_none.jpg",-1,self, 0, 0,resVer);
		for(int i = 0; i < payCounts; i++){
			String imgID = "sumles_" + alid[liveLids.get(i)] + ".png";
			// Poster i gets tag i+1, so the tags run 1..payCounts, the same range as cindex.
			tools.addPicF_dl2(this,cild,x,y,imgID,i+1,self, 0, 0,resVer);
			x = x + 177;	
			// Under 13 entries, rows wrap every 6 posters; otherwise the first row holds
			// hpayCounts and the rest go on the second.
			if(payCounts < (classCounts / 2)){
				if(((i + 1)%(classCounts/4)) == 0){
					x = 86;
					y = y + 276;
				}
			}
			else{
				if(((i + 1)%hpayCounts) == 0){
					x = 86;
					y = y + 276;
				}
			}
		}
		if(payCounts >= (classCounts / 2)){
			// In two-row mode a 1×720 view is placed past the last column at 86 + hpayCounts*202 +
			// 20; with 8 columns that is x 1722.
			tools.addBankF(this, 86 + hpayCounts * 202 + 20, 0, 1, 720, self, 0, 0);
		}
		if(payCounts < 13){
			// Fewer than 13 posters fit on one screen, so self is fixed at 1280×720.
			self.setLayoutParams(tools.getRightLayoutParams(this, 0, 0, 1280, 720));
		}
		
		updateCheck();   
	}
    
	private void updateCheck(){
		// Nothing changes while focus is unchanged; otherwise the previous poster is scaled back
		// to 1.0 and the new one to 1.2.
		if(lastCheck != cindex){
			// On the first call both lookups hit the same view, so only the new poster gets
			// scaled.
			if(lastCheck == -1){
				lastCheck = cindex;
			}
			View v = findViewById(cindex);
			View v2 = findViewById(lastCheck);
			// If either poster has no view yet, the highlight is dropped and lastCheck reset, so a
			// later call from cild applies it again.
			if(v == null || v2 == null){
				lastCheck = -1;
				return;
			}
			
			v2.setScaleX(1.0f);
			v2.setScaleY(1.0f);
			
			v.setScaleX(1.2f);
			v.setScaleY(1.2f);
							
			// Keeps the enlarged poster drawn over its neighbours.
			v.bringToFront();
			self.invalidate();
				
			lastCheck = cindex;
		} 	       	
	}	
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(m_dn == null){
			proKeyCode1(keyCode); 
			if(keyCode == KeyEvent.KEYCODE_BACK) {	
				finish();
				// Back also clears the image buffer as the screen closes.
				imgBuffer.clearObjs();
			}
		}
			// Returning false leaves every key unconsumed.
			return false;	
		}
	
	private void proKeyCode1(int keyCode){
		// With no paid entries liveLids is empty, and OK would index past it.
		if(payCounts <= 0 || liveLids.size() <= 0){
			return;
		}
	    switch (keyCode) {
	      case KeyEvent.KEYCODE_DPAD_CENTER:    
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
	    
	    //海报动画回调
	    public czImgLoader cild = new czImgLoader() {
	    	public void onLoadSuccess(Object obj, final String value, ArrayList<Integer> type) {
	    		// Every successful load is passed to tools.dm_wfile together with resVer before
	    		// any view is touched.
	    		tools.dm_wfile(value, resVer + "", PaidActivity.this);
	    		if(type != null){
	    			for(int i = 0; i < type.size(); i++){
	    				// Type 1 carries a bitmap: with a context, a new ImageView is added on the
	    				// UI thread; otherwise the existing data.img is refilled 10 ms later. Both
	    				// fade in over 500 ms.
	    				if(type.get(i) == 1){
	    					 final Object obj2 = obj;
	    					 final czImgLoaderData data1 = (czImgLoader.czImgLoaderData)obj2;
	    					if(data1.ctx != null){
	    						
	    						
	    						runOnUiThread(new Runnable() {
	    		                    public void run() {
	    		                    	Log.e("EEEEEEEEEE","down success and load:" + value);
	    		                    	czImgLoaderData data = (czImgLoaderData)obj2;
	    		                    	ImageView img = tools.addPicF(data.ctx,data.bmp,data.tag,data.layoutparams,data.layer);
	    		                    	if (img.getVisibility() != View.INVISIBLE) {
										img.startAnimation(tools.createAlphaAni(0, 1,
												0, 500));
										// Re-running updateCheck here applies the highlight that
										// was skipped while the focused poster had no view.
										if (img == checkBox) {
											updateCheck();
										} else if (img == findViewById(cindex)) {
											updateCheck();
										}
									}
	    		                    }
	    		                });		
	    					} else {
								handler.postDelayed(new Runnable() {
									public void run() {
										czImgLoaderData data = (czImgLoaderData) obj2;
										ImageView img = data.img;
										tools.compareAddPic(img, data.x, data.y,
												value, data.tag, data.layer,
												data.aX, data.aY, data.sX,
												data.sY);		
										img.startAnimation(tools.createAlphaAni(0, 1,
												0, 500));
										if (img == checkBox) {
											updateCheck();
										}
									}
								}, 10);
							} 
	    				} else if(type.get(i) == 2){
	    					// Type 2 only re-applies focus, 10 ms later.
	    					handler.postDelayed(new Runnable()
	    			        { 
	    			            public void run() 
	    			            {  
	    			            	updateCheck();
	    			            }     
	    			        },10);   
	    				}	    				
	    				}
	    	}			
		}
		public void onLoadFail(String value, int type) {
		}
	};
	
	private void getlids(){
		// The stored copy comes first; an empty result falls back to the packaged asset.
		String returnStr =  tools.dm_rpost("paidlids2.5.ini",PaidActivity.this);
		if(returnStr.equals("")){			
			returnStr = PPostManager.getFromAssets(this,"paidlids2.5.ini");
		}
		String[] strLines = returnStr.split("\n");
		// Arrays are sized by line count, but only the first count slots are filled.
		alid = new int[strLines.length];
		paras = new String[strLines.length];
		int count = 0;
		for(int i = 0; i < strLines.length; i++){
			if(strLines[i].equals("\n") || strLines[i].equals("")){
				continue;
			}
			else{
				String[] column = strLines[i].split(",");
				if(column.length < 2){
					continue;
				}
				int lidValue;
				try{
					lidValue = atoi(column[0]);
					// The second column is parsed only to reject lines where it is not numeric.
					atoi(column[1]);
				}catch(NumberFormatException e){
					continue;
				}
				alid[count] = lidValue;
				paras[count] = column[1];
				count++;
			}
		}
		
	   // Fetches the table in the background, up to 6 tries, and stores it for the next visit; the
	   // current screen keeps the table already parsed.
	   new Thread(){
		   @Override
		public void run() {
				String result = post2("http://api.service.example/inis/paidlids2.5.ini");
				int count = 0;
				while(result == null && count < 5){
					result = post2("http://api.service.example/inis/paidlids2.5.ini");
					count++;
				}		
				if(result == null){
					Log.e("PaidManager", "Get Para Error,file:" + "paidlids2.5.ini");
				}else{
					tools.dm_wpost("paidlids2.5.ini", result, PaidActivity.this);
				}			
			}
	   }.start();
	}
	
	@SuppressLint("NewApi")
	private void getPayInfo(){
		// Up to 6 tries, then the stored copy, then the asset; whichever text wins is written back
		// as the stored copy.
		String returnStr =  post("func=53" + "&uuid=" + tools.myuuid);
		int count = 0;
		while(returnStr == null && count < 5){
			returnStr = post("func=53" + "&uuid=" + tools.myuuid);
			count++;
		}
		if(returnStr == null){
			Log.e("PaidManager", "Get Para Error,file:" + "func53");
			returnStr =  tools.dm_rpost("func53",PaidActivity.this);
			if(returnStr.equals("")){
				returnStr = PPostManager.getFromAssets(this, "func53" + ".ini");
			}
		}
		tools.dm_wpost("func53", returnStr, PaidActivity.this);
		String[] strLines = returnStr.split("\n");
		for(int i = 0; i < strLines.length; i++){
			if(strLines[i].equals("\n") || strLines[i].equals("")){
				continue;
			}			
			String sTemp = strLines[i].substring(0, 1);
			// Lines starting with # or @ are skipped.
			if(sTemp.equals("#") || sTemp.equals("@")){
				continue;
			}
			String[] strColumns = strLines[i].split(",");
			if(strColumns.length < 2){
				continue;
			}
			int value;
			int state;
			try{
				value = atoi(strColumns[0]);
				state = atoi(strColumns[1]);
			}catch(NumberFormatException e){
				continue;
			}
			for(int j = 0; j < alid.length; j++){
				if(alid[j] == value &&
						state == 1){
					// A value above 1000 is skipped when index j-31 is already listed, and the
					// search then continues with later j; a match without that clash is added
					// once, and the search stops.
					if(!(value > 1000 && liveLids.contains(j - 31))){
						liveLids.add(j);
						break;
					}			
				}
			}
		}  		
		payCounts = liveLids.size();
		hpayCounts = (int)Math.ceil(payCounts / 2.0); 		
	}
	
	@SuppressLint("NewApi")
	private void onKeyPressOK(){	
		// cindex is 1-based: with cindex 3, liveLids.get(2) gives the alid row whose second column
		// becomes the lid.
		int lid = atoi(paras[liveLids.get(cindex - 1)]); 
	    Intent intent = new Intent();
        intent.setClass(PaidActivity.this, CatActivity.class);
        intent.putExtra("lid", lid);
        intent.putExtra("right", 1);
        startActivity(intent);
	}
	
	private void onKeyPressRight() {
		if(cindex < payCounts){
			cindex++;			
			if(payCounts >= (classCounts / 2)){
				// Two-row example with 16 entries (hpayCounts 8): reaching 7 scrolls to 1148,
				// reaching 9, the start of row two, scrolls back to 0, and reaching 15 (15-8 = 7)
				// scrolls to 1148 again.
				if(cindex <= (classCounts / 2) && cindex % 7 == 0){
					scv.smoothScrollTo(1148, 0);
				}
				else if(cindex > (classCounts / 2) && (cindex - hpayCounts) % 7 == 0){
					scv.smoothScrollTo(1148, 0);
				}
				else if(cindex == (hpayCounts + 1)){
					scv.smoothScrollTo(0, 0);
				}
			}			
			updateCheck();
		}				
	}
	
	private void onKeyPressLeft() {
		if(cindex > 1){
			cindex--;
			if(payCounts >= (classCounts / 2)){
				// Stepping back from the start of row two to the end of row one scrolls right;
				// stepping onto column 6 of either row scrolls back to 0.
				if(cindex == hpayCounts){
					scv.smoothScrollTo(1148, 0);
				}
				else if(cindex <= (classCounts / 2)){
					if(cindex % 7 == 6){
						scv.smoothScrollTo(0, 0);
					}
				}
				else{
					if((cindex - hpayCounts) % 7 == 6){
						scv.smoothScrollTo(0, 0);
					}
				}
			}			
			updateCheck();
		}		
	}
	
	private void onKeyPressDown() {
		// The row length is 6 in the fixed grid and hpayCounts in two-row mode, whichever is
		// larger.
		int half = 6;
		if(hpayCounts > 6){
			half = hpayCounts;
		}
		if(cindex < half){
			cindex =  cindex + half;
			// Example: 8 entries, half 6, cindex 3 gives 9, clamped to 8.
			if(cindex > payCounts){
				cindex = payCounts;
			}
			updateCheck();
		}
		
	}
	
	private void onKeyPressUp() {
		int half = 6;
		if(hpayCounts > 6){
			half = hpayCounts;
		}
		if(cindex > half){
			cindex =  cindex - half;
			updateCheck();
		}
		
	}

	//字符串转数字
	public static int atoi(String str) {
		int result = 0;
		// Empty and "0" return 0 at once; other text is trimmed and parsed, throwing
		// NumberFormatException if it is not a number, which callers catch to skip the line.
		if(str.equals("") || str.equals("0")){
			return 0;
		}else{
			result = Integer.parseInt(str.trim());
		}
		return result;
	}
	
	/**
	 * GET on the service's index page with pars as the query; the body is returned only for status
	 * 200, and every other status or exception gives null.
	 */
	public String post(String pars) {  
	    HttpGet request = new HttpGet("http://api.service.example/index.aspx?" + pars); 
	    System.out.println("par:"+pars);
	    String s = null;
	    try {  
	        HttpResponse response = new DefaultHttpClient() .execute(request);  
	        int code = response.getStatusLine().getStatusCode();
	          
	        if (code == 200) {
	            s = EntityUtils.toString(response.getEntity()); 
	            System.out.println("rrr:"+s);
	        }
	    } catch (Exception e){
	    	System.out.println("error occurs");
	    	s = null;  
	    }  
	    return s;  
	}
	
	/**
	 * Same as post but takes the full address.
	 */
	public String post2(String pars) {  
	    HttpGet request = new HttpGet(pars); 
	    System.out.println("par:"+pars);
	    String s = null;
	    try {  
	        HttpResponse response = new DefaultHttpClient() .execute(request);  
	        int code = response.getStatusLine().getStatusCode();
	          
	        if (code == 200) {
	            s = EntityUtils.toString(response.getEntity()); 
	            System.out.println("rrr:"+s);
	        }
	    } catch (Exception e){
	    	System.out.println("error occurs");
	    	s = null;  
	    }  
	    return s;  
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 3:
					// Removing the overlay and clearing m_dn lets onKeyDown handle keys again.
					mainLayout.removeView(m_dn);
					m_dn = null;
					break;
				case 4:
					mainLayout.removeView(m_dn);
					m_dn = null;
					break;
				default:
					break;
				}
			}
		}
	};
}
