/*
 * Builds a key-driven page from a stored text description in which each brace-delimited record
 * places an image and names its D-pad neighbours by tag. onCreate chooses between a fixed picture,
 * a timed exit when there is no network, and parsing. getInfos fills aInfo and calls initData,
 * which draws images or a WebView and sets the first focus. Arrow keys move cindex through
 * neighbour tags and redraw the highlight through updateCheck. OK passes the focused record to
 * procPara, which either toggles a popup or starts another activity.
 */
package cn.lanbedor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.lanbedor.ih.R;
import cn.lanbedor.iptv.BuyActivity;
import cn.lanbedor.iptv.CatActivity;
import cn.lanbedor.iptv.CatActivity2;
import cn.lanbedor.iptv.FreeActivity2;
import cn.lanbedor.iptv.PlayActivity;
import cn.lanbedor.iptv.VipBuyActivity;
import cn.lanbedor.utils.Configure;
import cn.lanbedor.utils.FilePath;
import cn.lanbedor.utils.MyBitmapTask;
import cn.lanbedor.utils.czBmpBuffer;
import cn.lanbedor.utils.tools;

@SuppressLint("NewApi")
public class ActiveActivity extends Activity {
	/**
	 * Tag of the focused record, which is also the view id of its image. Zero or below means
	 * nothing is focused, and every key handler then does nothing.
	 */
	private int cindex = -1;
	private AbsoluteLayout mainLayout;
	private czBmpBuffer mBuffer;

	/**
	 * One parsed record. The four cindex fields hold the neighbour tag to move to, and 0 means no
	 * move in that direction.
	 */
	class ActiveInfo {
		int type;
		int x, y;
		String resnor, rescheck;
		int tag;
		int cindexl, cindexr, cindexu, cindexd;
		int clickType;
		String para;
	}

	private ActiveInfo[] aInfo;
	private ImageView checkBox;
	private ImageView buybg;
	private ImageView buybcode;
	/**
	 * True while the popup from procPara types 1 to 3 is open. It blocks focus moves and OK, and
	 * Back hides the popup instead of closing the page.
	 */
	private Boolean isShowBox = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new AbsoluteLayout(this);
		setContentView(mainLayout);

