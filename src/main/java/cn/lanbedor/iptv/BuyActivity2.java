/*
 * Builds a purchase screen of item pictures spread across horizontally scrolled pages and marks
 * which items are already paid for. onCreate reads para1 from the intent and fills the alids
 * table. It then must call getInfos (layout config), getPayInfo (paid list), checkPackage (derived
 * bundles) and initData (views) in that order, because each step reads what the one before filled
 * in. Paid status is kept in liveLids as indices into alids, and both getIsBuy overloads read it.
 * Every key plays a click sound; OK opens or closes an overlay for unpaid items, and Back closes
 * the overlay or tears the screen down.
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
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class BuyActivity2 extends Activity{

	private String alids[] = new String[39];   //套餐对应lid组
	private int para1, para2;
	private Bitmap urlbmp;	
	/**
	 * True while the overlay is shown; direction keys are ignored then, and OK or Back closes the
	 * overlay instead of acting on the page.
	 */
	private Boolean isShowBox = false;

	/**
	 * Holds indices into alids, not lid values, of entries counted as bought; getPayInfo adds to
	 * it first, then checkPackage, and the same index can appear twice.
	 */
	private ArrayList<Integer> liveLids = new ArrayList<Integer>();
	/**
	 * pageindex and cindex are 1-based; cindex is also compared with BuyInfos.tag and used as a
	 * view id.
	 */
	private int pageindex = 1; 
	private int cindex = 1;
	private int rindex = 1;

	private AbsoluteLayout mainLayout;
	private AbsoluteLayout self;
	private HorizontalScrollView scv;

	private czBmpBuffer imgBuffer;
	private ImageView buybg;  
	private ImageView buywords;
	private ImageView buybcode;
	private TextView  buysn; 
	private ImageView checkBox;
	/**
	 * Item counts per page, in alids order; 6+5+7+9+12=39, the length of alids, so getIsBuy(pg,
	 * cix) stays inside the table for pages 1 to 5.
	 */
	private int[]  pagecounts = new int[5];  
	private int totalPage;

	/**
	 * Barcode position and square size, then serial label position, text size and color, all
	 * filled from the config header line.
	 */
	private int bcodeX, bcodeY, bcodeS;  
	private int snX, snY, snS, snC;

	private BuyInfos  aInfo[];

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();

	/**
	 * One parsed config line, with fields filled in the column order read by getInfos; tag doubles
	 * as the selection key matched against cindex.
	 */
	class BuyInfos{
		String lid;
		int x;
		int y;
		String normal;
		String check;
		int tag;
		float aX,aY;
		int cindexR;
		int cindexL;
		int cindexU;
		int cindexD;
		int needLeftScroll;
		int needRightScroll;
		Boolean hasPaid;
		String buybg;
		String buyword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras(); 
		// para1 picks which buytype config file getInfos downloads.
		para1 = bundle.getInt("para1");  
		para2 = bundle.getInt("para2");

		mainLayout = new AbsoluteLayout(this);
		self = new AbsoluteLayout(this);
		setContentView(mainLayout);
		scv = new HorizontalScrollView(this);
		scv.setVerticalScrollBarEnabled(false);
		scv.setHorizontalScrollBarEnabled(false);
		scv.setFocusable(false);
		scv.addView(self);

		imgBuffer = new czBmpBuffer(this);
		pagecounts[0] = 6;
		pagecounts[1] = 5;
		pagecounts[2] = 7;
		pagecounts[3] = 9;
		pagecounts[4] = 12;
		// Each entry starts with its own lid; any ids after the first are the member lids that
		// checkPackage requires before the entry counts as bought.
		alids[0] = "1001"; 
		alids[1] = "1002"; 
		alids[2] = "1003"; 
		alids[3] = "1004"; 
		alids[4] = "1005"; 
		alids[5] = "1006"; 
		alids[6] = "7,1,3"; 
		alids[7] = "11,2,12";
		alids[8] = "8,1,2,3,12";
		alids[9] = "9,4,5"; 
		alids[10] = "10,1,2,3,4,5,6,12";
		alids[11] = "1";
		alids[12] = "3";
		alids[13] = "2";
		alids[14] = "4";
		alids[15] = "5";
		alids[16] = "12";
		alids[17] = "6";
		alids[18] = "23,15,16,17,18,19,20,21,22";
		alids[19] = "15";
		alids[20] = "16";
		alids[21] = "17";
		alids[22] = "18";
		alids[23] = "19";
		alids[24] = "20";
		alids[25] = "21";
		alids[26] = "22";
		alids[27] = "24,26,27,28,29,30,31";
		alids[28] = "25,32,33,34,35";
		alids[29] = "26";
		alids[30] = "27";
		alids[31] = "28";
		alids[32] = "29";
		alids[33] = "30";
		alids[34] = "31";
		alids[35] = "32";
		alids[36] = "33";
		alids[37] = "34";
		alids[38] = "35";

		getInfos();
		getPayInfo();
		checkPackage();
		initData();
	}

	private void initData() {
		// Background and title go onto mainLayout before scv is added, so they lie beneath the
		// scrolling items.
		tools.addPicF(this, 0, 0, "/data/data/cn.lanbedor.ih/files/background", -1,  mainLayout, 0.0, 0.0);
		tools.addPicF(this, 0, 0, "/data/data/cn.lanbedor.ih/files/buy_title", -1,  mainLayout, 0.0, 0.0);
		mainLayout.addView(scv);
		for(int i=0; i<aInfo.length; i++){
			BuyInfos info = aInfo[i];
			// Each item picture is placed at its configured x,y in the scrolled layer with its
			// tag, which updateCheck later looks up via findViewById(cindex).
			tools.addPicF(this, info.x, info.y, "/data/data/cn.lanbedor.ih/files/"+info.normal, info.tag, self, 0.0, 0.0);
		}
		// A 1-pixel strip at the far right of the last page stretches self to totalPage screen
		// widths, so scv can scroll across every page; with a 1280 screen and 3 pages it sits at
		// x=3839.
		tools.addBankF(this, tools.mScreenWidth*totalPage-1, 0, 1, 720, self, 0.0, 0.0);
		// Needs at least one parsed entry; checkBox starts with the first entry's highlight image
		// and is re-skinned and moved by updateCheck.
		checkBox = tools.addPicF(this, 0, 0, "/data/data/cn.lanbedor.ih/files/"+aInfo[0].check, -1, self, 0.0, 0.0); 
		checkBox.setVisibility(View.INVISIBLE);
		// Overlay layers, barcode view and serial label are added to mainLayout after scv, so they
		// cover the item pages when shown.
		buybg = tools.addBankF(this, 0, 0, tools.mScreenWidth, tools.mScreenHeight, mainLayout, 0.0, 0.0);
		buywords = tools.addBankF(this, 0, 0, tools.mScreenWidth, tools.mScreenHeight, mainLayout, 0.0, 0.0); 
		buybcode = tools.addBankF(this, bcodeX, bcodeY, bcodeS, bcodeS, mainLayout, 0.0, 0.0);
		buysn = tools.addLabel(this, tools.sn, snX, snY, -1, mainLayout, snS, snC);
		buysn.setFocusable(false);
		buysn.setVisibility(View.INVISIBLE);
		updateCheck();
	}

	private void getInfos() {
		// A log-only thread policy lets the network read on the main thread be reported instead of
		// refused; permitAll is set right after the read.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads()
		.detectDiskWrites()
		.detectAll()   // or .detectAll() for all detectable problems
		.penaltyLog()
		.build());
		String returnStr = post2("http://app.vendor.example/inis/buytype"+para1+".ini");

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.permitAll().build());
		// The first line is the header: totalPage, barcode x, y, size, serial x, y, text size and
		// a color string for Color.parseColor; every later line is an item.
		String strLines[] = returnStr.trim().split("\n");
		String sTemp;    
		String strColumns[];   
		String par[] = strLines[0].split(",");

		totalPage = atoi(par[0]);
		bcodeX = atoi(par[1]);
		bcodeY = atoi(par[2]);
		bcodeS = atoi(par[3]);
		snX = atoi(par[4]);
		snY = atoi(par[5]);
		snS = atoi(par[6]); 
		snC = Color.parseColor(par[7]);

		int count = 0;
		// Sized for every line after the header; blank, "#", "@" and rejected lines get no entry,
		// so the copyOf below trims the unused tail.
		aInfo = new BuyInfos[strLines.length-1]; 
		for(int i=1; i<strLines.length; i++){
			if(strLines[i].equals("\n") || strLines[i].equals("")) continue;
			sTemp = strLines[i].substring(0, 1);
			if(sTemp.equals("#") || sTemp.equals("@")) continue;
			strColumns = strLines[i].split(",");
			// Item lines need 16 columns; a line whose normal or check image name resolves outside
			// the files directory is dropped.
			if(!isInFilesDir(strColumns[3]) || !isInFilesDir(strColumns[4])) continue;

			aInfo[count] = new BuyInfos();
			aInfo[count].lid = strColumns[0];        
			aInfo[count].x = atoi(strColumns[1]);
			aInfo[count].y = atoi(strColumns[2]);
			aInfo[count].normal = strColumns[3];
			aInfo[count].check = strColumns[4];
			aInfo[count].tag = atoi(strColumns[5]);
			aInfo[count].aX = Float.parseFloat(strColumns[6]);
			aInfo[count].aY = Float.parseFloat(strColumns[7]);
			aInfo[count].cindexL = atoi(strColumns[8]);
			aInfo[count].cindexR = atoi(strColumns[9]);
			aInfo[count].cindexU = atoi(strColumns[10]);
			aInfo[count].cindexD = atoi(strColumns[11]);
			aInfo[count].needLeftScroll = atoi(strColumns[12]);
			aInfo[count].needRightScroll = atoi(strColumns[13]);
			aInfo[count].buybg = strColumns[14];
			aInfo[count].buyword = strColumns[15];
			count++;
		}
		// keep only the entries actually parsed (skipped lines leave no slot)
		aInfo = Arrays.copyOf(aInfo, count);
	}

	/**
	 * Compares canonical paths against the files directory; the trailing separator stops a sibling
	 * such as "files2" from passing the prefix test, "../x" resolves to the parent and gives
	 * false, and an IOException also gives false.
	 */
	private static boolean isInFilesDir(String name){
		try{
			File base = new File("/data/data/cn.lanbedor.ih/files");
			String basePath = base.getCanonicalPath() + File.separator;
			return new File(base, name).getCanonicalPath().startsWith(basePath);
		}catch(IOException e){
			return false;
		}
	}

	@SuppressLint("NewApi")
	private void getPayInfo(){
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads()
		.detectDiskWrites()
		.detectAll()
		.penaltyLog()
		.build());
		// Asks for the paid list by device uuid; a reply is cached with dm_write, a failed request
		// falls back to the cached copy, and an empty cache ends the screen through AlertNoLink.
		String returnStr = post("func=53&uuid=" + tools.myuuid);
		if(returnStr==null){
			returnStr = tools.dm_read("func=53",this);
			if(returnStr.isEmpty())  {AlertNoLink(); return;}
		}
		tools.dm_write("func=53", returnStr, this);

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.permitAll().build());
		String strLines[] = returnStr.trim().split("\n");
		String sTemp;    
		String strColumns[];        
		String strColumnsLid[];                
		for(int i=0; i<strLines.length; i++){
			if(strLines[i].equals("\n") || strLines[i].equals("")) continue;
			sTemp = strLines[i].substring(0, 1);
			if(sTemp.equals("#") || sTemp.equals("@")) continue;
			// Each reply line is lid,count; a count above zero adds the index of the first alids
			// entry led by that lid, so "1,1" adds index 11.
			strColumns = strLines[i].split(","); 
			for(int j=0; j<alids.length; j++){
				strColumnsLid = alids[j].split(",");  
				if(strColumnsLid[0].equals(strColumns[0]) && atoi(strColumns[1]) > 0){
					liveLids.add(j);
					break;
				}
			}   
		} 
	}

	/**
	 * Shows a toast, then finishes the activity after 5 seconds through handler.
	 */
	private void AlertNoLink(){
		Toast.makeText(BuyActivity2.this, "检查不到网络链接，请稍后再试！", Toast.LENGTH_LONG).show();
		handler.postDelayed(new Runnable(){
			public void run () {
				finish();
			}
		}, 5000);
	}

	/**
	 * A multi-id entry is added only when every member lid is already bought; alids[6] "7,1,3" is
	 * added only if lids 1 and 3 are bought, which is why this runs after getPayInfo.
	 */
	private void checkPackage(){
		Boolean isAll;
		String strColumnsLid[];  
		for(int j=0; j<alids.length; j++){
			strColumnsLid = alids[j].split(",");
			if(strColumnsLid.length > 1){
				isAll = true;
				for(int i=1; i<strColumnsLid.length; i++){
					if(!getIsBuy(atoi(strColumnsLid[i]))) isAll = false;
				}
				if(isAll) liveLids.add(j);
			}
		}
	}

	/**
	 * Scans for an entry whose leading id equals lid and whose index is in liveLids; lid 8 is
	 * bought only if index 8 is listed.
	 */
	private Boolean getIsBuy(int lid){    //判断某套餐是否已经购买
		int value;                
		String strColumnsLid[];  
		for(int j=0; j<alids.length; j++){  
			strColumnsLid = alids[j].split(",");
			value = atoi(strColumnsLid[0]);
			if(liveLids.contains(j) && value==lid) return true;
		}
		return false;
	}

	/**
	 * Turns a 1-based page and item position into an alids index by adding the sizes of earlier
	 * pages; page 2, item 3 gives 6+3-1=8, so lid 8 is checked.
	 */
	private Boolean getIsBuy(int pg, int cix){
		int count=0;
		for(int i=0; i<pg-1; i++) count+=pagecounts[i];
		String str = alids[count+cix-1];
		String strColumns[]; 
		strColumns = str.split(","); 
		return getIsBuy(Integer.parseInt(strColumns[0]));
	}

	/**
	 * Finds the entry whose tag equals cindex; if none matches, checkBox is left as it was,
	 * otherwise it shows that entry's check image over the item's view.
	 */
	private void updateCheck(){ 
		BuyInfos info = null;
		for(int i=0; i<aInfo.length; i++){
			if(aInfo[i].tag == cindex) {info = aInfo[i]; break;}
		}
		if(info!=null){	
			checkBox.setVisibility(View.VISIBLE);
			imgBuffer.appendBmp(info.check, "/data/data/cn.lanbedor.ih/files/"+info.check);
			changePic(checkBox, imgBuffer.getBmp(info.check, "/data/data/cn.lanbedor.ih/files/"+info.check));
			View v = findViewById(cindex);
			tools.changeToViewPos(checkBox, v, 0.0, 0.0);
		}
	}

	/**
	 * Scales the bitmap from a 1280x720 design to the current screen after dividing out density,
	 * keeping the old x,y; a 200-pixel-wide bitmap at density 2 on a 1920 screen becomes 150 wide.
	 */
	private void changePic(ImageView v, Bitmap bmp){
		v.setImageBitmap(bmp);

		int width = (int)(bmp.getWidth()/tools.g_nDensity*tools.mScreenWidth/1280.0f); 
		int height = (int)(bmp.getHeight()/tools.g_nDensity*tools.mScreenHeight/720.0f); 
		AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams)v.getLayoutParams();
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, lpPre.x, lpPre.y);
		v.setLayoutParams(lp);
	}

	/**
	 * Only (-1,-1) changes anything here: it hides the four overlay views.
	 */
	private void boxOut(int pg, int cix){
		if(pg==-1 && cix==-1 ){
			buybg.setVisibility(View.INVISIBLE); 
			buywords.setVisibility(View.INVISIBLE); 
			buybcode.setVisibility(View.INVISIBLE); 
			buysn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sends pars as the query of a GET to the fixed index endpoint; it returns the body for status
	 * 200, and null for any other status or any exception.
	 */
	public String post(String pars){	
		HttpGet request = new HttpGet("http://app.vendor.example/index.aspx?"+pars); 
		System.out.println("par:"+pars);
		String s;
		try{
			HttpResponse response = new DefaultHttpClient().execute(request);
			if(response.getStatusLine().getStatusCode()==200){
				s = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:"+s);
			}else{
				s = null;
			}
		}catch (Exception e) {
			System.out.println("error occurs");  
			s = null;
		} 
		return s;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		tools.btnPlayer.play(tools.btnvo, 1.0f, 1.0f, 0, 0, 1.0f);
		proKeyCode1(keyCode);
		// Back first closes an open overlay; only when none is open does it clear both layouts and
		// the bitmap buffer, then finish.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(isShowBox){
				isShowBox = false;
				boxOut(-1,-1);
			}else{
				self.removeAllViews();
				mainLayout.removeAllViews();
				imgBuffer.clearObjs();
				this.finish();
			}	
		}
		// Returns false for every key, so no key is reported as consumed.
		return false;
	}

	private void proKeyCode1(int keyCode){
		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			onKeyPressOK(); break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			onKeyPressRight(); break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			onKeyPressLeft(); break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			onKeyPressDown(); break;
		case KeyEvent.KEYCODE_DPAD_UP:
			onKeyPressUp(); break;
		}
	}

	private void onKeyPressOK(){
	if(isShowBox){
		isShowBox = false;	
		boxOut(-1,-1);
	}else{
		// When no overlay is open, OK opens one only for an item that is not bought; for a bought
		// item it does nothing.
		if(!getIsBuy(pageindex, cindex)){
			isShowBox = true;
			boxOut(pageindex,cindex);
			}
		}
	}

	private void onKeyPressRight(){
		// While the overlay is open, direction keys are ignored.
		if(isShowBox) return;
	}

	private void onKeyPressLeft(){
		if(isShowBox) return;

	}

	private void onKeyPressDown(){	
		if(isShowBox) return;

	}

	private void onKeyPressUp(){
		if(isShowBox) return;

	}

	/**
	 * An empty string and "0" return 0 without parsing; any other value is trimmed and parsed, and
	 * a non-integer throws NumberFormatException.
	 */
	public static int atoi(String str){
		return (str.equals("") || str.equals("0") ? 0 :  Integer.parseInt(str.trim()));
	}

	/**
	 * Downloads and decodes on a new thread and returns at once; the result lands only in urlbmp,
	 * which is cleared first and stays null if connecting or decoding fails.
	 */
	public void getURLBitmap(final String url){
		new Thread(){
			public void run(){
				try {
					urlbmp = null;
					URL myFileURL = new URL(url);
					HttpURLConnection conn = (HttpURLConnection)myFileURL.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					urlbmp = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Works like post but takes the full URL, as getInfos does for the config file.
	 */
	public String post2(String pars){	
		HttpGet request = new HttpGet(pars); 
		System.out.println("par:"+pars);
		String s;
		try{
			HttpResponse response = new DefaultHttpClient().execute(request);
			if(response.getStatusLine().getStatusCode()==200){
				s = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:"+s);
			}else{
				s = null;
			}
		}catch (Exception e) {
			System.out.println("error occurs");  
			s = null;
		} 
		return s;
	}
}
