/*
 * Builds the remote-controlled TV home screen. On creation it fetches the server version, serial,
 * preview-video playlist, category table and VIP expiry over HTTP, then stacks four absolute
 * layouts: self holds the video and controller, page the buttons, checkLayer the focus highlight
 * and uilayer the update dialog. Focus is a grid position, with rindex as the row (1–3), cindex as
 * the column in row 1 and cindex2 as the column in rows 2–3. The D-pad handlers change these and
 * call updateCheck, which swaps bitmaps, moves the highlight, plays voice cues and pauses or
 * resumes the preview. Image downloads report back through cild, and download progress and timer
 * ticks arrive as messages on handler.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.ih.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/*功能描述 iptv 大屏首页
 * 
 * */
@SuppressLint({ "NewApi", "DefaultLocale" })
public class MainActivity extends Activity {
	private ImageView pauseImg;
	private ImageView checkBox;
	private AbsoluteLayout mainLayout;
	private AbsoluteLayout uilayer;
	// Tick counter advanced by message 888 and wrapped at mInkTimer * 600.
	private int mCurrentInk;
	private ImageView playBtn;
	private AbsoluteLayout page;
	private AbsoluteLayout self;
	private CzDownActivity m_dn;
	private HorizontalScrollView scv;
	private AbsoluteLayout checkLayer;
	private boolean isPlaying = false;
	// Set only by NetState; the OK key is refused while it is false.
	private boolean isConnecting = false;
	// Stays true until onCreate finishes the whole online path; while true onKeyDown ignores every
	// key and onResume skips its refresh.
	private boolean isFirstGo = true;
	private boolean isNeedUpdate = false, isUpdating = false;
	// Whether the preview is running, so updateCheck starts or pauses it only when focus actually
	// changes.
	private boolean isPrePlaying = true;
	// True while the preview fills the screen; arrow and OK keys then go to czcv instead of moving
	// focus.
	private boolean isScalePlay = false;
	private czControllView czcv;
	public boolean mCurVideoBought = false;
	public boolean mBuyout = false;
	public boolean mPrepared = false;
	private NetState receiver = new NetState();
	private czProgress2 progress;
	private ImageView upBg;
	private ImageView upBtn;
	private ImageView preImg;
	private ImageView helpPg;
	private TextView txView;
	// Playlist lines; vCount is the index of the clip now playing and cycles through them.
	private String[] videoUrl;
	private int vCount = 0;
	private IntentFilter filter = new IntentFilter();
	private boolean bShowToast = false;
	private int mInkTimer = 45;
	// Initial focus is row 2, column 1, which is the preview video.
	private int cindex = 1;
	private int cindex2 = 1;
	private int rindex = 2;
	// VIP expiry in epoch seconds, compared against currentTimeMillis / 1000.
	private long viptime;
	private String serStr;
	private int serverVer = 0, nativeVer = 0, resVer = 0;
	private boolean isDownloading = false;
	// Only slots 0–3 are ever filled.
	private Bitmap[] mMidrects = new Bitmap[6];
	private Bitmap btnBuy1, btnBuy2, btnSet1, btnSet2;
	private CzVideoView videoView;
	public int mcid, mlid;
	// Local version number; an update is offered when the server version is larger.
	public static final int cverson = 5;
	private CzVideoView preView;

	private CzDownLoadManager dm;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Point realSize = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(realSize);

		// Screen size is stored in shared static fields read by the layout helpers.
		tools.mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		tools.mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();

		// A 1280-wide display reporting a shorter height, e.g. 1280×672, is treated as 1280×720,
		// which is the coordinate space the full-screen layout (0, 0, 1280, 720) uses.
		if (tools.mScreenWidth == 1280 && tools.mScreenHeight < 720) {
			tools.mScreenHeight = 720;
		}

		tools.g_nDensity = getResources().getDisplayMetrics().density;

		tools.g_aLidWithLtype = new ArrayList<struct_catltype>();

		mainLayout = new AbsoluteLayout(this);
		self = new AbsoluteLayout(this);
		page = new AbsoluteLayout(this);
		checkLayer = new AbsoluteLayout(this);
		uilayer = new AbsoluteLayout(this);
		this.setContentView(mainLayout);

		scv = new HorizontalScrollView(this);