		mBuffer = new czBmpBuffer(this);
		// A non-positive Configure.isActive shows only the built-in picture. aInfo then stays null
		// and cindex stays -1, so only Back does anything.
		if (Configure.isActive <= 0) {
			tools.addPicF(this, 0, 0, R.raw.jchd, -1, mainLayout, 0, 0);
		} else {
			if (tools.isNetworkConnected(this) == false) {
				AlertNoLink();
			} else {
				getInfos();
			}
		}
		
		
	}

	private void AlertNoLink() {
		Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ActiveActivity.this.finish();
			}
		}, 5000);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -1:
					mainLayout.removeAllViews();
					break;
				case 2:
					mainLayout.removeAllViews();
					initData();
					break;
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Configure.btnPlayer.play(Configure.btnvo, 1.0f, 1.0f, 0,
				0, 1.0f);

		// Once a WebView exists, the D-pad and OK keys no longer move the record focus.
		if(mWebView == null)
		{
			proKeyCode1(keyCode);
		}
		 
			
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowBox) {
				isShowBox = false;
				if (buybg != null)
					buybg.setVisibility(View.INVISIBLE);
				if (buybcode != null)
					buybcode.setVisibility(View.INVISIBLE);
			} else {
				this.finish();
				mBuffer.clearObjs();
			}
		}
		return false;
	}
	
	private void proKeyCode1(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			onKeyPressDown();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			onKeyPressUp();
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
		}
	}

	private void onKeyPressOK() {
		if (cindex > 0 && !isShowBox) {
			ActiveInfo curInfo = getCurInfo();
			if (curInfo != null) {
				procPara(curInfo.clickType, curInfo.para);
			}
		}
	}

	private void onKeyPressRight() {
		// Moves only when the neighbour tag is positive, then redraws the highlight. The left,
		// down and up handlers apply the same rule to their own field.
		if (cindex > 0 && !isShowBox) {
			ActiveInfo curInfo = getCurInfo();
			if (curInfo != null && curInfo.cindexr > 0) {
				cindex = curInfo.cindexr;
				updateCheck();
			}
		}
	}

	private void onKeyPressLeft() {
		if (cindex > 0 && !isShowBox) {
			ActiveInfo curInfo = getCurInfo();
			if (curInfo != null && curInfo.cindexl > 0) {
				cindex = curInfo.cindexl;
				updateCheck();
			}
		}
	}

	private void onKeyPressDown() {
		if (cindex > 0 && !isShowBox) {
			ActiveInfo curInfo = getCurInfo();
			if (curInfo != null && curInfo.cindexd > 0) {
				cindex = curInfo.cindexd;
				updateCheck();
			}
		}
	}

	private void onKeyPressUp() {
		if (cindex > 0 && !isShowBox) {
			ActiveInfo curInfo = getCurInfo();
			if (curInfo != null && curInfo.cindexu > 0) {
				cindex = curInfo.cindexu;
				updateCheck();
			}
		}
	}

	private void getInfos() {
		String filedata = tools.dm_readString("fileDatas",
				FilePath.activelist, this);
		// Splitting on either brace leaves record text at odd indexes. For example, "{A}{B}" gives
		// ["", "A", "", "B"] with the trailing empty string dropped, so a length of 4 yields 2
		// records, read from indexes 1 and 3.
		String[] data = filedata.split("[{}]");
		int infoDataLen = data.length / 2;

		aInfo = new ActiveInfo[data.length / 2];
		int index = 0;
		for (int i = 0; i < infoDataLen; i++) {
			// Each record needs twelve comma-separated fields: type, x, y, normal image, highlight
			// image, tag, left, right, clickType, para, up, down. para therefore separates its
			// parts with '!' rather than commas.
			String[] value = data[i * 2 + 1].split(",");

			aInfo[index] = new ActiveInfo();
			aInfo[index].type = atoi(value[0]);
			aInfo[index].x = atoi(value[1]);
			aInfo[index].y = atoi(value[2]);
			aInfo[index].resnor = value[3];
			aInfo[index].rescheck = value[4];
			aInfo[index].tag = atoi(value[5]);
			aInfo[index].cindexl = atoi(value[6]);
			aInfo[index].cindexr = atoi(value[7]);
			aInfo[index].clickType = atoi(value[8]);
			aInfo[index].para = value[9];

			aInfo[index].cindexu = atoi(value[10]);
			aInfo[index].cindexd = atoi(value[11]);

			index++;
		}
		initData();
	}

	public static int atoi(String temp) {
		// Empty text and "0" return 0 at once. Other text is trimmed and parsed, so " 12 " gives
		// 12 and any non-number throws NumberFormatException.
		if (temp.equals("") || temp.equals("0")) {
			return 0;
		}
		return Integer.parseInt(temp.trim());
	}

	private void procPara(int type, String pstr) {
		// para is taken from the focused record itself and split on '!'. Each branch reads its own
		// positions, and a missing position throws.
		ActiveInfo informations = getCurInfo();
		if (informations == null) {
			return;
		}

		String para[] = informations.para.split("!");
		// For types 1 to 3, a second OK hides the popup the same way Back does, and returns before
		// anything is drawn.
		if (type > 0 && type < 4) {
			if (isShowBox) {
				isShowBox = false;
				if (buybg != null)
					buybg.setVisibility(View.INVISIBLE);
				if (buybcode != null)
					buybcode.setVisibility(View.INVISIBLE);
				return;
			} else {
				isShowBox = true;
			}

			// The popup background view is created once. Later opens reuse it, taking the bitmap
			// from mBuffer (loading it on a miss) and moving it to para[1], para[2].
			if (buybg == null) {
				buybg = tools.addPicF_ex(this, atoi(para[1]), atoi(para[2]),
						FilePath.saveDirFile + para[0], -1, mainLayout, 0.5, 0.5);
			} else {
				buybg.setVisibility(View.VISIBLE);
				Bitmap tmpbmp = mBuffer.getBmp(para[0], FilePath.saveDirFile
						+ para[0]);
				if (tmpbmp == null) {
					mBuffer.appendBmp2(para[0], FilePath.saveDirFile + para[0]);
					tmpbmp = mBuffer.getBmp(para[0]);
				}
				buybg.setImageBitmap(tmpbmp);
				tools.changViewPos(buybg, atoi(para[1]), atoi(para[2]), 0.5,
						0.5);
			}

			// Type 3 also shows a square box at para[8], para[9] with side para[10], which
			// MyBitmapTask fills from a request built with the session and para[7]. With no
			// session, only the not-logged-in message appears.
			if (type > 2) {
				if (buybcode == null) {
					buybcode = tools.addBankF(this, atoi(para[8]),
							atoi(para[9]), atoi(para[10]), atoi(para[10]),
							mainLayout, 0.5, 0.5);
				}
				buybcode.setVisibility(View.VISIBLE);
				if (Configure.session != null) {
					MyBitmapTask tmpBmp = new MyBitmapTask(buybcode,
							"http://api.example/apiv3.aspx?func=s009&se="
									+ Configure.session + "&lid="
									+ atoi(para[7]));
					tmpBmp.execute();
				} else {
					Toast.makeText(this, R.string.unlogin, Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else if (type == 4)// 购买
		{
			// The global tools.g_buyindex is set from para[2] before para[0] and para[1] go to
			// BuyActivity.
			tools.g_buyindex = atoi(para[2]);
			Intent intent = new Intent();
			intent.setClass(this, BuyActivity.class);
			intent.putExtra("para1", atoi(para[0]));
			intent.putExtra("para2", atoi(para[1]));
			this.startActivity(intent);
		} else if (type == 5) {} else if (type == 6)
		{
			Intent intent = new Intent();
			intent.setClass(ActiveActivity.this, CatActivity.class);
			intent.putExtra("lid", atoi(para[0]));
			intent.putExtra("right", atoi(para[1]));
			this.startActivity(intent);
			
		} else if (type == 7)// 视频播放
		{
			Intent intent = new Intent();
			intent.setClass(this, PlayActivity.class);
			intent.putExtra("lid", atoi(para[0]));
			intent.putExtra("vid", atoi(para[1]));
			this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (type == 8) // 返回
		{
			this.finish();
			mBuffer.clearObjs();
		} else if (type == 9)
		{
			Intent intent = new Intent();
			intent.setClass(this, FreeActivity2.class);
			this.startActivity(intent);
		} else if (type == 10) // vip购买
		{
			Intent intent = new Intent();
			intent.setClass(this, VipBuyActivity.class);
			this.startActivity(intent);
		} else if (type == 11)
		{
			Intent intent = new Intent();
			intent.setClass(this, CatActivity2.class);
			intent.putExtra("type", atoi(para[0]));
			this.startActivity(intent);
		}
	}

	/**
	 * Adds a full-size WebView to the page and loads url. The client loads every followed link in
	 * this same view.
	 */
	void setWebView(String url) {

		LinearLayout.LayoutParams ll =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.MATCH_PARENT);
		mWebView = new WebView(getApplicationContext());
		ll.weight = 1;
		mWebView.setVisibility(View.VISIBLE);
		mainLayout.addView(mWebView,ll);

		WebSettings ws = mWebView.getSettings();
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setSupportMultipleWindows(true);
		ws.setJavaScriptEnabled(true);
		ws.setSavePassword(false);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setMinimumFontSize(ws.getMinimumFontSize() + 8);
		ws.setAllowFileAccess(false);
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.requestFocus();
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(url);
	}

	WebView mWebView = null;

	private void initData() {
		for (int i = 0; i < aInfo.length; i++) {
			if (aInfo[i] == null)
				break;
			// Records of type 0 or 1 are not drawn, but getCurInfo can still find them by tag.
			if (aInfo[i].type > 1) {
				// A clickType 9 record with an http address becomes a WebView instead of an image
				// and never takes the initial focus.
				if (aInfo[i].clickType == 9) {
				
					 String url = aInfo[i].para;
					 Log.i("extra path", url);
					 if (url != null && url.contains("http")) {
					 setWebView(url);
					 }
				
				} else {
					tools.addPicF_ex(this, aInfo[i].x, aInfo[i].y,
							FilePath.saveDirFile + aInfo[i].resnor,
							aInfo[i].tag, mainLayout, 0.5, 0.5);
					// The first drawn record with a positive tag gets the initial focus. Its
					// image's view id is that tag, which updateCheck later finds with
					// findViewById.
					if (cindex < 0 && aInfo[i].tag > 0)
						cindex = aInfo[i].tag;
				}
			}
		}
		updateCheck();
	}

	


	private void updateCheck() {
		// The highlight view is created once at the focused record's x, y. After that it is
		// reused: its bitmap is swapped through the mBuffer cache and it is moved onto the view
		// whose id is the record's tag.
		if (cindex > 0) {
			ActiveInfo curInfo = getCurInfo();
			if (curInfo != null) {
				if (checkBox == null) {
					checkBox = tools.addPicF_ex(this, curInfo.x, curInfo.y,
							FilePath.saveDirFile + curInfo.rescheck, -1,
							mainLayout, 0.5, 0.5);
				} else {
					Bitmap tmpbmp = mBuffer.getBmp(curInfo.rescheck,
							FilePath.saveDirFile + curInfo.rescheck);
					if (tmpbmp == null) {
						mBuffer.appendBmp2(
								curInfo.rescheck,
								FilePath.saveDirFile + curInfo.rescheck);
						tmpbmp = mBuffer.getBmp(curInfo.rescheck);
					}
					checkBox.setImageBitmap(tmpbmp);
					tools.changeToViewPos(checkBox, findViewById(curInfo.tag),
							0.5, 0.5);
				}
			}
		}
	}

	private ActiveInfo getCurInfo() {
		ActiveInfo curInfo = null;
		if (cindex > 0) {
			// Returns the first record whose tag equals cindex, stopping at a null slot. It
			// returns null when nothing is focused or no tag matches.
			for (int i = 0; i < aInfo.length; i++) {
				if (aInfo[i] == null)
					break;
				if (aInfo[i].tag == cindex) {
					curInfo = aInfo[i];
					break;
				}
			}
		}
		return curInfo;
	}
}
