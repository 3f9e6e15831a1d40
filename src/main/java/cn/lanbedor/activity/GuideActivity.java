/*
 * Runs a first-run guide on a remote-driven screen. If the backend is unreachable, it shows a
 * toast and exits; otherwise it reads the device identity and either shows a log-in-or-skip guide
 * or goes straight to FlashActivity. Logging in shows a QR page in a WebView, whose JavaScript
 * alert hands over an authorization code. That code starts a chain of HTTP requests that
 * resultHandler routes by message code, ending in backend registration and a binding check. D-pad
 * keys move focus inside the active layer, which focusLayer and cindex track, and updateCheck
 * swaps the matching bitmaps from ulive and livec.
 */
package cn.lanbedor.activity;

import ContentProvider.ProviderUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lanbedor.ih.R;
import cn.lanbedor.utils.Configure;
import cn.lanbedor.utils.FilePath;
import cn.lanbedor.utils.MyBitmapTask;
import cn.lanbedor.utils.MyTask;
import cn.lanbedor.utils.OnDataFinishedListener;
import cn.lanbedor.utils.PPostManager;
import cn.lanbedor.utils.Platconst;
import cn.lanbedor.utils.czImgLoader;
import cn.lanbedor.utils.tools;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GuideActivity extends Activity {
	private static final String TAG = "GuideActivity";
	/**
	 * Four stacked layers: each step brings its own layer to the front and empties the previous
	 * step's layer.
	 */
	private AbsoluteLayout mainLayout, loginLayout, chooseBoundLayout,
			boundLayout;
	private Timer timer;
	/**
	 * Selected button on the bind-or-skip layer; left and right keys cycle it between 1 and 2.
	 */
	private int cindex = 1;
	private Handler mMainHandler;
	/**
	 * On the first layer, true means the login button has focus and false means the skip button
	 * has.
	 */
	private boolean login = true;
	/**
	 * UI resource version from PPostManager; it is passed to every download and recorded per file
	 * under txDatas when a download finishes.
	 */
	private int resVer = 0;
	/**
	 * Unfocused button bitmaps at indices 0 login, 1 bound, 2 unbound, 3 unlogin; livec holds the
	 * focused versions at the same indices. Both arrays are filled by the background loader thread
	 * and again by cild.
	 */
	private Bitmap[] ulive = new Bitmap[4];
	private Bitmap[] livec = new Bitmap[4];
	private WebView webView;
	/**
	 * Active step: 1 guide, 2 login QR page, 3 bind-or-skip choice, 4 binding QR. Only 1 and 3
	 * react to arrow and OK keys.
	 */
	private int focusLayer = 1;
	private String url, code = null;
	private ImageView mycode;
	private Handler mHandler = new Handler();
	/**
	 * Back presses counted within the 2-second window that exit() uses.
	 */
	private int backKeyCount = 0;
	/**
	 * Message codes for resultHandler: each says which HTTP reply a message carries, and error
	 * (-1) marks a failed request.
	 */
	private int access_token = 200;
	private int check_access_token = 201;
	private int refresh_token = 202;
	private int get_userinfo = 203;
	private int bound_finish = 1000;
	private int error = -1;
	String convertCode = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();
	/**
	 * Download callback passed to the tools helpers. Type 1 places a picture: with a context it
	 * builds a new ImageView on the UI thread, otherwise it updates the existing view after 10 ms.
	 * Type 2 is a button-state bitmap, which is reloaded from the save directory into ulive or
	 * livec by file name before focus is redrawn.
	 */
	public czImgLoader cild = new czImgLoader() {
		@Override
		public void onLoadSuccess(final Object obj, final String fName,
				final ArrayList<Integer> types) {
			// The version is recorded for every finished file before types is checked, so even a
			// null types list updates the record.
			tools.dm_writeInt("txDatas", fName, resVer, GuideActivity.this);
			if (types == null)
				return;
			for (int j = 0; j < types.size(); j++) {
				if (types.get(j) == 1) {
					czImgLoader.czImgLoaderData data = (czImgLoader.czImgLoaderData) obj;
					if (data.ctx != null) {
						runOnUiThread(new Runnable() {
							public void run() {
								Log.e("EEEEEEEEEE", "down success and load:"
										+ fName);
								czImgLoader.czImgLoaderData data = (czImgLoader.czImgLoaderData) obj;
								ImageView img = tools.addPicF(data.ctx,
										data.bmp, data.tag, data.layoutparams,
										data.layer);
								// Only visible pictures fade in, over 500 ms.
								if (img.getVisibility() != View.INVISIBLE)
									img.startAnimation(tools.createAlphaAni(0f,
											1f, 0, 500));
							}
						});
					} else {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								czImgLoader.czImgLoaderData data = (czImgLoader.czImgLoaderData) obj;
								ImageView img = data.img;
								tools.compareAddPic(img, data.x, data.y,
										fName, data.tag, data.layer, data.aX,
										data.aY, data.sX, data.sY);
								img.startAnimation(tools.createAlphaAni(0f, 1f,
										0, 500));
							}
						}, 10);
					}
				} else if (types.get(j) == 2) {
					if (fName.equals("ac_login_wx1.png")) {
						ulive[0] = tools.streamLoadBmp(FilePath.saveDirFile
								+ "ac_login_wx1.png");
					} else if (fName.equals("ac_bound1.png")) {
						ulive[1] = tools.streamLoadBmp(FilePath.saveDirFile
								+ "ac_bound1.png");
					} else if (fName.equals("ac_unbound1.png")) {
						ulive[2] = tools.streamLoadBmp(FilePath.saveDirFile
								+ "ac_unbound1.png");
					} else if (fName.equals("ac_unlogin1.png")) {
						ulive[3] = tools.streamLoadBmp(FilePath.saveDirFile
								+ "ac_unlogin1.png");
					} else if (fName.equals("ac_login_wx2.png")) {
						livec[0] = tools.streamLoadBmp(FilePath.saveDirFile
								+ "ac_login_wx2.png");
					} else if (fName.equals("ac_bound2.png")) {
						livec[1] = tools.streamLoadBmp(FilePath.saveDirFile
								+ "ac_bound2.png");
					} else if (fName.equals("ac_unbound2.png")) {
						livec[2] = tools.streamLoadBmp(FilePath.saveDirFile
								+ "ac_unbound2.png");
					} else if (fName.equals("ac_unlogin2.png")) {
						livec[3] = tools.streamLoadBmp(FilePath.saveDirFile
								+ "ac_unlogin2.png");
					}
						// Runs for every type-2 file, including names not listed above, so focus
						// is redrawn through handler on the main thread after each bitmap arrives.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								updateCheck();
							}
						}, 10);
				}
			}
		}

		@Override
		public void onLoadFail(String fName, int errCode) {
		}
	};

	/**
	 * Sets screen metrics and layers, checks reachability, then picks between the guide and going
	 * straight to FlashActivity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("Activity", "GuideActivity");
		tools.mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		tools.mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// A width of 1280 forces the height to 720, whatever height the display reports.
		if (tools.mScreenWidth== 1280)
			tools.mScreenHeight=720;
		tools.g_nDensity = getResources().getDisplayMetrics().density;
		mainLayout = new AbsoluteLayout(this);
		setContentView(mainLayout);
		loginLayout = new AbsoluteLayout(this);
		chooseBoundLayout = new AbsoluteLayout(this);
		boundLayout = new AbsoluteLayout(this);
		PPostManager mgr=PPostManager.getInstance();
		// isInternetReachable makes a blocking GET here; if it fails, the guide is never built and
		// the process ends 5 s after the toast.
		if (!isInternetReachable()) {
			AlertNoLink();
		} else {
			FilePath.getSaveDir(this);
			Platconst.initConfige();
			// The device id is an uppercase hex MAC address from runCheckUUID.
			Configure.myuuid = runCheckUUID(this);
			Log.v(TAG, "tools.myuuid=" + Configure.myuuid);
			
			// Only on ipvj, the provider's deviceCode is stored in ijuuid and later sent as the
			// mac parameter at registration; query errors are only logged and leave ijuuid
			// unchanged.
			if (Configure.platform.equals("ipvj")){
				ContentResolver contentResolver = getContentResolver();
				Cursor cursor = null;
				try {
				cursor = contentResolver.query(Uri.parse("content://HiveViewAuthoritiesDataProvider/TABLE_DEVICE_INFO"),
				null, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
		 			String deviceCode = cursor.getString(cursor.getColumnIndex("deviceCode"));
		 			Configure.ijuuid = deviceCode;
				}
				} catch (Exception e) {
					Log.i(TAG, "Get deviceInfo error !");
				} finally {
					if (cursor != null && !cursor.isClosed())
					cursor.close();
				}
			}
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// An optional promo_code extra is copied into Configure.convertCode.
			if(bundle != null){
				Configure.convertCode= bundle.getString("promo_code");
			}
			ProviderUtils.selectionData(this);
			// The guide appears only when GUIDE_KEY was never set and there is no session. The
			// flag is set at once, so leaving midway still skips the guide next time.
			if (tools.dm_getBool("account", "GUIDE_KEY", GuideActivity.this) == false
					&& Configure.session == null) {
				resVer = mgr.getUiVersion(0);
				tools.addPicF_dlnative(this, cild, 0, 0,
						"ac_guide_bg1.png", -1, mainLayout, 0.0, 0.0, resVer);
				// Tags 1 and 2 let changePic replace these two buttons later; the starting images
				// match login=true, with login focused.
				tools.addPicF_dl2(this,cild,438, 242, "ac_login_wx2.png",
						1, mainLayout,0.5,0.5);
				tools.addPicF_dl2(this,cild,842, 242, "ac_unlogin1.png",
						2, mainLayout,0.5,0.5);
				tools.dm_setBool("account", "GUIDE_KEY", true, this);
				// Fetches all eight state bitmaps off the main thread; type 2 also makes cild
				// reload each one into the arrays when its download finishes.
				new Thread(new Runnable() {
					public void run() {
						ulive[0] = tools.streamLoadBmp(GuideActivity.this, cild,
								"ac_login_wx1.png", 2, resVer);
						ulive[1] = tools.streamLoadBmp(GuideActivity.this, cild,
								"ac_bound1.png", 2, resVer);
						ulive[2] = tools.streamLoadBmp(GuideActivity.this, cild,
								"ac_unbound1.png", 2, resVer);
						ulive[3] = tools.streamLoadBmp(GuideActivity.this, cild,
								"ac_unlogin1.png", 2, resVer);
						livec[0] = tools.streamLoadBmp(GuideActivity.this, cild,
								"ac_login_wx2.png", 2, resVer);
						livec[1] = tools.streamLoadBmp(GuideActivity.this, cild,
								"ac_bound2.png", 2, resVer);
						livec[2] = tools.streamLoadBmp(GuideActivity.this, cild,
								"ac_unbound2.png", 2, resVer);
						livec[3] = tools.streamLoadBmp(GuideActivity.this, cild,
								"ac_unlogin2.png", 2, resVer);
					}
				}).start();

				// The layers are added after the background image so they stack above it.
				mainLayout.addView(loginLayout);
				mainLayout.addView(chooseBoundLayout);
				mainLayout.addView(boundLayout);
			} else {
				intent();
			}
		}

	}

	/**
	 * Step 2: loads the QR login page into a WebView on loginLayout, keeping any followed links
	 * inside the same WebView. MyWebChromeClient picks the code out of the page's alert, and the
	 * page script can reach DemoJavaScriptInterface as demo.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void login() {
		focusLayer = 2;
		loginLayout.bringToFront();
	 url = "https://open.weixin.qq.com/connect/qrconnect?appid=WECHAT_APP_ID&redirect_uri=http%3a%2f%2fwww.vendor.example%2fottwx%2fredirect.html&response_type=code&scope=snsapi_login&state=123#wechat_redirect";
		webView = tools.addWebView(this, 270, 125, 739, 420, loginLayout);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		tools.addPicF_dlnative(this, cild, 0, 0,
				"ac_login_wxbg.png", -1, loginLayout, 0.0, 0.0, resVer);
	}

	/**
	 * Step 3, reached when login finds no binding: clears the login layer, sets USER_LOGIN_KEY and
	 * shows bind (tag 1, focused) and skip (tag 2), matching the default cindex of 1.
	 */
	private void chooseBound() {
		focusLayer = 3;
		chooseBoundLayout.bringToFront();
		loginLayout.removeAllViews();
		tools.dm_setBool("account", "USER_LOGIN_KEY", true, this);
		tools.addPicF_dlnative(this, cild, 0, 0,
				"ac_guide_bg2.png", -1, chooseBoundLayout, 0.0, 0.0, resVer);
		tools.addPicF_dl2(this,cild,434, 324, "ac_bound2.png",
				1, chooseBoundLayout,0.5,0.5);
		tools.addPicF_dl2(this,cild,842, 324,"ac_unbound1.png",
				2, chooseBoundLayout,0.5,0.5);
	}

	/**
	 * Step 4: shows a QR bitmap that MyBitmapTask fetches for the current session, then polls
	 * until bound_finish arrives, which cancels the timer and opens FlashActivity.
	 */
	@SuppressLint("HandlerLeak")
	private void newBound() {
		focusLayer = 4;
		boundLayout.bringToFront();
		chooseBoundLayout.removeAllViews();
		tools.addPicF_dlnative(this, cild, 0, 0,
				"ac_bound_wxbg.png", -1, boundLayout, 0.0, 0.0, resVer);
		tools.addPicF_dl2(this,cild,321, 409, "ac_bound_wxbg.png",
				1, boundLayout,0.5,0.5);
		mycode = tools.addBankF(this, 360, 300, 250, 250, boundLayout,0.0,0.0);
		mycode.setVisibility(View.VISIBLE);
		new MyBitmapTask(mycode,"https://www.vendor.example/apiv3.aspx?func=2&se="+Configure.session).execute();
		// Built on the main thread so that messages from the polling threads are handled there; it
		// exists before the timer's first run at 5 s.
		mMainHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				Log.i(TAG, "Got an incoming message from the child thread");
				if (msg.what == bound_finish) {
					timer.cancel();
					intent();
				}

			};
		};
		// poll the binding state every 5 seconds
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkBoundThread();
			}
		}, 5000, 5000);
	}

	/**
	 * One poll per timer tick, each on a new thread. Any non-null reply counts as bound; a failure
	 * shows the expired-login toast but leaves the timer polling.
	 */
	private void checkBoundThread() {
		new Thread(new Runnable() {
			public void run() {
				Log.e(TAG, "" + Thread.currentThread().getName());
				MyTask mt = new MyTask("https://www.vendor.example/apiv3.aspx?func=5&se="+Configure.session);
				mt.setOnDataFinishedListener(new OnDataFinishedListener() {
					@Override
					public void onDataSuccessfully(String SourceFromServer) {
						if (SourceFromServer != null) {
							Message msg = mMainHandler.obtainMessage();
							msg.what = bound_finish;
							msg.sendToTarget();
						}
					}
					@Override
					public void onDataFailed() {
						System.out.println("onDataFailed");
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(GuideActivity.this, R.string.login_out_date,
										Toast.LENGTH_LONG).show();
							}
						});
					}
				});
				mt.execute();
			};
		}).start();
	}

	/**
	 * Redraws buttons from the current state. On layer 1 with login true, tag 1 gets livec[0] and
	 * tag 2 gets ulive[3]; false swaps them. On layer 3, tags 1 and 2 use indices 1 and 2, so
	 * cindex 2 gives ulive[1] on bind and livec[2] on skip. Other layers are left alone.
	 */
	private void updateCheck() {
		if (focusLayer == 1) {
			if (login) {
				tools.changePic(1, livec[0], mainLayout);
				tools.changePic(2, ulive[3], mainLayout);
			} else {
				tools.changePic(1, ulive[0], mainLayout);
				tools.changePic(2, livec[3], mainLayout);
			}
		}
		if (focusLayer == 3) {
			for (int i = 0; i < 2; i++) {
				if (cindex ==(i+1))
					tools.changePic(i+1, livec[i+1], chooseBoundLayout);
				else
					tools.changePic(i+1, ulive[i+1], chooseBoundLayout);
			}
			return;
		}

	}

	/**
	 * Every key first goes to proKeyCode1, and back also starts the two-press exit; returning
	 * false leaves the event unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		proKeyCode1(keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	private void proKeyCode1(int keyCode) {

		switch (keyCode) {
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
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			onKeyPressOK();
			break;
		default:
			break;
		}

	}

	/**
	 * On layer 1, OK logs in or skips to FlashActivity; on layer 3 it starts binding or skips.
	 * Layers 2 and 4 ignore OK.
	 */
	private void onKeyPressOK() {
		if (focusLayer == 1) {
			if (login) {
				login();
			} else {
				intent();
			}
		} else if (focusLayer == 3) {
			if (cindex == 1) {
				newBound();
			} else if (cindex == 2) {
				intent();
			}
		}
	}

	/**
	 * Right selects skip on layer 1. On layer 3, cindex goes 1 to 2, and 2 to 3, which wraps back
	 * to 1.
	 */
	private void onKeyPressRight() {
		if (focusLayer == 1) {
			login = false;
		}
		if (focusLayer == 3) {
			cindex++;
			if (cindex == 3)
				cindex = 1;
		}
		updateCheck();
	}

	/**
	 * Left selects login on layer 1. On layer 3, cindex goes 2 to 1, and 1 to 0, which wraps to 2.
	 */
	private void onKeyPressLeft() {
		if (focusLayer == 1) {
			login = true;
		}
		if (focusLayer == 3) {
			cindex--;
			if (cindex == 0)
				cindex = 2;
		}
		updateCheck();
	}

	private void onKeyPressDown() {

	}

	private void onKeyPressUp() {

	}

	/**
	 * Exposed to the page as demo. Bridge calls arrive off the main thread, so the script call is
	 * posted through mHandler before the WebView is touched.
	 */
	final class DemoJavaScriptInterface {

		@JavascriptInterface
		public void clickOnAndroid() {
			Log.v(TAG, "clickOnAndroid");
			mHandler.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:Wave()");
				}
			});
		}
	}

	/**
	 * The page delivers the code as an alert message like "code=abc"; the text between the first
	 * and second '=' becomes the code, here "abc". Confirming the result and returning true means
	 * no dialog is shown.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			code = message.split("=")[1];
			Log.d(TAG, "code received");
			// Posts the token exchange so it starts after this callback returns; an empty code
			// starts nothing.
			new Handler().post(new Runnable() {
				public void run() {
					if (!code.isEmpty()) {
						String	strUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=WECHAT_APP_ID&secret=WECHAT_APP_SECRET&code="
								+ code
								+ "&grant_type=authorization_code";
						connServerForResult(strUrl, access_token);
					}
				}
			});
			result.confirm();
			return true;

		}
	}
 
	/**
	 * Sends a GET and posts the body to resultHandler under the given code. A non-200 status posts
	 * nothing, so the chain just stops. Protocol and IO errors post the error code, which shows a
	 * toast.
	 */
	private void connServerForResult(String strUrl, int what) {
		HttpGet httpRequest = new HttpGet(strUrl);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				Message msg = resultHandler.obtainMessage(what, strResult);
				msg.sendToTarget();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Message msg = resultHandler.obtainMessage(error);
			msg.sendToTarget();

		} catch (IOException e) {
			e.printStackTrace();
			Message msg = resultHandler.obtainMessage(error);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Stores the nickname from the user-info reply; bad JSON leaves the earlier nickname in place.
	 */
	public void get_userinfo(String strResult) {
		Log.v(TAG, "get_userinfo" + strResult);
	try {
			JSONTokener jsonParser = new JSONTokener(strResult);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			Configure.nickname=jsonObj.getString("nickname");
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	/**
	 * Switches to FlashActivity and finishes this activity so back does not return to the guide.
	 */
	public void intent() {
		Intent intent = new Intent();
		intent.setClass(GuideActivity.this, FlashActivity.class);
		startActivity(intent);
		GuideActivity.this.finish();
	}
	/**
	 * Reads the token-exchange reply. A missing key throws at that key, so keys read before it are
	 * already stored.
	 */
	private void  parseJsonMulti(String strResult) {
		Log.v(TAG, "parseJsonMulti");
		try {
			JSONTokener jsonParser = new JSONTokener(strResult);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			Configure.access_token=jsonObj.getString("access_token");
			Configure.refresh_token=jsonObj.getString("refresh_token");
			Configure.openid=jsonObj.getString("openid");
			Log.v(TAG, "tools.openid=" + Configure.openid);
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	/**
	 * True only when errmsg is exactly "ok"; a missing key or bad JSON gives false, which leads
	 * resultHandler to refresh the token.
	 */
	public boolean check_access_token(String strResult) {
		Log.v(TAG, "check_access_token");
		boolean result = false;
		try {
			JSONTokener jsonParser = new JSONTokener(strResult);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			if (jsonObj.getString("errmsg").equals("ok")) {
				result = true;
			}
		}catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Replaces both tokens from the refresh reply, keeping the existing openid.
	 */
	public void fresh_token(String strResult) {
		Log.v(TAG, "fresh_token");
		try {
			JSONTokener jsonParser = new JSONTokener(strResult);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			Configure.access_token=jsonObj.getString("access_token");
			Configure.refresh_token=jsonObj.getString("refresh_token");

		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	// 网络不通时弹出的提示
	private void AlertNoLink() {

		// Shows the toast, then finishes and ends the process 5 s later.
		Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				GuideActivity.this.finish();
				System.exit(0);

			}
		}, 5000);

	}

	/**
	 * Returns the first non-loopback address in enumeration order, IPv4 or IPv6, or null when none
	 * is found or enumeration fails.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;

	}

	/**
	 * Finds the interface holding the local IP and formats its hardware address; any failure keeps
	 * mac_s empty, so the method returns "".
	 */
	public static String getLocalMacAddressFromIp(Context context) {
		String mac_s = "";
		try {
			byte[] mac;
			NetworkInterface ne = NetworkInterface.getByInetAddress( InetAddress.getByName(getLocalIpAddress()));
			mac = ne.getHardwareAddress();
			mac_s = byte2hex(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac_s.toUpperCase();
	}

	// MAC address of the first eth or wlan interface, else the one bound to the local IP
	public static String runCheckUUID(Context context) {
		// Interfaces are scanned in enumeration order and the first match wins. A name must be
		// longer than 3 characters to match eth (eth0 does, eth does not) and longer than 4 to
		// match wlan.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				String intfName = intf.getName();
				String sign = "";
				if (intfName.length() > 3)
					sign = intfName.substring(0, 3);

				if (sign.equals("eth")) {
					Log.e("eth",byte2hex(intf.getHardwareAddress()).toUpperCase());
					return byte2hex(intf.getHardwareAddress()).toUpperCase();
				}

				if (intfName.length() > 4)
					sign = intfName.substring(0, 4);

				if (sign.equals("wlan"))
					return byte2hex(intf.getHardwareAddress()).toUpperCase();

			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return getLocalMacAddressFromIp(context);
	}

	/**
	 * Two lowercase hex digits per byte, without separators: {0x0A, 0xFF} gives "0aff". Callers
	 * uppercase the result.
	 */
	public static String byte2hex(byte[] b) {
		StringBuffer hs = new StringBuffer(b.length);
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1)
				hs = hs.append("0").append(stmp);
			else {
				hs = hs.append(stmp);
			}
		}
		return String.valueOf(hs);
	}

	/**
	 * Drives the login chain on the main thread: access_token, then check_access_token, then
	 * get_userinfo directly or after refresh_token, then backend registration and the binding
	 * check. Each reply arrives as a message whose what names the step.
	 */
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			int code = msg.what;
			if (code == access_token) {
				String result = msg.obj.toString();
				parseJsonMulti(result);
				String strUrl = "https://api.weixin.qq.com/sns/auth?access_token="+ Configure.access_token+"&openid="+Configure.openid;
				connServerForResult(strUrl, check_access_token);
			} else if (code == check_access_token) {
				String result = msg.obj.toString();
				if(check_access_token(result)){//access_token有效
					String strUrl="https://api.weixin.qq.com/sns/userinfo?access_token="+ Configure.access_token+"&openid="+Configure.openid;
					connServerForResult(strUrl, get_userinfo);		
				}
				else{
					String strUrl="https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=WECHAT_APP_ID&grant_type=refresh_token&refresh_token="+Configure.refresh_token;
					connServerForResult(strUrl, refresh_token);
				}
			} else if (code == refresh_token) {
				String result = msg.obj.toString();
				fresh_token(result);
				String strUrl="https://api.weixin.qq.com/sns/userinfo?access_token="+ Configure.access_token+"&openid="+Configure.openid;
				connServerForResult(strUrl, get_userinfo);
			}else if (code == get_userinfo) {
				String result = msg.obj.toString();
				get_userinfo(result);
				MyTask mt;
				// On ipvj, registration also sends ijuuid as the mac parameter.
				if(Configure.platform.equals("ipvj"))
				 mt = new MyTask("https://www.vendor.example/apiv3.aspx?func=1&openid="+Configure.openid+"&uuid="+Configure.myuuid+"&mac="+Configure.ijuuid+"&platform="+Configure.platform);
				else 
				 mt = new MyTask("https://www.vendor.example/apiv3.aspx?func=1&openid="+Configure.openid+"&uuid="+Configure.myuuid+"&platform="+Configure.platform);
				mt.setOnDataFinishedListener(new OnDataFinishedListener() {
				@Override
				public void onDataSuccessfully(String SourceFromServer) {	
					Log.v(TAG, "onDataSuccessfully");
					// The backend reply becomes the session. When it is non-null, the nickname and
					// session are stored through ProviderUtils, and the func=5 check follows: a
					// null reply leads to chooseBound, anything else to FlashActivity.
					Configure.session=SourceFromServer;
					if(Configure.session!=null){
						ProviderUtils.insertData(GuideActivity.this,Configure.nickname,Configure.session);
						MyTask mt1 = new MyTask(
								"https://www.vendor.example/apiv3.aspx?func=5&se="+Configure.session);
						mt1.setOnDataFinishedListener(new OnDataFinishedListener() {
							@Override
							public void onDataSuccessfully(String result) {
								if (result == null) {
									Log.v(TAG, "111111111111");
									chooseBound();
								} else {
									Log.v(TAG, "22222222");
									intent();
								}
							}

							@Override
							public void onDataFailed() {
								Log.v(TAG, "onDataFailed ");
							}
						});
						mt1.execute();
					}else{
						Log.v(TAG, " get session error");
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(GuideActivity.this, R.string.login_err,
										Toast.LENGTH_LONG).show();
							}
						});
						intent();
					}
				
				}
				@Override
				public void onDataFailed() {
					Log.v(TAG, "onDataFailed ");
					Configure.session=null;
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(GuideActivity.this, R.string.login_err,
									Toast.LENGTH_LONG).show();
						}
					});
					intent();
				}
			});
				mt.execute();		
			}  else if (code == error) {
				Toast.makeText(GuideActivity.this, R.string.dataerr,
						Toast.LENGTH_SHORT).show();
			} else {
				Log.v(TAG, "MyHandler error");
			}
		}
	};

	/**
	 * The first back press shows the exit hint and counts it; a second press within 2 s finishes
	 * and ends the process. After 2 s the count resets.
	 */
	private void exit() {

		if (backKeyCount >= 1) {
			finish();
			System.exit(0);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backKeyCount++;
					Toast.makeText(GuideActivity.this, R.string.exit,
							Toast.LENGTH_SHORT).show();
				}
			});
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					backKeyCount = 0;
				}
			}, 2000);
		}
	}

	/**
	 * Reachable means the backend answered 200 (the body is read and dropped); any other status or
	 * any exception gives false.
	 */
	public static boolean isInternetReachable() {
		String url = "http://www.vendor.example/apiv3.aspx?func=5&se=1";
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				EntityUtils.toString(httpResponse.getEntity());
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Page timing is recorded only on the ipvm platform, with onPause closing it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(Configure.platform.equals("ipvm"))
		MiStatInterface.recordPageStart(this, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(Configure.platform.equals("ipvm"))
		MiStatInterface.recordPageEnd();
	}

	/**
	 * Stops the binding poll if newBound ever started it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}
}