		scv.setVerticalScrollBarEnabled(false);
		scv.setHorizontalScrollBarEnabled(false);
		scv.setFocusable(false);

		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// NetState keeps isConnecting current for as long as the activity lives.
		this.registerReceiver(receiver, filter);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (!tools.isNetworkConnected(this)) {
			AlertNoLink();
		} else {
			// A failed version request becomes "0", so serverVer is 0 and no update is offered.
			String c = post2("http://app.vendor.example/inis/main.txt");
			if (c == null) {
				c = "0";
			}
			nativeVer = cverson;
			serverVer = Integer.parseInt(c.trim());
			// If the serial request fails, the cached "sn" value is used instead. A fresh serial
			// overwrites the cache.
			c = post("func=52&ver=4&uuid=" + tools.myuuid + "&j=23");
			if (c == null) {
				tools.sn = tools.dm_read("sn", this);
				if (tools.sn == null || tools.sn.isEmpty()) {
					AlertNoLink();
				}
			} else {
				tools.sn = c;
				tools.dm_write("sn", tools.sn, this);

			}

			c = post2("http://app.vendor.example/inis/main_videourl.txt");
			if (c == null) {
				AlertNoLink();
			} else {
				// One preview URL per line; addPreView reads videoUrl[0], so at least one line is
				// needed.
				videoUrl = c.split("\n");

				// Must run before any screen reads tools.g_aLidWithLtype, which was reset to empty
				// a few lines above.
				getcatltype();

				c = post2("http://www.vendor.example/api.aspx?func=7002&sn=" + tools.sn);
				if (c == null) {
					AlertNoLink();
				} else {
					viptime = Long.parseLong(c);
					// Remaining days are truncated and clamped to 0..999. For example, expiry
					// 864000 s from now gives 10, and an expiry 3600 s ago gives -3600 / 86400 =
					// 0.
					long lastS = viptime - System.currentTimeMillis() / 1000;
					long v = lastS / (24 * 3600);
					if (v > 999) {
						v = 999;
					}
					if (v < 0) {
						v = 0;
					}
					tools.g_vipLast = (int) v;

					// Four simultaneous streams. btnvo is the key-click sound and g_voiceIds holds
					// the spoken cues that updateCheck plays.
					tools.btnPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
					tools.btnvo = tools.btnPlayer.load(this, R.raw.button1, 1);
					tools.g_voiceIds[0] = tools.btnPlayer.load(this, R.raw.v_mainfree, 1);
					tools.g_voiceIds[1] = tools.btnPlayer.load(this, R.raw.v_free1, 1);
					tools.g_voiceIds[2] = tools.btnPlayer.load(this, R.raw.v_free2, 1);
					tools.g_voiceIds[3] = tools.btnPlayer.load(this, R.raw.v_free3, 1);
					tools.g_voiceIds[4] = tools.btnPlayer.load(this, R.raw.v_mainclass, 1);
					tools.g_voiceIds[5] = tools.btnPlayer.load(this, R.raw.v_ltype1, 1);
					tools.g_voiceIds[6] = tools.btnPlayer.load(this, R.raw.v_ltype2, 1);
					tools.g_voiceIds[7] = tools.btnPlayer.load(this, R.raw.v_ltype3, 1);
					tools.g_voiceIds[8] = tools.btnPlayer.load(this, R.raw.v_ltype4, 1);

					// 获取资源当前版本
					resVer = PPostManager.getUiVersion(0);

					// These go straight onto mainLayout before the layers are added, so they draw
					// behind everything.
					tools.addPicF_dlnative(MainActivity.this, cild, 0, 0, "main_bg_new.jpg", -1, mainLayout, 0, 0, resVer);
					tools.addPicF_dlnative(MainActivity.this, cild, 114, 162, "main_videopreimg.jpg", -1, mainLayout, 0, 0, resVer);

					// Add order is draw order: self (video) at the bottom, then page, checkLayer
					// and uilayer on top.
					mainLayout.addView(self);
					mainLayout.addView(page);
					mainLayout.addView(checkLayer);
					mainLayout.addView(uilayer);

					// Needs videoUrl set and self attached. It also creates pauseImg and preView,
					// which initData hands to the controller.
					addPreView();

					// 视频框
					tools.addPicF_dlnative(MainActivity.this, cild, 66, 113, "main_videorc.png", 2, page, 0,
							0, resVer);

					// Deferred 100 ms through handler so the page is built after onCreate returns.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							initData();
						}
					}, 100);

