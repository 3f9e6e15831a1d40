/*
 * Runs the splash screen. On start it stores screen metrics and a hardware-address id in the
 * shared tools fields, then fetches a comma-separated config line over HTTP. From that line it
 * either downloads a newer splash image first or shows the current one at once. Download and
 * update-view results come back as codes to the one Handler, which records the version, draws the
 * splash or finishes. Three seconds after drawing, an update check either opens MainActivity or
 * embeds a CzDownActivity view. With no network or an unusable reply, a toast is shown and the
 * process exits five seconds later.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import cn.lanbedor.ih.R;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint({"NewApi","DefaultLocale"})
public class FlashActivity extends Activity {
	private AbsoluteLayout mainLayout;
	private AnimationDrawable animLoading;

	// Update view that initData adds when checkNeedUpdate returns a list; the handler removes it
	// on code 3.
	CzDownActivity m_dn;
	// Name of the splash file under the app files directory, and also the key under which its
	// installed version is stored.
	private String strAct;
	// Version number from the config reply; it is compared with the stored one and written back
	// once the download reports code 2.
	private int    serVer;
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 2:
					mainLayout.removeAllViews();
					tools.dm_write(strAct, serVer+"", FlashActivity.this);
					initData();
					break;
				case 3:
					mainLayout.removeView(m_dn);
					finish();
					break;
				
				case 4:
					AlertNoLink();
					break;
				case -1:
					mainLayout.removeAllViews();
					initData();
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
		tools.mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		tools.mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// A 1280-wide display is always treated as 1280x720, whatever height the window manager
		// reports.
		if(tools.mScreenWidth==1280){
			tools.mScreenHeight=720;
		}
		
		tools.g_nDensity = getResources().getDisplayMetrics().density;

		mainLayout = new AbsoluteLayout(this);
		setContentView(mainLayout);
     
		if(!tools.isNetworkConnected(this)){
			AlertNoLink();
		}else{
			tools.myuuid=runCheckUUID();		
			// initData uses the no-argument getInstance, and every path into initData passes
			// through this call first.
			PPostManager.getInstance(getApplicationContext());
			String baseURL = "http://content.example/inis/active_flash.ini"; 
			String rest=post2(baseURL);
			if(rest==null){
				AlertNoLink();
				return;
			}
			// The reply is read as active flag, file name, version. For example, "1,splash,7"
			// gives isActive 1, strAct "splash" and serVer 7, and the file is downloaded when the
			// version stored for "splash" is below 7.
			String[] splits = rest.split(",");  
			
			strAct=splits[1];
			// The name is checked before it reaches any file path or download, so a reply that
			// points outside the files directory ends the app instead.
			if(!isInsideFilesDir(strAct)){
				AlertNoLink();
				return;
			}
			tools.isActive=Integer.parseInt(splits[0]);
			serVer=Integer.parseInt(splits[2]);
			
			String[] fileList = {splits[1]};
            // When isActive is 0, the bundled image is shown and nothing is downloaded, whatever
            // the versions are.
            if(tools.isActive>0 && tools.dm_readasint(strAct, this)<serVer){
            	CzDownLoadList listTask = new CzDownLoadList(this);  
    			listTask.setDownLoadMsgHandle(handler);
    			listTask.downFileByList(fileList);    			
    			addLoadingAnim();
            }else{
            	initData();
            }
		}		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	// Both paths are resolved canonically, so "..", "." and links collapse before the compare; for
	// example, "../x" resolves beside the files directory and fails. The trailing separator stops
	// a sibling such as files2/x from matching the prefix, and the directory itself never matches.
	// An IOException counts as outside.
	private static boolean isInsideFilesDir(String name) {
		try {
			File base = new File("/data/data/cn.lanbedor.ih/files/").getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void addLoadingAnim(){
		
		animLoading=tools.addAnimate_ex(this, 640, 360,
				   "loading_", 10, 100, false, 0, mainLayout, 0.5,0.5);
		
		// The animation is started half a second after it is added, not at once.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				animLoading.start();
			}
		}, 500);
	}
	
	// Shows the no-network toast, then after five seconds finishes and ends the whole process with
	// System.exit(0). The callers in onCreate return right after, so nothing else is set up.
	private void AlertNoLink(){
    	Toast.makeText(this, "检查不到网络链接，请稍后再试！",Toast.LENGTH_LONG).show();
		handler.postDelayed(new Runnable() {
			public void run() {				
				finish();
				System.exit(0);
			}
		}, 5000);
	}
	
	private void initData(){
		// Inactive mode shows the bundled flashpg drawable; active mode shows the downloaded
		// strAct file.
		if(tools.isActive==0){
			tools.addPicF(this, 0, 0, R.drawable.flashpg, -1, mainLayout, 0, 0);
		}else{			
			tools.addPicF_ex(this, 0, 0, "/data/data/cn.lanbedor.ih/files/"+strAct, -1, mainLayout, 0, 0);
		}
		PPostManager.getInstance().appendGetParas(1);
		
		// This Handler is created on the main thread, so the update check and the view changes run
		// there, three seconds after the splash is drawn.
		new Handler().postDelayed(new Runnable(){
            public void run() { 
            	String[] ful=CzDownActivity.checkNeedUpdate("http://content.example/inis/MainActivity3.0.txt","MainActivity", FlashActivity.this);
            	// On a null result MainActivity starts and this activity finishes. Otherwise the
            	// CzDownActivity view is added and later reports back through the handler.
            	if(ful==null ){
            		Intent intent = new Intent(FlashActivity.this, MainActivity.class);			
                    startActivity(intent);
                    FlashActivity.this.finish();
            	}else{
            		m_dn = new CzDownActivity(FlashActivity.this);
            		m_dn.setProper(0, ful , "", "MainActivity");
            		m_dn.setActHandler(handler);
        			m_dn.startLoading(true);	
        			mainLayout.addView(m_dn);        			
            	}
            }
       }, 3000);
	}
	
	// Masking with 0xFF keeps negative bytes positive, and a one-digit result is left-padded, so
	// each byte gives two lowercase hex digits; for example, {0x0A, (byte)0xFF} gives "0aff".
	public static String byte2hex(byte[] b) {
		StringBuffer hs = new StringBuffer(b.length);
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1)
				hs = hs.append("0" + stmp);
			else
				hs = hs.append(stmp);
		}
		return String.valueOf(hs);
	}
	
	// Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
	// IPv6. It returns null if there is none or if the listing throws.
	public static String getLocalIpAddress() {
		NetworkInterface intf;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}

	// Maps the address from getLocalIpAddress back to its interface and hex-encodes that hardware
	// address in upper case. Any exception along the way leaves the empty string as the result.
	public static String getLocalMacAddressFromIp(Context context) {
		String mac_s = "";
		try {
			byte[] mac;
			NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));
			mac = ne.getHardwareAddress();
			mac_s = byte2hex(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac_s.toUpperCase();
	}
	
	
	// Walks the interfaces in enumeration order and returns the upper-case hex hardware address of
	// the first one named eth… or wlan… that has an address. The name must be longer than the
	// prefix, so a bare "eth" or "wlan" never matches. With no such interface it falls back to
	// getLocalMacAddressFromIp.
	public String runCheckUUID(){
		NetworkInterface intf;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				intf = en.nextElement();
				String intfName = intf.getName();
				
				if (intfName.length() > 3) {
					String sign = intfName.substring(0, 3);
					if (sign.equals("eth") && intf.getHardwareAddress() != null) {
						Log.e("eth", byte2hex(intf.getHardwareAddress()).toUpperCase());
						return byte2hex(intf.getHardwareAddress()).toUpperCase();
					}
				}

				if (intfName.length() > 4) {
					String sign1 = intfName.substring(0, 4);
					if (sign1.equals("wlan") && intf.getHardwareAddress() != null) {
						return byte2hex(intf.getHardwareAddress()).toUpperCase();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		
		return getLocalMacAddressFromIp(this);
	}
	
	// A blocking GET with 30-second connect and read timeouts. It returns the body only on status
	// 200, and null for any other status or exception, which onCreate treats as no network.
	public  String post2(String pars){		
		HttpGet request = new HttpGet(pars);
		System.out.println("par:"+pars);
		String result = null;
		try {
			HttpClient ht=new DefaultHttpClient();
			ht.getParams().setParameter("http.connection.timeout", 30000);
			ht.getParams().setParameter("http.socket.timeout", 30000);
			HttpResponse httpResponse = ht.execute(request);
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
