/*
 * Shows a background with three horizontally placed buttons and a highlight image (checkBox) that
 * moves between them as left and right keys cycle cindex through 1 to 3; Enter opens CatActivity2
 * with the chosen index. Images are requested through the tools helpers with imgLoader as the
 * callback, and the callback places each view, captures the tag-1 view as checkBox, and refreshes
 * highlight bitmaps as they arrive. Building the buttons is deferred 100 ms after onCreate through
 * handler. Keys are ignored while isDownloading is true or m_dn is set.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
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
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class FreeActivity2 extends Activity {

	private AbsoluteLayout mainLayout;
	private AbsoluteLayout self;
	private AbsoluteLayout checkLayer;

	private Bitmap imgCheck1;
	private Bitmap imgCheck2;
	private Bitmap imgCheck3;

	/**
	 * Selected button, kept in 1..3 by wrap-around; also sent as the "type" extra, used to index
	 * g_voiceIds and looked up with findViewById.
	 */
	private int cindex = 1;

	private ImageView checkBox;

	/**
	 * While non-null, onKeyDown drops every key; handler messages 3 and 4 remove it from
	 * mainLayout and clear it.
	 */
	private CzDownActivity m_dn;
	private int resVer = 0;
	private boolean isDownloading = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainLayout = new AbsoluteLayout(this);
		self = new AbsoluteLayout(this);
		checkLayer = new AbsoluteLayout(this);

		setContentView(mainLayout);

		// Passed to every image load and written with each loaded file name in onLoadSuccess.
		resVer = PPostManager.getUiVersion(4);
		tools.addPicF_dlnative(this, imgLoader, 0, 0,
				"freebackground.jpg", -1, mainLayout, 0, 0, resVer);
		// checkLayer is added after self, so the highlight draws above the buttons.
		mainLayout.addView(self);
		mainLayout.addView(checkLayer);

		handler.postDelayed(new Runnable() {
			public void run() {
				initData();
			}
		}, 100);
	}

	private void initData() {
		// Buttons get tags 2, 3 and 4; the highlight gets tag 1, which onLoadSuccess uses to pick
		// checkBox.
		tools.addPicF_dl2(this, imgLoader, 163, 139,
				"03oldbtn.png", 2, self, 0, 0, resVer);
		tools.addPicF_dl2(this, imgLoader, 497, 139,
				"35oldbtn.png", 3, self, 0, 0, resVer);
		tools.addPicF_dl2(this, imgLoader, 829, 139,
				"46oldbtn.png", 4, self, 0, 0, resVer);
		tools.addPicF_dl2(this, imgLoader, 143, 114,
				"03oldbtn_check.png", 1, checkLayer, 0, 0, resVer);

		// These bitmaps may still be null here; type-2 completions in imgLoader fill them in and
		// call updateCheck2.
		imgCheck1 = tools.streamLoadBmp(this, imgLoader,
				"03oldbtn_check.png", 2, resVer);
		imgCheck2 = tools.streamLoadBmp(this, imgLoader,
				"35oldbtn_check.png", 2, resVer);
		imgCheck3 = tools.streamLoadBmp(this, imgLoader,
				"46oldbtn_check.png", 2, resVer);

		updateCheck();
	}

	/**
	 * Moves checkBox onto the highlight bitmap for cindex, 20 px left and 25 px above its button
	 * (163,139 becomes 143,114), then plays that button's voice; does nothing if checkBox is null
	 * and returns silently if the bitmap is missing.
	 */
	private void updateCheck() {
		if (checkBox != null) {
			if (cindex == 1) {
				if (imgCheck1 == null) {
					return;
				}
				tools.changePicF(imgCheck1, checkBox, 143, 114, 2, 0, 0);
			} else if (cindex == 2) {
				if (imgCheck2 == null) {
					return;
				}
				tools.changePicF(imgCheck2, checkBox, 477, 114, 3, 0, 0);
			} else if (cindex == 3) {
				if (imgCheck3 == null) {
					return;
				}
				tools.changePicF(imgCheck3, checkBox, 809, 114, 4, 0, 0);
			}
			// Stops the previous voice so only one plays at a time.
			if (tools.g_lastVoice != -1) {
				tools.btnPlayer.stop(tools.g_lastVoice);
				tools.g_lastVoice = -1;
			}
			// For example, cindex 2 plays g_voiceIds[2].
			tools.g_lastVoice = tools.btnPlayer.play(
					tools.g_voiceIds[cindex + 0], 1, 1, 0, 0, 1.0f);
		}
	}

	/**
	 * Same repositioning as updateCheck but with no sound, so background bitmap reloads stay
	 * silent.
	 */
	private void updateCheck2() {
		if (checkBox != null) {
			if (cindex == 1) {
				if (imgCheck1 != null)
					tools.changePicF(imgCheck1, checkBox, 143, 114, 2, 0, 0);
			} else if (cindex == 2) {
				if (imgCheck2 != null)
					tools.changePicF(imgCheck2, checkBox, 477, 114, 3, 0, 0);
			} else if (cindex == 3) {
				if (imgCheck3 != null)
					tools.changePicF(imgCheck3, checkBox, 809, 114, 4, 0, 0);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The click sound plays for every key, even ones then ignored.
		tools.btnPlayer.play(tools.btnvo, 1, 1, 0, 0, 1.0f);
		if (isDownloading || m_dn != null) {
			return false;
		}
		proKeyCode1(keyCode);
		// Back finishes only after the key has gone through proKeyCode1.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FreeActivity2.this.finish();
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
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			onKeyPressOK();
			break;

		}
	}

	private void onKeyPressOK() {

		// Without a network only a toast is shown and the activity stays.
		if (!tools.isNetworkConnected(this)) {
			Toast.makeText(this, "网络链接失败，请稍后再试", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(FreeActivity2.this, CatActivity2.class);
			intent.putExtra("type", cindex);
			startActivity(intent);
		}
	}

	private void onKeyPressRight() {
		// Wraps 3 to 1: 3 becomes 4, which is reset to 1.
		cindex++;
		if (cindex == 4)
			cindex = 1;
		updateCheck();
	}

	private void onKeyPressLeft() {
		// Wraps 1 to 3: 1 becomes 0, which is reset to 3.
		cindex--;
		if (cindex == 0)
			cindex = 3;
		updateCheck();
	}

	/**
	 * Up and down do nothing; the buttons form a single row.
	 */
	private void onKeyPressDown() {

	}

	private void onKeyPressUp() {

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 3:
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

	/**
	 * Receives finished downloads; each entry of loadTypes picks an action, 1 to place a view and
	 * 2 to reload a highlight bitmap.
	 */
	public czImgLoader imgLoader = new czImgLoader() {
		@Override
		public void onLoadSuccess(final Object loadData, final String fileName,
				ArrayList<Integer> loadTypes) {
			// Records the file name with the current resVer.
			tools.dm_wfile(fileName, resVer + "", FreeActivity2.this);
			if (loadTypes != null) {
				for (int i = 0; i < loadTypes.size(); i++) {
					if (loadTypes.get(i) == 1) {
						czImgLoaderData data = (czImgLoaderData) loadData;
						// With a context, a new ImageView is built on the UI thread; otherwise the
						// existing data.img is updated through compareAddPic after 10 ms.
						if (data.ctx != null) {

							FreeActivity2.this.runOnUiThread(new Runnable() {
								public void run() {
									Log.e("EEEEEEEEEE", "down success and load:"
											+ fileName);
									czImgLoaderData data = (czImgLoaderData) loadData;

									ImageView img = tools.addPicF(data.ctx,
											data.bmp, data.tag,
											data.layoutparams, data.layer);
									// Whichever view carries tag 1 becomes the highlight that
									// updateCheck moves.
									if (data.tag == 1) {
										checkBox = img;
									}
									// Every view except the highlight fades in over 500 ms.
									if (img.getVisibility() != View.INVISIBLE) {
										if (img != checkBox) {
											img.startAnimation(tools
													.createAlphaAni(0, 1, 0,
															500));
										}
										// Re-places the highlight when it, or the view found under
										// id cindex, has just loaded.
										if (img == checkBox
												|| img == findViewById(cindex)) {
											updateCheck();
										}
									}
								}
							});
						} else if (loadData != null) {
							handler.postDelayed(new Runnable() {
								public void run() {
									czImgLoaderData data = (czImgLoaderData) loadData;
									ImageView img = data.img;

										tools.compareAddPic(img, data.x, data.y,
												fileName, data.tag, data.layer,
												data.aX, data.aY, data.sX,
												data.sY);

									if (img != checkBox) {
										img.startAnimation(tools
												.createAlphaAni(0, 1, 0, 500));
									}
									if (img == checkBox) {
										updateCheck();
									}
								}
							}, 10);
						}
					} else if (loadTypes.get(i) == 2) {
						// Reloads the matching bitmap from the fixed files path; other names
						// change nothing.
						if (fileName.equals("03oldbtn_check.png")) {
							imgCheck1 = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/03oldbtn_check.png");
						} else if (fileName
								.equals("35oldbtn_check.png")) {
							imgCheck2 = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/35oldbtn_check.png");
						} else if (fileName
								.equals("46oldbtn_check.png")) {
							imgCheck3 = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/46oldbtn_check.png");
						}
						// Uses updateCheck2 so a reload does not replay the voice.
						handler.postDelayed(new Runnable() {
							public void run() {
								updateCheck2();
							}
						}, 10);
					}
				}
			}
		}

		@Override
		public void onLoadFail(String url, int loadType) {

		}
	};

	/**
	 * Sends a blocking GET to the given URL and returns the body only on status 200; any other
	 * status or any exception yields null.
	 */
	public String post2(String pars) {
		HttpGet getRequest = new HttpGet(pars);

		System.out.println("par:" + pars);

		String result = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse getResponse = httpClient.execute(getRequest);
			if (getResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = getResponse.getEntity();
				result = EntityUtils.toString(entity);
				System.out.println("rrr:" + result);
			}
		} catch (Exception e) {
			System.out.println("error occurs");
		}
		return result;
	}

	/**
	 * "" and "0" return 0 at once; other input is trimmed and parsed, so a blank such as " " or a
	 * non-number throws NumberFormatException.
	 */
	public static int atoi(String num) {
		if (num.equals("") || num.equals("0")) {
			return 0;
		}

		return Integer.parseInt(num.trim());
	}
}
