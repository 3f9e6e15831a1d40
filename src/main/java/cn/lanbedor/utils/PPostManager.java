/*
 * Fetches a UI resource version list as comma-separated text over HTTP, caches it locally through
 * tools, and parses it into a static list that getUiVersion searches by index. Work runs on a
 * two-thread pool: appendGetParas queues either readFileVersion, which uses the local cache or
 * else the bundled asset, or refreshFileVersion, which tries the network and falls back to
 * readFileVersion. The static _context must be set before either runs. The constructor turns on
 * StrictMode logging for the thread that builds the instance; dealloc relaxes it and shuts the
 * pool.
 */
package cn.lanbedor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class PPostManager {

	/**
	 * Static and shared by all callers; each successful parse clears and refills it.
	 */
	private static ArrayList< struct_uiver >			_arrVer = new ArrayList< struct_uiver >();
	private static PPostManager _curInstance = null;
	ExecutorService pool;
	/**
	 * Static. Set it through getInstance(Context) or setContext before any read, since the file
	 * helpers and getFromAssets need it.
	 */
	private static Context _context = null;
	
	/**
	 * Task codes for appendGetParas.
	 */
	public static final int FUNC_READ_UI_VERSION = 0;
	public static final int FUNC_REFRESH_UI_VERSION = 1;

	public class BuyInfos {
		int checkBoxW;
		int checkBoxH;
		int x;
		int y;
		int tag;
		int lid;
		int cindexL;
		int cindexR;
		int cindexU;
		int cindexD;
		int neednxpg;
		int needftpg;
		String res_nor;
		String res_paid;
		int jpLid;
	}

	public class PaidInfo {
		int lid;
		int paid;
	}

	/**
	 * One parsed line: index, name and version, taken from columns 0, 1 and 2.
	 */
	public class struct_uiver {
		int index;
		String name;
		int ver;

		public struct_uiver() {
			index = 0;
			name = "";
			ver = 0;
		}
	}

	/**
	 * The policy applies only to the constructing thread and only logs violations.
	 */
	public PPostManager() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectAll().penaltyLog()
				.build());
		pool = Executors.newFixedThreadPool(2);
	}

	public static PPostManager getInstance() {
		if (_curInstance == null) {
			_curInstance = new PPostManager();
		}
		return _curInstance;
	}
	
	/**
	 * Replaces _context on every call, even when the instance already exists.
	 */
	public static PPostManager getInstance(Context ct) {
		if (_curInstance == null){
			_curInstance = new PPostManager();
		}
		_context = ct;
		return _curInstance;
	}
	
	public static void setContext(Context ct) {
		_context = ct;
	}

	/**
	 * getInstance must have run first; this only queues the refresh and returns at once.
	 */
	public static void appDataInit() {
		_curInstance.appendGetParas(FUNC_REFRESH_UI_VERSION);
	}

	public synchronized void refreshFileVersion() {
		
		String returnStr = null;
			
		// Up to six attempts in a row, one plus five retries, with no pause between them.
		returnStr = post2("http://media.example/inis/ui_resversion.ini");
		int count = 0;
		while (returnStr == null && count < 5){
			returnStr = null;
			returnStr = post2("http://media.example/inis/ui_resversion.ini");
			count++;
		}
		// After all attempts fail, the last saved or bundled list is loaded instead.
		if (returnStr == null) {
			Log.e("PostManager","Get Para Error,file:ui_resversion");
			readFileVersion();
			return;
		}
		
		//对版本的文件进行本地储存 应用时取本地文件
		tools.dm_wpost("ui_resversion.ini", returnStr, _context);
		_arrVer.clear();
		// Example: the line "3,home,12" gives index 3, name "home" and version 12. atoi trims, so
		// a trailing carriage return on the last column is accepted.
		String[] strLines = returnStr.trim().split("\n");
		// 跳过空行及以 # 或 @ 开头的行
		for (int i = 0; i < strLines.length; i++) {
			struct_uiver su;

			// Lines with fewer than three comma fields throw ArrayIndexOutOfBoundsException, which
			// ends the parse with only the earlier entries kept.
			if (!strLines[i].equals("\n") && !strLines[i].equals("")) {
				String sTemp = strLines[i].substring(0, 1);
				if (sTemp.equals("#") || sTemp.equals("@")) {
					continue;
				}
				String[] strColumns = strLines[i].split(",");

				su = new struct_uiver();
				su.index = atoi(strColumns[0]);
				su.name = strColumns[1];
				su.ver = atoi(strColumns[2]);
				_arrVer.add(su);
			}
		}

	}
	
	public synchronized void readFileVersion() {
		
		String returnStr = tools.dm_rpost("ui_resversion.ini",_context);

		// An empty string from the cache counts as no file, so the bundled asset is read instead.
		if (returnStr.equals("")) {
			//获取不到文件 需要读 资源文件
			returnStr = getFromAssets(_context, "ui_resversion.ini");
			if (returnStr == null) {
				Log.e("PostManager","Read Para Error,file:ui_resversion");
				return;
			}
		}
		// Also writes back the asset text, so the next read finds it in the cache.
		tools.dm_wpost("ui_resversion.ini", returnStr, _context);
		_arrVer.clear();
		String[] strLines = returnStr.trim().split("\n");
		// 跳过空行及以 # 或 @ 开头的行
		for (int i = 0; i < strLines.length; i++) {
			struct_uiver su;

			if (!strLines[i].equals("\n") && !strLines[i].equals("")) {
				String sTemp = strLines[i].substring(0, 1);
				if (sTemp.equals("#") || sTemp.equals("@")) {
					continue;
				}
				String[] strColumns = strLines[i].split(",");

				su = new struct_uiver();
				su.index = atoi(strColumns[0]);
				su.name = strColumns[1];
				su.ver = atoi(strColumns[2]);
				_arrVer.add(su);
			}
		}
	}

	/**
	 * The anonymous Thread serves only as a Runnable on the pool; an unknown type does nothing.
	 */
	public void appendGetParas(final int type) {
		Thread th = new Thread() {
			public void run() {
				switch (type) {
				case FUNC_READ_UI_VERSION:
					readFileVersion();
					break;

				case FUNC_REFRESH_UI_VERSION:
					refreshFileVersion();
					break;
				default:
					break;
				}
			}
		};
		pool.execute(th);
	}

	/**
	 * Linear scan that returns the first matching index; it returns 0 when nothing matches or
	 * before any parse.
	 */
	public static int getUiVersion(int uiindex) {
		for (int i = 0; i < _arrVer.size(); i++) {
			PPostManager.struct_uiver temp = _arrVer.get(i);
			if (uiindex == temp.index) {
				return temp.ver;
			}
		}

		return 0;
	}

	public void dealloc() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll().build());
		pool.shutdown();
	}

	// /--------------util
	// functions----------------//
	public static int atoi(String str) {
		// "" and "0" give 0; other text is trimmed and parsed, so " 7 " gives 7, while non-numeric
		// text or blanks throw NumberFormatException.
		if (str.equals("") || str.equals("0")) {
			return 0;
		}
		return Integer.parseInt(str.trim());
	}

	/**
	 * Appends "\n" after each line, as the static overload does.
	 */
	public String getFromAssets(String fileName) {
		// Reads through the static _context; any exception is printed and null is returned.
		try {
			InputStreamReader inputReader = new InputStreamReader(_context
					.getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line + "\n";
			bufReader.close();
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same as the overload above but with an explicit context, so it works before _context is set.
	 */
	public static String getFromAssets(Context ct, String fileName) {
		try {

			InputStreamReader inputReader = new InputStreamReader(ct
					.getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line + "\n";
			bufReader.close();
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 发送 GET 请求
	 */
	public String post(String pars) {	
		// pars is appended to the query without encoding; null is returned on a non-200 status or
		// any exception.
		String returnStr = null;
		HttpGet request = new HttpGet(
				"http://media.example/index.aspx?" + pars);
		System.out.println("par:" + pars);
		try {

			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				returnStr = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:"+ returnStr);
			}
		} catch (Exception ex) {
			System.out.println("error occurs");
		}
		return returnStr;
	}
	
	/**
	 * Takes a full URL, unlike post; null again means failure.
	 */
	public String post2(String pars) {
		String returnStr = null;
		HttpGet request = new HttpGet(pars);
		System.out.println("par:" + pars);
		try {
			// A new client is made for each request.
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				returnStr = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:"+ returnStr);
			}
		} catch (Exception ex) {
			System.out.println("error occurs");
		}
		return returnStr;
	}

}
