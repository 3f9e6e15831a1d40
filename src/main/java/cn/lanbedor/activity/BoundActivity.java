/*
 * Shows a server-supplied image in an empty box over a background, then polls a MyTask query every
 * five seconds, starting a fresh thread for each tick. A non-null answer is posted to
 * mMainHandler, which cancels the timer and finishes the activity. The cild callback saves the
 * loaded resource's version under txDatas, then adds or updates the downloaded image on the main
 * thread with a fade-in.
 */
package cn.lanbedor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lanbedor.ih.R;
import cn.lanbedor.utils.Configure;
import cn.lanbedor.utils.MyBitmapTask;
import cn.lanbedor.utils.MyTask;
import cn.lanbedor.utils.OnDataFinishedListener;
import cn.lanbedor.utils.PPostManager;
import cn.lanbedor.utils.czImgLoader;
import cn.lanbedor.utils.tools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定活动，显示绑定二维码并轮询检测绑定结果
 */
public class BoundActivity extends Activity {
	protected static final String TAG = "BoundActivity";
	private AbsoluteLayout mainLayout;
	private Timer timer;
	private Handler mMainHandler;
	private int resVer = 0;
	private Handler handler = new Handler();
	private ImageView mycode;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainLayout = new AbsoluteLayout(this);
		setContentView(mainLayout);
		// Version passed to the native background loader and saved by cild when a download
		// succeeds.
		resVer = PPostManager.getUiVersion(12);
		PPostManager.getInstance();

		// 背景图片
		tools.addPicF_dlnative(this, cild, 0, 0, "ac_bound_wxbg.png",
				-1, mainLayout, 0, 0, resVer);

		tools.addPicF_dl2(this, cild, 321, 409, "ac_bound_wxbg.png", 1,
				mainLayout, 0.5, 0.5);

		// Empty 250 by 250 view at 360, 300 that MyBitmapTask fills once its request completes.
		mycode = tools.addBankF(this, 360, 300, 250, 250, mainLayout, 0.0,
				0.0);// 图片容纳

		mycode.setVisibility(View.VISIBLE);
		// 向服务器请求二维码图片
		String apiurl = "https://api.example/apiv3.aspx?func=2&se=" + Configure.session;
		MyBitmapTask tmpBmp = new MyBitmapTask(mycode, apiurl);
		tmpBmp.execute();

		// 主线程Handler
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				Log.i(TAG, "Got an incoming message from the child thread - "
						+ msg.what);
				// Only the bound_finish code ends the page. Any other message is just logged.
				if (msg.what == bound_finish) {
					timer.cancel();
					finish();
				}
			}
		};
		// The first check runs after five seconds, then every five seconds on the Timer's own
		// thread.
		int space = 5 * 1000;// 循环间隔5秒
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkBoundThread();
			}
		}, space, space);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling once the activity is gone. Calling Timer.cancel again after the handler
		// has already cancelled it has no effect.
		timer.cancel();
	}

	private int bound_finish = 1000;

	// 查询绑定状态，成功后通知主线程结束页面
	private void checkBoundThread() {
		// Each timer tick starts a separate thread, which creates and runs its own MyTask.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "" + Thread.currentThread().getName());
				MyTask tmptask = new MyTask("https://api.example/apiv3.aspx?func=5&se="
						+ Configure.session);
				tmptask.setOnDataFinishedListener(new OnDataFinishedListener() {
					@Override
					public void onDataSuccessfully(String result) {
						// Any non-null result counts as a finished binding, and its content is not
						// read.
						if (result != null) {
							// 通知主线程的handler绑定结束
							Message msg = mMainHandler.obtainMessage();
							msg.what = bound_finish;
							msg.sendToTarget();
						}
					}

					@Override
					public void onDataFailed() {
						System.out.println("onDataFailed");
						Toast.makeText(BoundActivity.this,
								R.string.login_out_date, Toast.LENGTH_LONG)
								.show();
					}
				});
				tmptask.execute();
			}
		}).start();
	}
	public czImgLoader cild = new czImgLoader(){
		@Override
		public void onLoadSuccess(final Object obj, final String value, ArrayList<Integer> type) {
			// resVer is recorded under the resource name before the image is shown.
			tools.dm_writeInt("txDatas", value, resVer, BoundActivity.this);
			if(type!=null){
				for (int i = 0; i < type.size(); i++) {
					// Only load type 1 shows the image. With a context, a new view is built from
					// the data and faded in unless it is invisible. Otherwise the existing
					// data.img is updated through compareAddPic after 10 ms and faded in.
					if(type.get(i)==1){
						czImgLoader.czImgLoaderData data = (czImgLoader.czImgLoaderData)obj;
						if(data.ctx != null ){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.e("EEEEEEEEEE", "down success and load:"+value);
									czImgLoader.czImgLoaderData data = (czImgLoader.czImgLoaderData)obj;
									ImageView img = tools.addPicF(data.ctx, data.bmp, data.tag, data.layoutparams, data.layer);
									if(img.getVisibility()!= View.INVISIBLE){
										img.startAnimation(tools.createAlphaAni(0, 1.0f, 0,500L));
									}
								}
							});
						}else{
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									czImgLoader.czImgLoaderData data = (czImgLoader.czImgLoaderData)obj;
									final ImageView img = data.img;
									tools.compareAddPic(img, data.x, data.y, value, data.tag, data.layer, data.aX, data.aY, data.sX, data.sY);
									img.startAnimation(tools.createAlphaAni(0, 1.0f, 0,500L));
								}
							}, 10);
						}
					}
				}
			}
		}
		@Override
		public void onLoadFail(String value,int type) {
			
		}
	};
}
