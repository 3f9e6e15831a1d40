/*
 * Shows a full-screen loading overlay while CzDownLoadList fetches a list of files, then opens a
 * screen chosen by a numeric code. Callers set the code, file list, parameter and key with
 * setProper and the activity's handler with setActHandler, then call startLoading. The download
 * reports back through the private handler, which on success writes the last fetched text under
 * the versioned key and starts the target activity. Static helpers fetch server text over HTTP
 * GET, fill the shared free and last lesson tables in tools, and build the image file names those
 * screens load.
 */
package cn.lanbedor.utils;

import cn.lanbedor.iptv.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("Instantiatable")
public class CzDownActivity extends AbsoluteLayout{
	private int jumpActivity;
	private String [] downlist;
	private String param;
	private Handler m_hActHandler;
	private String saveKey;
	public static String m_sFile;
	private AnimationDrawable animLoading;
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
        		if (Thread.currentThread().isInterrupted()){ 
        	
        	}else{ 
        		switch (msg.what) 
        		{
        			case -1:
        				Toast.makeText(getContext(), "加载失败，请检查网络", Toast.LENGTH_LONG).show();
        				tools.sendMsg(m_hActHandler, 4, 0, 0);
        				break;    			
        			case 2:
        				tools.sendMsg(m_hActHandler, 3, 0, 0);
        				// Writes the text fetched by checkNeedUpdate, so that call must come first.
        				// m_sFile is static and holds only the latest fetch.
        				tools.dm_write(saveKey,m_sFile,getContext());
        				gotoDesActivity();
        				break;
        			default: 
        				break; 
        		} 
        	
        	}
        } 
	}; 
	public CzDownActivity(Context context) {
		super(context);
	}
	public void setProper(int type,String [] fl,String p,String k){
		this.jumpActivity = type;
		downlist = fl;
		param = p;
		// Uses the same "ver3_" prefix that checkNeedUpdate passes to checkVer, so the value
		// written here is the one compared next time.
		saveKey="ver3_"+k;
	}
	
	public void setActHandler(Handler h){
		m_hActHandler = h;
	}
	/**
	 * setProper must come first, since downlist goes straight to the downloader, and the context
	 * must be an Activity for the cast.
	 */
	public void startLoading(){
		CzDownLoadList dl = new CzDownLoadList((Activity) this.getContext());
		dl.setDownLoadMsgHandle(handler);
		dl.downFileByList(downlist);
		addLoadingAnim();
	}
	
	/**
	 * Masks the whole screen, adds the ten-frame loading animation, and starts it 500 ms later on
	 * the handler that also receives download results.
	 */
	private void addLoadingAnim() {
		tools.addMask(this.getContext(), 0, 0, tools.mScreenWidth, tools.mScreenHeight, -1, this);
		this.animLoading = tools.addAnimate_ex(this.getContext(), 640, 360, "loading_", 10, 100, false, 0, this,0.5,0.5);
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	animLoading.start();
            }
        }, 500);
	}
	/**
	 * isBlack picks the black mask; it must not be null, because it is unboxed.
	 */
	public void startLoading(Boolean isBlack){
		CzDownLoadList dl = new CzDownLoadList((Activity) this.getContext());
		dl.setDownLoadMsgHandle(handler);
		dl.downFileByList(downlist);
		addLoadingAnim(isBlack);
	}
	private void addLoadingAnim(Boolean isBlack) {
		if(!isBlack){
			tools.addMask(this.getContext(), 0, 0, tools.mScreenWidth, tools.mScreenHeight, -1, this);
		}else{
			tools.addMaskBlack(this.getContext(), 0, 0, tools.mScreenWidth, tools.mScreenHeight, -1, this);
		}
		this.animLoading = tools.addAnimate_ex(this.getContext(), 640, 360, "loading_", 10, 100, false, 0, this,0.5,0.5);
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	animLoading.start();
            }
        }, 500);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
	}
	
	
	
	/**
	 * Codes 2 and 15 parse param as one integer; codes 3 and 5 parse it as two comma-separated
	 * integers ("12,1" with code 3 gives lid 12 and right 1). Code 9 and any code outside 0 to 15
	 * start nothing. A badly formed param throws here, after the version text has been written.
	 */
	private void gotoDesActivity(){
		if(this.jumpActivity==0){
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), MainActivity.class); 
			this.getContext().startActivity(intent); 
		}else if(this.jumpActivity==1){
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), PreBuyActivity.class); 
			this.getContext().startActivity(intent); 
		}else if(this.jumpActivity==2){
			Intent intent = new Intent(); 
			intent.putExtra("ltype", Integer.parseInt(this.param));
			intent.setClass(this.getContext(), ListActivity.class); 
			this.getContext().startActivity(intent); 
		}else if(this.jumpActivity==3){
			String[] pars = param.split(",");
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), CatActivity.class);
			intent.putExtra("lid",Integer.parseInt(pars[0]));
			intent.putExtra("right",Integer.parseInt(pars[1]));
			this.getContext().startActivity(intent); 
		}else if(this.jumpActivity==4){
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), SumLesActivity.class); 
			this.getContext().startActivity(intent); 
		}else if(this.jumpActivity==5){
			String[] pars = param.split(",");
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), BuyActivity.class);
			intent.putExtra("para1",Integer.parseInt(pars[0]));
			intent.putExtra("para2",Integer.parseInt(pars[1]));
			this.getContext().startActivity(intent); 
		}else if(this.jumpActivity==6){
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), SumLesActivity.class); 
			this.getContext().startActivity(intent);
		}else if(this.jumpActivity==7){
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), PaidActivity.class); 
			this.getContext().startActivity(intent);
		}else if(this.jumpActivity==8){
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), SetActivity.class); 
			this.getContext().startActivity(intent);
		}else if(this.jumpActivity==9){
			
		}else if(this.jumpActivity==10){
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), VipBuyActivity.class); 
			this.getContext().startActivity(intent); 
		}else if(this.jumpActivity==11){
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), FreeActivity.class); 
			this.getContext().startActivity(intent); 
		}else if(this.jumpActivity==12){
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), LastActivity.class); 
			this.getContext().startActivity(intent); 
			}else if(this.jumpActivity==13){
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), FreeActivity2.class); 
			this.getContext().startActivity(intent); 
			}else if(this.jumpActivity==14){
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), ListActivity2.class); 
			this.getContext().startActivity(intent); 
		}
		if(this.jumpActivity==15){
			Intent intent = new Intent(); 
			intent.setClass(this.getContext(), CatActivity2.class);
			intent.putExtra("type",Integer.parseInt(param));
			this.getContext().startActivity(intent); 
		}
	}
	@SuppressLint("NewApi")
	public static String [] getFreeListFl(Context ct) {
		// StrictMode logs violations, such as the network read below, during this call, and the
		// policy is reset to permitAll before returning.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectAll().penaltyLog().build());
		String rs = post2("http://iqt.example/inis/freelist.ini");
		// A failed fetch gives an empty list, so the defaults set next stay.
		String rsList[] = rs == null ? new String[0] : rs.split("\n");
		
		tools.freeLids[0]=15;
		tools.freeLids[1]=16;
		tools.freeLids[2]=17;
		tools.freeLids[3]=18;
		tools.freeCids[0]=1;
		tools.freeCids[1]=1;
		tools.freeCids[2]=1;
		tools.freeCids[3]=1;
		for(int i=0;i<rsList.length;i++){
			String list[] = rsList[i].split(",");
			// The first line carries lid, cid, buy type and buy parameter; with fewer than four
			// fields the earlier values in tools stay.
			if(i==0){
				if(list.length>=4){
					tools.freelid=atoi(list[0]);
					tools.freecid=atoi(list[1]);
					tools.buytype=atoi(list[2]);
					tools.buypara=atoi(list[3]);
				}
			}else if(i-1<tools.freeLids.length && i-1<tools.freeCids.length && list.length>=2){
				if(atoi(list[0])>0){
					tools.freeLids[i-1] = atoi(list[0]);
					tools.freeCids[i-1] = atoi(list[1]);	
				}
			}
		}
		// fl[0] is the check image for freelid and freecid; fl[1] to fl[4] are the four slots'
		// images and fl[5] to fl[8] their check images.
		String fl[] = new String[9];
		fl[0] = "classimgcheck_"+tools.freelid+"_"+tools.freecid+".jpg";
		for(int i=0;i<4;i++){
			fl[i+1] = "classimg_" + tools.freeLids[i]+"_"+tools.freeCids[i]+".jpg";
			fl[i+5] = "classimgcheck_"+tools.freeLids[i]+"_"+tools.freeCids[i]+".jpg";
		}
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		return fl;
	}
	@SuppressLint("NewApi")
	public static String [] getLastListFl(Context ct) {
		String rs = post("func=58&uuid="+tools.myuuid);
		// A missing response, or one with fewer than two lines, gives null.
		if(rs == null) return null;
		String rsList[] = rs.split("\n");
		int count=0;
		tools.lastLids[0]=1;
		tools.lastLids[1]=1;
		tools.lastLids[2]=2;
		tools.lastLids[3]=2;
		tools.lastLids[4]=3;
		tools.lastLids[5]=3;
		
		tools.lastCids[0]=1;
		tools.lastCids[1]=2;
		tools.lastCids[2]=1;
		tools.lastCids[3]=2;
		tools.lastCids[4]=1;
		tools.lastCids[5]=2;
		
		if(rsList.length>=2){
			// Each valid line i overrides slot i; invalid lines only add to count, and more than
			// two set isNewLast, which is never cleared here.
			for(int i=0;i<rsList.length && i<tools.lastLids.length && i<tools.lastCids.length;i++){
				String list[] = rsList[i].split(",");
				if(list.length>=2 && atoi(list[0])>0){
					tools.lastLids[i]=atoi(list[0]);
					tools.lastCids[i]=atoi(list[1]);
				}else{
					count++;
				}
			}
			if(count>2) tools.isNewLast = true;
			// Slots 2 and 3 take the values of 4 and 5, so the response "7,1\n8,2" yields pairs
			// 7_1, 8_2, 3_1, 3_2, 3_1, 3_2.
			tools.lastLids[2]=tools.lastLids[4];
			tools.lastLids[3]=tools.lastLids[5];
			tools.lastCids[2]=tools.lastCids[4];
			tools.lastCids[3]=tools.lastCids[5];
			String fl[] = new String[6];
			for(int i=0;i<6;i++){
				fl[i] = "lessonimg_new_" + tools.lastLids[i]+"_"+tools.lastCids[i]+".png";
			}
			return fl;
		}
		return null;
	}
	public static int atoi(String str){
		// "" or "0" gives 0 without parsing; other text is trimmed and parsed, so non-numeric
		// input throws NumberFormatException.
		if(str.equals("")||str.equals("0")) return 0;
		else{
			return Integer.parseInt(str.trim());
		}
	}
	@SuppressLint("NewApi")
	public static String [] checkNeedUpdate(String serFile, String key, Context ct) {
		String returnStr = post2(serFile);
		// Set before the null check, so a failed fetch also leaves m_sFile null.
		m_sFile = returnStr;
		// a failed fetch changes nothing: the files already here stay in use
		if(returnStr == null) return null;
		
		return tools.checkVer("ver3_"+key, returnStr,ct);
	}
	/**
	 * pars becomes the query string of the fixed endpoint. The body is returned only for status
	 * 200; any other status or exception gives null. Each call builds and shuts down its own
	 * client.
	 */
	public static String post(String pars) {
		HttpGet request = new HttpGet("http://iqt.example/index.aspx?"+pars);
		String s=null;
		System.out.println("par:" + pars);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				s = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:" + s);
			}
		} catch (Exception e) {
			System.out.println("error occurs");
		}
		client.getConnectionManager().shutdown();

		return s;
	}
	/**
	 * Same as post, but pars is the whole URL.
	 */
	public static String post2(String pars) {
		HttpGet request = new HttpGet(pars);
		String s=null;
		System.out.println("par:" + pars);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				s = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:" + s);
			}
		} catch (Exception e) {
			System.out.println("error occurs");
		}
		client.getConnectionManager().shutdown();

		return s;
	}
}