					// Reached only when every request succeeded.
					isFirstGo = false;
				}
			}

		}

	}

	// Shows a no-network toast, then after 5 s finishes the activity and ends the process. Each
	// call schedules its own exit.
	private void AlertNoLink() {
		Toast.makeText(MainActivity.this, "检查不到网络链接，请稍后再试！", Toast.LENGTH_LONG).show();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				MainActivity.this.finish();
				System.exit(0);
			}
		}, 5000);
	}

	public Animation.AnimationListener aniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// When helpPg's animation ends, it is pinned at 0,0 with its size unchanged and the
			// animation is cleared so it does not snap back.
			if (animation.equals(helpPg.getAnimation())) {
				AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) helpPg.getLayoutParams();
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpPre.width, lpPre.height, 0, 0);
				helpPg.clearAnimation();
				helpPg.setLayoutParams(lp);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -1:

					// On a failure, a pending download path rebuilds the page only if a native
					// version exists; otherwise the app exits. An in-progress update always exits.
					if (isDownloading) {

						isDownloading = false;
						mainLayout.removeAllViews();
						if (nativeVer > 0) {
							initData();
						} else {
							AlertNoLink();
						}
					}
					if (isUpdating) {
						AlertNoLink();
					}
					break;
				case 1:

					if (isUpdating) {

						// Multiplying before dividing keeps the integer percentage from truncating
						// to 0. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
						progress.m_nProgress = dm.curDownFileSize * 100 / dm.curDownTotalSize;
						progress.invalidate();
					}
					break;
				case 2:

					if (isDownloading) {
						isDownloading = false;
						mainLayout.removeAllViews();
						// A completed download saves serStr under "mainlist" and rebuilds the page
						// from scratch.
						tools.dm_write("mainlist", serStr, MainActivity.this);
						initData();
					}
					if (isUpdating) {
						// A completed update clears both flags and tears down the dialog, so keys
						// go back to focus navigation.
						isUpdating = false;
						isNeedUpdate = false;

						upBg.setVisibility(View.INVISIBLE);
						progress.setVisibility(View.INVISIBLE);
						upBtn.setVisibility(View.INVISIBLE);
						uilayer.removeView(upBg);
						uilayer.removeView(progress);
						uilayer.removeView(upBtn);
					}
					break;
				case 3:

					mainLayout.removeView(m_dn);
					m_dn = null;
					break;
				case 4:

					mainLayout.removeView(m_dn);
					m_dn = null;
					break;
				case 888:
					mCurrentInk++;
					// Wraps at 45 * 10 * 60 = 27000 ticks. With a 100 ms timer that is 45 minutes.
					if (mCurrentInk >= mInkTimer * 10 * 60) {
						mCurrentInk = 0;
					}
					break;
				}
			}
		}
	};

	// Shared image-load callback. type carries codes: 1 means place or refresh a view, and 10–17
	// mean reload one of the focus bitmaps into its field.
	public czImgLoader cild = new czImgLoader() {
		@Override
		public void onLoadSuccess(final Object obj, final String value, final ArrayList<Integer> type) {
			// Records resVer against the loaded file name.
			tools.dm_wfile(value, resVer + "", MainActivity.this);
			if (type == null) {
				return;
			}
			for (int i = 0; i < type.size(); i++) {
				if (type.get(i) == 1) {
					czImgLoaderData data = (czImgLoaderData) obj;
					// With a context in the payload, a new ImageView is built on the UI thread.
					// Without one, the existing data.img is updated in place after 10 ms.
					if (data.ctx != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e("EEEEEEEEEE", "down success and load:" + value);
								czImgLoaderData data = (czImgLoaderData) obj;
								ImageView img = tools.addPicF(data.ctx, data.bmp, data.tag, data.layoutparams, data.layer);

								// Tag 1 is the highlight frame loaded in initData, so that view
								// becomes checkBox.
								if (data.tag == 1) {
									checkBox = img;
								}

								// Only visible views fade in. A freshly placed highlight is moved
								// to the current focus at once.
								if (img.getVisibility() != View.INVISIBLE) {
									img.startAnimation(tools.createAlphaAni(0.f, 1.f, 0, 500));
									if (img == checkBox) {
										updateCheck();
									}
								}
							}

						});
					} else {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								czImgLoaderData data = (czImgLoaderData) obj;
								ImageView img = data.img;
								tools.compareAddPic(img, data.x, data.y, value, data.tag, data.layer, data.aX, data.aY, data.sX,
										data.sY);
								img.startAnimation(tools.createAlphaAni(0.f, 1.f, 0, 500));
								if (img == checkBox) {
									updateCheck();
								}
							}
						}, 10);
					}
				} else if (type.get(i) > 9 && type.get(i) < 20) {
					// Codes match the streamLoadBmp calls in initData, e.g. 14 refills btnBuy1 and
					// 13 refills mMidrects[3].
					switch (type.get(i)) {
					case 10:
						mMidrects[0] = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/main_activebtn2_new.png");
						break;
					case 11:
						mMidrects[1] = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/main_freebtn2_new.png");
						break;
					case 12:
						mMidrects[2] = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/main_classbtn2_new.png");
						break;
					case 13:
						mMidrects[3] = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/main_videorc2.png");
						break;
					case 14:
						btnBuy1 = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/main_buybtn_new.png");
						break;
					case 15:
						btnBuy2 = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/main_buybtn2_new.png");
						break;
					case 16:
						btnSet1 = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/main_setbtn1_new.png");
						break;
					case 17:
						btnSet2 = tools.streamLoadBmp("/data/data/cn.lanbedor.ih/files/main_setbtn2_new.png");
						break;
					}
					// Redraws focus so the newly loaded bitmap appears.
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
		public void onLoadFail(String value, int type) {
			// Failure is only logged; the view keeps whatever image it already had.
			Log.e("MainActivity", "down fail:" + value + ".error code:" + type);

		}

	};

	// Builds page content; must run after addPreView because it reads preView and pauseImg.
	private void initData() {
		tools.addPicF_dl2(MainActivity.this, cild, 72, 108, "main_videorc2.png", 1, checkLayer, 0, 0, resVer);

		// 按钮
		tools.addPicF_dl2(this, cild, 67, 54, "main_buybtn_new.png", 3, page, 0, 0, resVer);
		tools.addPicF_dl2(this, cild, 220, 54, "main_setbtn1_new.png", 4, page, 0, 0, resVer);

		tools.addPicF_dl2(this, cild, 587, 152, "main_freebtn1_new.png", 6, page, 0, 0, resVer);
		tools.addPicF_dl2(this, cild, 898, 152, "main_classbtn1_new.png", 7, page, 0, 0, resVer);
		tools.addPicF_dl2(this, cild, 80, 441, "main_activebtn_new.png", 8, page, 0, 0, resVer);

		// 背景
		tools.addPicF_dlnative(this, cild, 1280, 720, "main_snbg_new.jpg", 9, page, 1, 1, resVer);

		// VIP 剩余天数和 SN
		txView = tools.addLabel(this, "您的vip还剩余" + tools.g_vipLast + "天", 951, 69, -1, page, 30, Color.parseColor("blue"));
		tools.addLabel(this, tools.sn, 1089, 652, -1, page, 30, Color.parseColor("#4b56be"));

		// The notice fades in over 0.5 s and, 10 s later, fades out over 1 s.
		final ImageView tempNotice = tools.addPicF_dlnative(this, cild, 1280, 720, "main_notice_1_new.jpg", 10, page, 1, 1,
				resVer);
		czcv = new czControllView(this);
		czcv.initData();
		czcv.mPlayer = this.preView;
		czcv.pauseImg = pauseImg;
		self.addView(czcv);
		tempNotice.startAnimation(tools.createAlphaAni(0.f, 1.f, 0, 500));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tempNotice.clearAnimation();
				tempNotice.startAnimation(tools.createAlphaAni(1.f, 0.f, 0, 1000));
			}
		}, 10000);

		// Each call returns the current bitmap and passes a code from 10 to 17. cild uses that
		// code to refill the same field once a download finishes.
		mMidrects[0] = tools.streamLoadBmp(MainActivity.this, cild, "main_activebtn2_new.png", 10, resVer);
		mMidrects[1] = tools.streamLoadBmp(MainActivity.this, cild, "main_freebtn2_new.png", 11, resVer);
		mMidrects[2] = tools.streamLoadBmp(MainActivity.this, cild, "main_classbtn2_new.png", 12, resVer);
		mMidrects[3] = tools.streamLoadBmp(MainActivity.this, cild, "main_videorc2.png", 13, resVer);
		btnBuy1 = tools.streamLoadBmp(MainActivity.this, cild, "main_buybtn_new.png", 14, resVer);
		btnBuy2 = tools.streamLoadBmp(MainActivity.this, cild, "main_buybtn2_new.png", 15, resVer);
		btnSet1 = tools.streamLoadBmp(MainActivity.this, cild, "main_setbtn1_new.png", 16, resVer);
		btnSet2 = tools.streamLoadBmp(MainActivity.this, cild, "main_setbtn2_new.png", 17, resVer);

		// Shown by updateCheck whenever focus leaves the preview and the video is paused.
		playBtn = tools
				.addPicF(this, 330, 290, "/data/data/cn.lanbedor.ih/files/main_playbtn_new", -1, page, 0.5, 0.5);
		playBtn.setVisibility(View.INVISIBLE);

		// Applies the initial focus of row 2, column 1.
		updateCheck();
		// Builds the update dialog when the server is newer, e.g. server 6 against native 5. While
		// isNeedUpdate is set, onKeyDown only accepts Enter and Back.
		if (serverVer > nativeVer) {

			upBg = tools.addPicF(this, 0, 0, "/data/data/cn.lanbedor.ih/files/updatedlgbg", -1, uilayer, 0, 0);
			progress = new czProgress2(this);
			progress.setBmps("/data/data/cn.lanbedor.ih/files/updateprogress",
					"/data/data/cn.lanbedor.ih/files/updateprogressbar", "");
			progress.setPosition(566, 525);
			uilayer.addView(progress);
			progress.setVisibility(View.VISIBLE);
			progress.m_nProgress = 0;
			upBtn = tools.addPicF(this, 566, 515, "/data/data/cn.lanbedor.ih/files/updatebtn", -1, uilayer, 0, 0);
			isNeedUpdate = true;
		}

	}

	// Creates the small preview player at 114,152 (430×275), its pause icon and the poster image
	// that covers it.
	private void addPreView() {
		preView = new CzVideoView(this);
		preView.setId(0);

		final Uri uri = Uri.parse(videoUrl[vCount]);
		preView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Advances through the playlist and wraps, e.g. with three URLs: 0, 1, 2, 0.
				vCount++;
				if (vCount >= videoUrl.length) {
					vCount = 0;
				}
				preView.stopPlayback();
				Uri uri = Uri.parse(videoUrl[vCount]);
				preView.setVideoURI(uri);
				preImg.setVisibility(View.VISIBLE);
				preView.start();

				// If a clip ends in full screen, playback drops back to the small frame and the
				// button layers are raised again.
				if (isScalePlay) {
					isScalePlay = false;
					czcv.hideThis();
					page.bringToFront();
					checkLayer.bringToFront();
					uilayer.bringToFront();
					preView.setLayoutParams(tools.getRightLayoutParams(MainActivity.this, 114, 152, 430, 275));
				}
			}
		});
		preView.setVideoURI(uri);
		preView.requestFocus();
		preView.start();
		preView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The poster is hidden only if focus is on the preview; otherwise it keeps
				// covering the paused video.
				if (rindex == 2 && cindex2 == 1) {
					preImg.setVisibility(View.INVISIBLE);
				}
				preView.setVisibility(View.VISIBLE);
			}
		});
		self.addView(preView, tools.getRightLayoutParams(this, 114, 152, 430, 275));

		pauseImg = tools.addPicF(this, 96, 568, R.drawable.controller_screenstop, 7, self, 0.5, 0.5);
		// Alpha 0 keeps the pause icon invisible until the controller changes it.
		pauseImg.setAlpha(0.0f);

		// Added to page, which sits above self, so it covers the video until onPrepared hides it.
		preImg = tools.addPicF_dlnative(this, cild, 114, 162, "main_videopreimg.jpg", -1, page, 0, 0, resVer);
	}

	// Redraws focus from rindex, cindex and cindex2.
	private void updateCheck() {

		// Row 1 hides the highlight and swaps button bitmaps instead. The focused one uses its "2"
		// bitmap, e.g. cindex 1 gives btnBuy2 with btnSet1.
		if (rindex == 1) {
			if (checkBox != null) {
				checkBox.setVisibility(View.INVISIBLE);
			}
			if (cindex == 1) {
				changePic(3, this.btnBuy2);
				changePic(4, btnSet1);
			} else if (cindex == 2) {
				changePic(3, this.btnBuy1);
				changePic(4, btnSet2);
			}
		} else if (rindex == 2) {
			if (checkBox != null) {
				checkBox.setVisibility(View.VISIBLE);
			}
			// In rows 2 and 3 both top buttons show their normal bitmaps.
			changePic(3, btnBuy1);
			changePic(4, btnSet1);
			// Column 1 of row 2 frames the video. Columns 2 and 3 move the highlight to 569,127 or
			// 880,127 using mMidrects[cindex2 - 1].
			if (cindex2 == 1) {
				tools.changePicF(mMidrects[3], checkBox, 66, 113, 2, 0, 0);
			} else if (cindex2 == 2) {
				// Any cue still playing is stopped first so spoken cues never overlap.
				if (tools.g_lastVoice != -1) {
					tools.btnPlayer.stop(tools.g_lastVoice);
					tools.g_lastVoice = -1;
				}
				tools.g_lastVoice = tools.btnPlayer.play(tools.g_voiceIds[0], 1.0f, 1.0f, 0, 0, 1f);
				tools.changePicF(mMidrects[cindex2 - 1], checkBox, 569, 127, 6, 0, 0);
			} else if (cindex2 == 3) {
				if (tools.g_lastVoice != -1) {
					tools.btnPlayer.stop(tools.g_lastVoice);
					tools.g_lastVoice = -1;
				}
				tools.g_lastVoice = tools.btnPlayer.play(tools.g_voiceIds[4], 1.0f, 1.0f, 0, 0, 1f);
				tools.changePicF(mMidrects[cindex2 - 1], checkBox, 880, 127, 7, 0, 0);
			}
		} else if (rindex == 3) {
			if (checkBox != null) {
				checkBox.setVisibility(View.VISIBLE);
			}
			changePic(3, btnBuy1);
			changePic(4, btnSet1);
			if (cindex2 == 1) {
				// Column 1 of row 3 highlights the button at 80,441 with mMidrects[0]. Columns 2
				// and 3 repeat the row-2 targets and cues.
				tools.changePicF(mMidrects[cindex2 - 1], checkBox, 80, 441, 8, 0, 0);
			} else if (cindex2 == 2) {
				if (tools.g_lastVoice != -1) {
					tools.btnPlayer.stop(tools.g_lastVoice);
					tools.g_lastVoice = -1;
				}
				tools.g_lastVoice = tools.btnPlayer.play(tools.g_voiceIds[0], 1.0f, 1.0f, 0, 0, 1f);
				tools.changePicF(mMidrects[cindex2 - 1], checkBox, 569, 127, 6, 0, 0);
			} else if (cindex2 == 3) {
				if (tools.g_lastVoice != -1) {
					tools.btnPlayer.stop(tools.g_lastVoice);
					tools.g_lastVoice = -1;
				}
				tools.g_lastVoice = tools.btnPlayer.play(tools.g_voiceIds[4], 1.0f, 1.0f, 0, 0, 1f);
				tools.changePicF(mMidrects[cindex2 - 1], checkBox, 880, 127, 7, 0, 0);
			}
		}
		if (checkBox != null) {
			// Cancels any running fade so the moved highlight shows at once.
			if (checkBox.getAnimation() != null) {
				checkBox.clearAnimation();
			}
		}
		// The preview plays only while focused. isPrePlaying makes the start and pause happen once
		// per transition, and the play button marks the paused state.
		if (rindex == 2 && cindex2 == 1) {
			if (!isPrePlaying) {
				preView.start();
				if (preView.getVisibility() == View.INVISIBLE) {
					preView.setVisibility(View.VISIBLE);
				}
				playBtn.setVisibility(View.INVISIBLE);
				preImg.setVisibility(View.INVISIBLE);
				isPrePlaying = true;
			}
		} else {
			if (isPrePlaying) {
				preView.pause();
				playBtn.setVisibility(View.VISIBLE);
				isPrePlaying = false;
			}
		}
	}

	// Finds the first child of page whose id equals tag and sets its bitmap. It does nothing if no
	// child matches, and the cast assumes that child is an ImageView.
	private void changePic(int tag, Bitmap bmp) {
		for (int i = 0; i < page.getChildCount(); i++) {
			View v = page.getChildAt(i);
			if (v.getId() == tag) {
				((ImageView) v).setImageBitmap(bmp);
				break;
			}
		}

	}

	// Blocking GET on the caller's thread. It returns the body for status 200, and null for any
	// other status or any exception.
	public String post2(String pars) {// 网络请求，pars为完整的请求地址
		String s = null;
		String url = pars;
		HttpGet request = new HttpGet(url);
		System.out.println("par:" + pars);
		try {
			HttpResponse response = (new DefaultHttpClient()).execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				// 请求成功！
				String strResult = EntityUtils.toString(response.getEntity());

				s = strResult;
				System.out.println("rrr:" + strResult);
			}

		} catch (Exception e) {
			s = null;
			System.out.println("error occurs");
		}
		return s;
	}

	// Sets isConnecting to true if any network reports connected. Otherwise it clears it and shows
	// a toast.
	private class NetState extends BroadcastReceiver {

		@Override
		public void onReceive(Context con, Intent arg1) {

			boolean connect = false;

			ConnectivityManager manager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] nk = manager.getAllNetworkInfo();
			for (int i = 0; i < nk.length; i++) {
				if (nk[i].isConnected()) {
					connect = true;
				}
			}

			if (!connect) {
				isConnecting = false;
				Toast.makeText(con, "网络链接失败，请检查网络", Toast.LENGTH_LONG).show();
			} else {
				isConnecting = true;
			}

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Daemon timer that posts message id to handler every delay ms, starting immediately. The
	// caller keeps the Timer to cancel it.
	public Timer scheduleTimer(final int id, int delay) {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();

				msg.what = id;
				handler.sendMessage(msg);
			}
		};
		Timer timer = new Timer(true);
		timer.schedule(task, 0, delay);
		return timer;

	}

	@Override
	protected void onPause() {
		super.onPause();
		tools.islife = false;
		// While away, the poster covers the spot and the video view is hidden. onResume makes the
		// video visible again.
		if (preImg != null)
			preImg.setVisibility(View.VISIBLE);
		if (preView != null)
			preView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Skipped when setup never finished. Otherwise it re-reads tools.g_vipLast so the label
		// follows the shared value.
		if (!isFirstGo) {
			if (preView != null) {
				if (preView.getVisibility() == View.INVISIBLE) {
					preView.setVisibility(View.VISIBLE);
				}
			}
			if (txView != null) {
				txView.setText("您的vip还剩余" + tools.g_vipLast + "天");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No keys are handled until onCreate finished its online setup.
		if (isFirstGo)
			return false;
		tools.btnPlayer.play(tools.btnvo, 1.0f, 1.0f, 0, 0, 1f);

		// Keys are blocked while a download runs or m_dn is shown. Messages 3 and 4 clear m_dn.
		if (isDownloading || m_dn != null) {
			return false;

		}

		if (!isNeedUpdate) {
			proKeyCode1(keyCode);
		} else {
			// With an update pending, only Enter or center starts it, and only once because
			// isUpdating is already set on later presses.
			if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				if (isUpdating)
					return false;

				isUpdating = true;
				upBtn.setVisibility(View.INVISIBLE);

				// 下载
				dm = new CzDownLoadManager(MainActivity.this);
				dm.setDownLoadMsgHandle(handler);
				// The file name is the prefix plus serverVer, e.g. "lanbedor_67_6" for server
				// version 6.
				dm.downFileByName("lanbedor_67_" + serverVer);
			}
		}
		// Back is tried in order: close the update dialog, leave full screen, then the
		// double-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isNeedUpdate) {
				isUpdating = false;
				isNeedUpdate = false;

				upBg.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.INVISIBLE);
				upBtn.setVisibility(View.INVISIBLE);
				uilayer.removeView(upBg);
				uilayer.removeView(progress);
				uilayer.removeView(upBtn);

			} else {
				if (isScalePlay) {
					isScalePlay = false;
					czcv.hideThis();
					preView.setLayoutParams(tools.getRightLayoutParams(MainActivity.this, 114, 152, 430, 275));

					page.bringToFront();
					checkLayer.bringToFront();
					uilayer.bringToFront();
				} else {
					AlertOut();
				}

			}
		}

		return false;
	}

	// The first press shows a toast and opens a 2 s window. A second press inside the window
	// finishes and ends the process.
	private void AlertOut() {
		if (bShowToast == false) {
			Toast.makeText(MainActivity.this, "再次点击，退出应用", Toast.LENGTH_SHORT).show();

			bShowToast = true;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					bShowToast = false;
				}
			}, 2000);
		} else {
			try {
				MainActivity.this.finish();
				System.exit(0);

			} catch (Exception e) {
			}
		}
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
			// isConnecting starts false and becomes true only through NetState.
			if (isConnecting) {
				onKeyPressOK();
			} else {
				Toast.makeText(MainActivity.this, "网络链接失败，请检查网络后再试", Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

	// Opens the focused entry, or passes OK to the controller in full screen. The poster is shown
	// before another screen starts so the spot looks right on return.
	private void onKeyPressOK() {
		if (isScalePlay) {
			czcv.ProcEnter();

		} else {

			if (rindex == 1) {
				preImg.setVisibility(View.VISIBLE);
				if (cindex == 1) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, PreBuyActivity.class);
					startActivity(intent);
				} else if (cindex == 2) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, SetActivity.class);
					startActivity(intent);
				} else if (cindex == 3) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, VipBuyActivity.class);
					startActivity(intent);
				}
			} else if (rindex == 2) {

				if (cindex2 == 1) {
					// Entering full screen raises self above the button layers and stretches the
					// video to 1280×720. Back or clip completion undo this.
					if (!isScalePlay) {
						isScalePlay = true;
						self.bringToFront();
						preView.setLayoutParams(tools.getRightLayoutParams(MainActivity.this, 0, 0, 1280, 720));
					}
				} else if (cindex2 == 2) {
					preImg.setVisibility(View.VISIBLE);
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, FreeActivity2.class);
					startActivity(intent);
				} else if (cindex2 == 3) {
					preImg.setVisibility(View.VISIBLE);
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, ListActivity2.class);
					startActivity(intent);
				}
			} else if (rindex == 3) {
				preImg.setVisibility(View.VISIBLE);
				if (cindex2 == 1) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, ActiveActivity.class);
					startActivity(intent);
				} else if (cindex2 == 2) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, FreeActivity2.class);
					startActivity(intent);
				} else if (cindex2 == 3) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, ListActivity2.class);
					startActivity(intent);

				}
			}
		}
	}

	// Row 1 stops at column 2 and rows 2–3 at column 3. The redraw happens only when the column
	// changed.
	private void onKeyPressRight() {
		if (isScalePlay) {
			czcv.procRight();

		} else {
			switch (rindex) {
			case 1:
				if (cindex < 2) {
					cindex++;
					updateCheck();
				}
				break;
			case 2:
				if (cindex2 < 3) {
					cindex2++;
					updateCheck();
				}
				break;
			case 3:
				if (cindex2 < 3) {
					cindex2++;
					updateCheck();
				}
				break;
			}
		}
	}

	// Columns stop at 1. Unlike moving right, the redraw happens even when nothing moved.
	private void onKeyPressLeft() {
		if (isScalePlay) {
			czcv.procLeft();

		} else {
			switch (rindex) {
			case 1:
				if (cindex > 1) {
					cindex--;
				}
				updateCheck();
				break;
			case 2:
				if (cindex2 > 1) {
					cindex2--;
				}
				updateCheck();
				break;
			case 3:
				if (cindex2 > 1) {
					cindex2--;
				}
				updateCheck();
				break;
			}
		}
	}

	// Rows run from 1 to 3. Each row group keeps its own column, so moving down from row 1 returns
	// to the last cindex2 used.
	private void onKeyPressDown() {
		if (isScalePlay) {
			czcv.procDown();

		} else {
			if (rindex < 3) {
				rindex++;
				updateCheck();
			}
		}
	}

	private void onKeyPressUp() {
		if (isScalePlay) {
			czcv.procUp();

		} else {
			if (rindex > 1) {
				rindex--;
				updateCheck();
			}
		}
	}

	// Reads the "reason" extra of a close-system-dialogs broadcast. On the home or recent-apps
	// reason, it pauses videoView if isPlaying is set.
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {

						if (isPlaying) {
							videoView.pause();
							Toast.makeText(MainActivity.this, "播放视频中按到home键", Toast.LENGTH_LONG).show();

						}

					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						if (isPlaying) {
							videoView.pause();
							Toast.makeText(MainActivity.this, "播放视频中按到home键", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	// Each line is "lid,ltype,classcount" parsed with tools.atoi and appended to the shared list.
	// A failed request leaves the list empty.
	private void getcatltype() {
		String c = post2("http://app.vendor.example/inis/catwithltype.ini");
		if (c == null) {
			return;
		}
		String[] lines = c.trim().split("\n");
		for (int i = 0; i < lines.length; i++) {
			String[] columns = lines[i].split(",");
			struct_catltype sc = new struct_catltype();
			sc.lid = tools.atoi(columns[0]);
			sc.ltype = tools.atoi(columns[1]);
			sc.classcount = tools.atoi(columns[2]);
			tools.g_aLidWithLtype.add(sc);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

	// Reads a whole file into a String, sizing the buffer from available(). A missing file returns
	// null.
	public String loadtxt(String DizhiStr) {
		byte[] buffer = null;
		String text = null;
		File mgfile = new File(DizhiStr);
		if (!mgfile.exists()) {
			text = null;
		} else {
			FileInputStream fin;
			try {
				fin = new FileInputStream(mgfile);

				int length = fin.available();
				buffer = new byte[length];
				fin.read(buffer);
			} catch (IOException e) {

				e.printStackTrace();
			}
			text = new String(buffer);
		}
		return text;
	}

	// Same as post2, except pars is appended as the query string of the app's fixed index
	// endpoint.
	public String post(String pars) {// 网络请求，pars为请求的参数形式，例如：func=5&uuid=1gcz&sn=888888
		String s = null;
		String url = "http://app.vendor.example/index.aspx?" + pars;
		HttpGet request = new HttpGet(url);
		System.out.println("par:" + pars);
		try {
			HttpResponse response = (new DefaultHttpClient()).execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				// 请求成功！
				String strResult = EntityUtils.toString(response.getEntity());

				s = strResult;
				System.out.println("rrr:" + strResult);
			}

		} catch (Exception e) {
			s = null;
			System.out.println("error occurs");
		}
		return s;
	}
}
