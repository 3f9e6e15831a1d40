/*
 * Shows one lesson type's lessons as a horizontally scrolling strip of pictures and lets a
 * remote's left, right and OK keys choose one. onCreate reads the type, fetches a version value,
 * then calls getLesInfo and initData in that order. getLesInfo downloads the list and fills
 * lesinfos, lessonCount and pageCount, which initData and updateCheck then read to lay out
 * pictures and move the highlight. Key handlers change curindex and pageindex, scroll the strip
 * every three lessons, and open CatActivity for the chosen lesson.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class ListActivity extends Activity {
	private int lessonType;
	private lesInfo[] lesinfos ;
	private int lessonCount;
	private int pageCount;
	private HorizontalScrollView scv;
	private AbsoluteLayout self;
	private int pageindex =1;
	private int curindex =1;
	private ImageView checkBox;
	private CzDownActivity m_dn;
	private AbsoluteLayout mainLayout; 
	private int serverVer = 0;
	private int nativeVer = 0;
	private czBmpBuffer imgBuffer;
	private String serStr;
	private boolean isDownloading=false;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(Thread.currentThread().isInterrupted()){
                return;
            }
        	
        	switch(msg.what){
        	case -1:
        		isDownloading=false;
        		mainLayout.removeAllViews();
        		if(nativeVer>0){
        			getLesInfo();
        			initData();
        		}
        		break;
        	case 2:
        		isDownloading=false;
        		mainLayout.removeAllViews();
        		tools.dm_write("ltype"+lessonType+"ver", ""+serverVer, ListActivity.this);
        		tools.dm_write("ltype"+lessonType+"list", serStr, ListActivity.this);
        		getLesInfo();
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
        	}
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent it = this.getIntent();
		lessonType=it.getExtras().getInt("ltype");
		mainLayout = new  AbsoluteLayout(this);
		self =  new  AbsoluteLayout(this);
		setContentView(mainLayout);
		
		scv = new HorizontalScrollView(this);
		scv.setVerticalScrollBarEnabled(false);
		scv.setHorizontalScrollBarEnabled(false);
		scv.setFocusable(false);
		scv.addView(self);
		imgBuffer = new czBmpBuffer(this);
		
		// The request runs under a policy that only logs violations, after which every check is
		// lifted for the rest of the thread.
		StrictMode.ThreadPolicy detectPolicy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectAll().penaltyLog().build();
		StrictMode.setThreadPolicy(detectPolicy);
		String returnStr = post2("http://iqt.example/inis/ltype"+lessonType+"ver.txt");
		nativeVer = tools.dm_readasint("ltype"+lessonType+"ver",this);
		// A failed request gives null, so serverVer falls back to 0; nativeVer comes from the
		// value stored under the key built from the type.
		serverVer = returnStr==null?0:ListActivity.atoi(returnStr.trim());
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
		StrictMode.setThreadPolicy(policy);//这句话允许在主线程中进行网络连接
		getLesInfo();
		initData();
	}

	@SuppressLint("NewApi")
	private void getLesInfo(){
		StrictMode.ThreadPolicy detectPolicy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectAll().penaltyLog().build();
		StrictMode.setThreadPolicy(detectPolicy);
		String returnStr = post2("http://iqt.example/inis/ltype"+lessonType+".ini");
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
		StrictMode.setThreadPolicy(policy);//这句话允许在主线程中进行网络连接
		// On a failed fetch the screen closes, but onCreate still calls initData; lessonCount then
		// stays at its old value, 0 on first creation.
		if(returnStr==null){
			Toast.makeText(this, "网络链接失败，请稍后再试", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		String[] strLines = returnStr.trim().split("\n");
		
		lessonCount = strLines.length;

		pageCount = (int) Math.ceil((double)lessonCount/3)  ;
		// The array is sized to the raw line count, so kept entries sit packed at the front and
		// any tail slots stay null.
		lesinfos = new lesInfo[lessonCount];

		int count=0;
		for(int i=0;i<strLines.length;i++){
			if(    strLines[i].equals("\n")||strLines[i].equals("")){
				continue;
			}
			// Blank lines were skipped above, so this first character always exists; lines
			// starting with '#' or '@' are skipped.
			String sTemp = strLines[i].substring(0, 1);
			if(sTemp.equals("#")||sTemp.equals("@")    ){
				continue;
			}			
			String[] strColumns = strLines[i].split(",");
			// A name whose canonical path falls outside the files directory is dropped like a
			// short line.
			if(strColumns.length<4||!isInFilesDir(strColumns[1])){
				continue;
			}
			lesinfos[count]=new lesInfo();
			lesinfos[count].resName=strColumns[1];
			lesinfos[count].mlid=ListActivity.atoi(strColumns[2]);
			lesinfos[count].lesCount=ListActivity.atoi(strColumns[3]);
			count++;
		}
		// only the parsed lessons count; skipped lines leave no entry
		lessonCount = count;
		pageCount = (int) Math.ceil((double)lessonCount/3)  ;
	}
	
	/**
	 * Builds the screen once getLesInfo has filled lesinfos; views added later draw over earlier
	 * ones, so backdrop and title go in before the scroll view.
	 */
	private void initData(){
		String imgStr ="";
		
		for(int i=0; i<lessonCount; i++){
			imgStr = "/data/data/cn.lanbedor.ih/files/"+lesinfos[i].resName+"_check";
			imgBuffer.appendBmp(lesinfos[i].resName+"_check", imgStr);
		}
			
		tools.addPicF(ListActivity.this, 0, 0 ,
				"/data/data/cn.lanbedor.ih/files/background3",
				-1, mainLayout,0, 0);
		
		imgStr = "/data/data/cn.lanbedor.ih/files/title_"+lessonType;
		tools.addPicF(ListActivity.this, 0, 0 ,imgStr,-1, mainLayout,0, 0);
		mainLayout.addView(scv);
		
		if(pageCount>0){
			// Only runs with at least one page; its first argument grows with the page count, e.g.
			// 3 pages at width 1280 gives 3839.
			tools.addBankF(ListActivity.this, tools.mScreenWidth*pageCount-1, 0 ,1,
					720, self,0, 0);	
		}
		int x=240;
		for(int i=0;i<lessonCount;i++){
			imgStr = "/data/data/cn.lanbedor.ih/files/"+lesinfos[i].resName;
			// Lessons sit 329 apart from x 240, e.g. the third at 898; the id passed as 1+i is
			// what updateCheck finds with findViewById.
			tools.addPicF(ListActivity.this, x , 126 ,imgStr,
					1+i, self,0.5, 0);
			x+=329;
		}
		
		// The check image starts from the first entry, so a list without lessons stops here.
		if(lessonCount==0) return;
		imgStr = "/data/data/cn.lanbedor.ih/files/"+lesinfos[0].resName+"_check";
		checkBox = tools.addPicF(ListActivity.this, 0, 0 ,imgStr,
				-1, self,0, 0);
		
		updateCheck();
	}
	
	/**
	 * Loads any check bitmaps missing from the buffer, then gives checkBox the current lesson's
	 * check image and moves it onto that lesson's picture; a curindex outside 1..lessonCount
	 * leaves it unchanged.
	 */
	private void updateCheck(){
		String  imgStr;
		for(int i=0; i<lessonCount; i++){
			imgStr = "/data/data/cn.lanbedor.ih/files/"+lesinfos[i].resName+"_check";
			imgBuffer.appendBmp(lesinfos[i].resName+"_check", imgStr);
		}
		
		for(int i=0; i<lessonCount; i++){
			if (curindex==i+1){
				checkBox.setImageBitmap(imgBuffer.getBmp(
						lesinfos[i].resName+"_check",
						"/data/data/cn.lanbedor.ih/files/"+lesinfos[i].resName+"_check"));
				tools.changeToViewPos(checkBox,
						this.findViewById(i+1),0.5,0.5);
				break;
			}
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
		// curindex is 1-based, so curindex-1 picks the entry whose mlid and lesCount go to
		// CatActivity.
		if(lessonCount==0) return;
		if(!tools.isNetworkConnected(ListActivity.this)){
			Toast.makeText(this, "网络链接失败，请稍后再试", Toast.LENGTH_LONG).show();
			return;
		}
		 //当前层到下一层
		Intent intent = new Intent();
		intent.setClass(this, CatActivity.class); 
		intent.putExtra("lid", lesinfos[curindex-1].mlid);
		intent.putExtra("lesCount", lesinfos[curindex-1].lesCount);
		startActivity(intent);
	}
	
	private void onKeyPressRight(){
		if(curindex<lessonCount){
			curindex++;
			updateCheck();
		}else{
			return;
		}
		// A page holds three lessons: moving from 3 to 4 starts page 2 and scrolls to
		// (1*984*width)/1280, which is 984 at width 1280.
		if(curindex>1&&curindex%3==1){
			pageindex++;
			scv.smoothScrollTo(((pageindex-1)*984*tools.mScreenWidth)/1280, 0);
		}
	}
	
	private void onKeyPressLeft(){
		if(curindex>1){
			curindex--;
			updateCheck();
		}else{
			return;
		}
		// Moving left from 4 to 3 gives 3%3==0, so the page goes back one and the strip scrolls to
		// that page's start.
		if(curindex>0&&curindex%3==0){
			pageindex--;
			scv.smoothScrollTo(((pageindex-1)*984*tools.mScreenWidth)/1280, 0);
		}
	}
	
	private void onKeyPressDown(){
	}
	
	private void onKeyPressUp(){
	}

	/**
	 * "" and "0" give 0 directly; other text is trimmed and parsed, and non-numeric text throws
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
	 * Resolves name against the files directory and keeps it only if the result lies strictly
	 * inside it, so "../x" or an empty name gives false, as does an IOException.
	 */
	private static boolean isInFilesDir(String name){
		try{
			File base = new File("/data/data/cn.lanbedor.ih/files").getCanonicalFile();
			String target = new File(base, name).getCanonicalPath();
			return target.startsWith(base.getPath() + File.separator);
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Sends a GET and returns the body only on status 200; any other status or any exception gives
	 * null, which callers treat as a network failure.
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
	
/////////////////////inner class/////////////////////////	
	class lesInfo{
		public String resName;
		public int mlid;
		public int lesCount;
	};
}
