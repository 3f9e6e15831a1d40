/*
 * Builds a full-screen promotional page on a TV box from a comma-separated layout list fetched
 * from a server, placing labels and images at absolute positions and letting the remote control
 * move a highlight between them. onCreate fetches the list through getInfos. If the stored
 * "activelist" copy equals the fetched text, initData draws at once; otherwise the referenced
 * image files are downloaded and drawing waits for handler message 2. cindex holds the tag of the
 * selected entry: getCurInfo looks it up, the arrow handlers follow that entry's neighbour tags,
 * and updateCheck moves the highlight picture. OK dispatches on the entry's clickType in procPara,
 * which either toggles a purchase box or starts another activity.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.ih.R;

import java.io.File;
import java.io.IOException;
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
public class ActiveActivity extends Activity{
	private AbsoluteLayout mainLayout;
	private CzDownActivity m_dn;
	/**
	 * Parsed rows packed from index 0; slots after the last valid row stay null, and every loop
	 * stops at the first null.
	 */
	private ActiveInfo[] aInfo;
	private ImageView checkBox,buybg,buybcode;
	private TextView buysn;
	private czBmpBuffer mBuffer;
	private AnimationDrawable animLoading;	
	/**
	 * Written by the background thread in getURLBitmap and read later on the UI thread by a
	 * delayed runnable.
	 */
	private Bitmap urlbmp;
	/**
	 * Raw list text. It is compared with the stored copy and saved only after all its files are
	 * downloaded.
	 */
	private String serStr;
	/**
	 * Stays -1 until initData picks the first image with a positive tag; any value of 0 or less
	 * disables navigation and OK.
	 */
	private int cindex=-1; //默认选择的按钮
	private Boolean isDownloading=false;
	private Boolean isShowBox=false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout=new AbsoluteLayout(this);
		setContentView(mainLayout);
		mBuffer=new czBmpBuffer(this);

		// When tools.isActive is 0 or less, only a fixed picture is shown and no list is fetched.
		if(tools.isActive<=0)
			tools.addPicF(this, 0, 0, R.raw.jchd, -1, mainLayout, 0,0);
		else{
			if (!tools.isNetworkConnected(this))
				AlertNoLink();
			else{
				getInfos();
				// If the fetch failed, serStr is null and equals returns false; getDownList then
				// sees a null aInfo and returns null, so the no-network alert is shown.
				if(tools.dm_read("activelist", this).equals(serStr))
					initData();
				else{
					String[] ful=getDownList();
					if(ful!=null){
						CzDownLoadList dl=new CzDownLoadList(this);
						dl.setDownLoadMsgHandle(handler);
						dl.downFileByList(ful);
						// Keys are ignored until the handler receives -1 or 2 and clears this
						// flag.
						isDownloading=true;
						addLoadingAnim();
					}
					else
						AlertNoLink();
				}
			}
		}
	
	}
	
	//初始化加载动画
	private void addLoadingAnim(){
		// The animation is centred at 640,360 because of the 0.5 anchors; it starts 500 ms later
		// through the handler.
		animLoading=tools.addAnimate_ex(this, 640, 360, "loading_", 10, 100, false, 0, mainLayout, 0.5, 0.5);	
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				animLoading.start();
			}}, 500);
	}
	
	//不联网退出并且提示
	private void AlertNoLink(){
		Toast.makeText(this, "检查不到网络链接，请稍后再试！", Toast.LENGTH_LONG).show();
		// The activity closes 5 seconds after the toast.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				finish();
			}}, 5000);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() { 
	    @Override 
	    public void handleMessage(Message msg) { 
	    	//判断线程活动状态，如果活动状态结束就直接退出
        	if(!Thread.currentThread().isInterrupted()){
        		// Code -1 means the list failed and leaves an empty layout; 2 means every file
        		// arrived. Codes 3 and 4 only drop m_dn, which lets keys through again.
        		switch (msg.what) { 
	            case -1: //列表错误
	            	isDownloading=false;
	            	mainLayout.removeAllViews();
	                break; 
	            case 2: //列表下载完毕
	            	isDownloading=false;
	            	mainLayout.removeAllViews();
	            	// Storing the list only on success lets the next launch skip the download when
	            	// the server text is unchanged.
	            	tools.dm_write("activelist", serStr, ActiveActivity.this);
	            	initData();
	                break;
	            
	            case 3: //文件下载完毕
	            	mainLayout.removeView(m_dn);
	            	m_dn=null;
	                break;
	                
	            case 4: //插播文件下载完毕
	            	mainLayout.removeView(m_dn);
	            	m_dn=null;
	                break;
        		}
        	}
	    } 
	}; 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		tools.btnPlayer.play(tools.btnvo, 1, 1, 0, 0, 1);
		// The click sound plays even when keys are being ignored during a download.
		if(isDownloading||m_dn!=null) return false;
		proKeyCode1(keyCode);
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// The first Back closes an open purchase box; a later Back finishes the activity and
			// clears the bitmap cache.
			if(isShowBox){
				isShowBox=false;
				if(buybg!=null)
					buybg.setVisibility(View.INVISIBLE);
				if(buybcode!=null)
					buybcode.setVisibility(View.INVISIBLE);
				if(buysn!=null)
					buysn.setVisibility(View.INVISIBLE);
			}
			else{
				finish();
				mBuffer.clearObjs();
			}
		}
		return false;
	}
	
	//预处理键值，确定上下左右、OK
	private void proKeyCode1(int keyCode){
		switch(keyCode){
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
			
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			onKeyPressOK();
			break;
		}
		
	}
	
	private void onKeyPressOK(){
		// OK and the arrow handlers all return while the purchase box is open, so only Back can
		// close it.
		if(cindex<=0||isShowBox) return;
		ActiveInfo tmpInfo=getCurInfo();
		if(tmpInfo!=null)
			procPara(tmpInfo.clickType,tmpInfo.para);
	}
	
	private void onKeyPressRight(){
		if(cindex<=0||isShowBox) return;
		ActiveInfo tmpInfo=getCurInfo();
		// A neighbour tag of 0 or less means there is no neighbour that way, so the selection
		// stays.
		if(tmpInfo==null||tmpInfo.cindexr<=0) return;
		cindex=tmpInfo.cindexr;
		updateCheck();
	}
	
	private void onKeyPressLeft(){
		if(cindex<=0||isShowBox) return;
		ActiveInfo tmpInfo=getCurInfo();
		if(tmpInfo==null||tmpInfo.cindexl<=0) return;
		cindex=tmpInfo.cindexl;
		updateCheck();
	}
	
	private void onKeyPressUp(){
		if(cindex<=0||isShowBox) return;
		ActiveInfo tmpInfo=getCurInfo();
		if(tmpInfo==null||tmpInfo.cindexu<=0) return;
		cindex=tmpInfo.cindexu;
		updateCheck();
	}
	
	private void onKeyPressDown(){
		if(cindex<=0||isShowBox) return;
		ActiveInfo tmpInfo=getCurInfo();
		if(tmpInfo==null||tmpInfo.cindexd<=0) return;
		cindex=tmpInfo.cindexd;
		updateCheck();
	}
	
	//获取待下载列表
	private String[] getDownList(){
		// Collects the file names to download: the normal image when type>1, the checked image
		// when type>2, and the first "!" field of para for clickType 1 to 3. For example, type 3
		// with clickType 2 yields three names. Duplicates are kept.
		ArrayList<String> as=new ArrayList<String>();
		if(aInfo==null) return null;
		for(int i=0;i<aInfo.length;i++){
			if(aInfo[i]==null) break;
			
			if(aInfo[i].type>1)
				as.add(aInfo[i].resnor);
			
			if(aInfo[i].type>2)
				as.add(aInfo[i].rescheck);
			
			if(aInfo[i].clickType>0&&aInfo[i].clickType<4){
				as.add(aInfo[i].para.split("!")[0]);
			}
				
		}
		
		String[] ls=new String[as.size()];
		for(int i=0;i<as.size();i++)
			ls[i]=as.get(i);
		
		return ls;
	}

	//查询资源列表
	private void getInfos(){
		// A null result leaves aInfo null, which getDownList and onCreate treat as no network.
		String returnStr=post2("http://iqt.vendor.example/inis/active_main.ini");
		serStr=returnStr;
		if(returnStr==null) return;
		int i;
		String sTemp,reStr;
		String[] strLine;
		String[] strColumn;
		reStr=returnStr.trim();
		strLine=reStr.split("\n");
		// The array is sized by line count, so comment and blank lines leave null slots at the
		// end.
		aInfo=new ActiveInfo[strLine.length];
		int count=0;
		for(i=0;i<strLine.length;i++){
			if(strLine[i].equals("\n"))
				continue;
			else if(strLine[i].equals(""))
				continue;
			else{
				// Lines starting with # or @ are skipped as comments.
				sTemp=strLine[i].substring(0, 1);
				if(sTemp.equals("#")||sTemp.equals("@")) 
					continue;
				// Expected columns: type, x, y, normal image, checked image, tag, left, right,
				// clickType, para, up, down.
				strColumn=strLine[i].split(",");	
				aInfo[count]=new ActiveInfo();						
				aInfo[count].type=atoi(strColumn[0]);	
				aInfo[count].x=atoi(strColumn[1]);	
				aInfo[count].y=atoi(strColumn[2]);	
				aInfo[count].resnor=strColumn[3];	
				aInfo[count].rescheck=strColumn[4];	
				aInfo[count].tag=atoi(strColumn[5]);	
				aInfo[count].cindexl=atoi(strColumn[6]);
				aInfo[count].cindexr=atoi(strColumn[7]);
				aInfo[count].clickType=atoi(strColumn[8]);
				aInfo[count].para=strColumn[9];
				aInfo[count].cindexu=atoi(strColumn[10]);
				aInfo[count].cindexd=atoi(strColumn[11]);
				ActiveInfo ai=aInfo[count];
				// A row is dropped if any file it names resolves outside the files directory;
				// count is not advanced, so the next valid row reuses the slot.
				if((ai.type>1&&(!isInFilesDir(ai.resnor)||!isInFilesDir(ai.rescheck)))
						||(ai.clickType>0&&ai.clickType<4&&!isInFilesDir(ai.para.split("!")[0]))){
					aInfo[count]=null;
					continue;
				}
				count++;
			}
		}
	}
	
	//判断资源文件名是否位于files目录内
	private static boolean isInFilesDir(String name){
		try{
			// Canonical paths resolve ".." and links before comparing. Adding the separator to the
			// prefix rejects a sibling such as "files2"; for example, "../x.png" resolves to the
			// parent directory and returns false.
			File base=new File("/data/data/cn.lanbedor.ih/files").getCanonicalFile();
			File f=new File(base,name).getCanonicalFile();
			String bp=base.getPath();
			String fp=f.getPath();
			return fp.equals(bp)||fp.startsWith(bp+File.separator);
		}catch(IOException e){
			return false;
		}
	}
	
	//处理点OK后的事件
	private void procPara(int cType,String pars){
		ActiveInfo tmpInfo=getCurInfo();
		if(tmpInfo==null) return;
		
		// For purchase types, field 0 is the background file, 1-2 its position, 4 the label
		// colour, 5-6 the serial label position, 7 the lid sent to the server, and 8-10 the code
		// image position and size.
		String[] par=tmpInfo.para.split("!");
		
		//购买类型
		if(cType>0&&cType<4){
			if(isShowBox){
				isShowBox=false;
				if(buybg!=null)
					buybg.setVisibility(View.INVISIBLE);
				if(buybcode!=null)
					buybcode.setVisibility(View.INVISIBLE);
				if(buysn!=null)
					buysn.setVisibility(View.INVISIBLE);
			}
			else{
				isShowBox=true;
				if(buybg==null)
					buybg=tools.addPicF_ex(this, atoi(par[1]), atoi(par[2]), "/data/data/cn.lanbedor.ih/files/"+par[0], -1, mainLayout, 0.5,0.5);
				else{
					buybg.setVisibility(View.VISIBLE);
					// Looks in the cache first; on a miss it loads the file into the cache and
					// reads it back.
					Bitmap bmp=mBuffer.getBmp(par[0], "/data/data/cn.lanbedor.ih/files/"+par[0]);
					if(bmp==null){
						mBuffer.appendBmp2(par[0], "/data/data/cn.lanbedor.ih/files/"+par[0]);
						bmp=mBuffer.getBmp(par[0]);
					}
					buybg.setImageBitmap(bmp);
					tools.changViewPos(buybg,atoi(par[1]),  atoi(par[2]), 0.5, 0.5);
				}
					
				
				if(cType>2){
					if(buybcode==null)
						buybcode=tools.addBankF(this, atoi(par[8]), atoi(par[9]), atoi(par[10]),atoi(par[10]), mainLayout, 0.5, 0.5);
					buybcode.setVisibility(View.VISIBLE);
					// The fetch runs on its own thread and stores into urlbmp; the runnable copies
					// whatever urlbmp holds after 500 ms into the view.
					getURLBitmap("http://www.vendor.example/api.aspx?func=21&sn="+tools.sn+"&lid="+atoi(par[7]));
					handler.postDelayed(new Runnable(){
						@Override
						public void run(){
							buybcode.setImageBitmap(urlbmp);
						}
					}, 500);
				}
				
				if(cType>1){
					if(buysn==null)
						buysn=tools.addLabel(this, tools.sn, atoi(par[5]), atoi(par[6]), -1, mainLayout, Color.parseColor(par[4]));
					buysn.setVisibility(View.VISIBLE);
					tools.changViewPos(buysn,atoi(par[5]), atoi(par[6]), 0, 0);
				}
			}
		}
		
		//订阅专题。参数：lid,buytype,index
		else if(cType==4){
			// The third parameter is stored in the global tools.g_buyindex, and the first two are
			// passed as extras.
			tools.g_buyindex=atoi(par[2]);
			Intent intent = new Intent();
			intent.setClass(this, BuyActivity.class);
			intent.putExtra("para1", atoi(par[0]));
			intent.putExtra("para2", atoi(par[1]));
			startActivity(intent);
		}
		
		//此功能未使用
		else if(cType==5){

		}

		//点播专题。参数：lid,right
		else if(cType==6){
			Intent intent = new Intent(); 
			intent.setClass(this, CatActivity.class);	
			intent.putExtra("lid", atoi(par[0]));
			intent.putExtra("right", atoi(par[1]));	
			startActivity(intent);
		}
		
		//直播专题。参数：lid,vid
		else if(cType==7){
			Intent intent = new Intent(); 
			intent.setClass(this, PlayActivity.class);
			intent.putExtra("lid", atoi(par[0]));
			intent.putExtra("vid", atoi(par[1]));	
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
		//返回
		else if(cType==8){
			// Behaves like Back when no box is open.
			finish();
			mBuffer.clearObjs();
		}
		
		//天天免费播放
		else if(cType==9){
			Intent intent = new Intent(); 
			intent.setClass(this, FreeActivity2.class);	
			startActivity(intent);
		}
		
		//vip专区
		else if(cType==10){
			Intent intent = new Intent(); 
			intent.setClass(this, VipBuyActivity.class);
			startActivity(intent);
		}
		
		//点播频道，参数：type
		else if(cType==11){
			Intent intent = new Intent(); 
			intent.setClass(this, CatActivity2.class);	
			intent.putExtra("type", atoi(par[0]));
			startActivity(intent);
		}
	}
		

	//初始化数据
	private  void initData(){
		int color;
		String[] par;
		// Type 1 rows become a label showing tools.sn, with para fields 0 (as an integer) and 1
		// (as a colour). Type>1 rows become images whose view id is their tag. The first image
		// with a positive tag becomes the initial selection.
		for(int i=0;i<aInfo.length;i++){
			if(aInfo[i]==null) break;
			if(aInfo[i].type==1){
				par=aInfo[i].para.split("!");
				color=Color.parseColor(par[1]);
				tools.addLabel(this, tools.sn, aInfo[i].x, aInfo[i].y, aInfo[i].tag, mainLayout, atoi(par[0]),color);	
			}
				
			else if(aInfo[i].type>1){
				tools.addPicF_ex(this, aInfo[i].x, aInfo[i].y, "/data/data/cn.lanbedor.ih/files/"+aInfo[i].resnor,  aInfo[i].tag, mainLayout, 0.5,0.5);
				if(cindex<0&&aInfo[i].tag>0)
					cindex=aInfo[i].tag;
			}
		}
		updateCheck();
	}
	
	//选择更新
	private void updateCheck(){
		// The first call creates the highlight at the entry's x and y; later calls swap its bitmap
		// and move it onto the view whose id equals the entry's tag.
		if(cindex<=0) return;
		ActiveInfo tmpInfo=getCurInfo();
		if(tmpInfo==null) return;
		
		if(checkBox==null)
			checkBox=tools.addPicF_ex(this, tmpInfo.x, tmpInfo.y, "/data/data/cn.lanbedor.ih/files/"+tmpInfo.rescheck, -1, mainLayout, 0.5,0.5);
		else{
			Bitmap bmp=mBuffer.getBmp(tmpInfo.rescheck, "/data/data/cn.lanbedor.ih/files/"+tmpInfo.rescheck);
			if(bmp==null){
				mBuffer.appendBmp2(tmpInfo.rescheck, "/data/data/cn.lanbedor.ih/files/"+tmpInfo.rescheck);
				bmp=mBuffer.getBmp(tmpInfo.rescheck);
			}
			checkBox.setImageBitmap(bmp);
			tools.changeToViewPos(checkBox, findViewById(tmpInfo.tag), 0.5,0.5);
		}
		
	}

	//获取当前选择结构
	private ActiveInfo getCurInfo(){
		// Scans by tag and stops at the first null slot, because no valid rows follow it.
		if(cindex<=0) return null;
		for(int i=0;i<aInfo.length;i++){
			if(aInfo[i]==null) return null;
			if(aInfo[i].tag==cindex)
				return aInfo[i];
		}
		
		return null;
	}
	
    public static int atoi(String data){
    	// An empty string or "0" returns 0 without parsing; other text is trimmed and parsed, so "
    	// 12" gives 12 and non-numeric text throws NumberFormatException.
    	if(data.equals("")||data.equals("0"))
    		return 0;
    	return  Integer.parseInt(data.trim());
    }
    
    public String post2(String pars){
		// Performs a GET and returns the body only on status 200; other statuses and any exception
		// give null.
		HttpGet request= new HttpGet(pars);
		HttpResponse httpResponse;
		String result = null;
		System.out.println("par:"+pars);
		try {
			DefaultHttpClient httpClient =new DefaultHttpClient();
			httpResponse = httpClient.execute(request);
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				result = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("rrr:"+result);
			}
		} catch (Exception e) {
			System.out.println("error occurs");
		}
    	return result;
    }
    
    public void getURLBitmap(final String url){
    	// urlbmp is reset to null at thread start; decodeStream yields null for data it cannot
    	// decode.
    	new Thread(){
    		public void run(){
        		try {
    				urlbmp=null;
    				URL myFileURL = new URL(url); 
    				HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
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
	 * One parsed list row; the cindex fields hold the tags of the neighbours reached by the arrow
	 * keys.
	 */
	class ActiveInfo{
		int type, x,y, tag,clickType,cindexl,cindexr,cindexd,cindexu;
		String resnor, rescheck,para;
	}
}
