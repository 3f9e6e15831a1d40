/*
 * Plays a list of video URLs full screen, one after another in a loop, with a control overlay on
 * top. The URL list and start index come from the intent, and the current index lives in the
 * shared tools.g_vCount, which the completion listener advances. A loading image hides on the
 * first prepare, and a buffering image follows the player's buffering info events. Keys reach the
 * controller only after the first prepare, and Back must be pressed twice within two seconds to
 * leave.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lanbedor.ih.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PlayActivity2 extends Activity{

	private AbsoluteLayout mainLayout;
	private AbsoluteLayout self;

	private ImageView bufloading;
	private ImageView loadingImg;
	private CzVideoView videoview;  
	private czControllView czcv;

	private String[] videoUrl;
	private Boolean bShowToast = false;
	private Boolean mPrepared = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new AbsoluteLayout(this);
		self = new AbsoluteLayout(this);
		setContentView(mainLayout); 
		mainLayout.addView(self);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		videoUrl = bundle.getStringArray("url");
		tools.g_vCount = bundle.getInt("count");

		// Without a URL array the screen shows a toast and finishes, and none of the player views
		// are built.
		if(videoUrl==null){
			 Toast.makeText(this, "获取视频信息失败，请稍后再试", Toast.LENGTH_LONG).show();
			 finish();
			 System.gc();
		}else{
			videoview = new CzVideoView(this);
			videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp){
					// play the next video, wrapping around to the first
					tools.g_vCount++;
					// With 3 URLs and index 2, the index becomes 3 and wraps to 0, so the first
					// video plays again.
					if(tools.g_vCount >= videoUrl.length) tools.g_vCount = 0; 
					videoview.stopPlayback(); 	
					Uri uri = Uri.parse(videoUrl[tools.g_vCount]);
					videoview.setVideoURI(uri);
					videoview.start(); 
				} 
			});
			videoview.setVideoURI(Uri.parse(videoUrl[tools.g_vCount]));
			videoview.requestFocus();
			videoview.start(); 

			videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				public void onPrepared(MediaPlayer mp)
				{
					// Only the first prepare hides the loading image; the buffering listener is
					// attached to the player on every prepare.
					if(!mPrepared){
					    mPrepared = true;
						loadingImg.setVisibility(View.INVISIBLE);
					}
					mp.setOnInfoListener(onInfo);
				}
			});
			
			self.addView(videoview);
			czcv = new czControllView(this);
			czcv.initData();
			// The controller drives playback through mPlayer, so it must point at videoview before
			// any key reaches it.
			czcv.mPlayer = videoview;
			self.addView(czcv);

			// Both images are added last, so they are drawn above the video and the controller.
			loadingImg = tools.addPicF(this, 640, 360, R.drawable.resloading, -1, self, 0.5, 0.5); 
			bufloading = tools.addPicF(this, 640, 360, R.drawable.bufferloading, -1, self, 0.5, 0.5);
			bufloading.setVisibility(View.INVISIBLE);	
		}
	}

	public void setCompHandler(Handler compHandler) {

	}

    /**
     * Buffering start shows the buffering image and buffering end hides it; returning false leaves
     * the event unhandled.
     */
    public  MediaPlayer.OnInfoListener onInfo = new MediaPlayer.OnInfoListener() {
	  public boolean onInfo(MediaPlayer mp, int what, int extra) {
		  switch (what) {
		  case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			  bufloading.setVisibility(View.VISIBLE);
			  break;
		  case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			  bufloading.setVisibility(View.INVISIBLE);
			  break; 
		  }
		  return false;
	  }
    }; 
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Until the first prepare, only Back does anything.
		if(mPrepared) proKeyCode1(keyCode);
		if(keyCode==KeyEvent.KEYCODE_BACK) AlertOut();
		return false;
	}

	/**
	 * The first Back shows a toast and sets bShowToast, which the handler clears after 2000 ms; a
	 * second Back inside that window finishes with a slide-right transition, and any exception
	 * there is ignored.
	 */
	private void AlertOut(){
		if(bShowToast){
			try{
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}catch(Exception e){}
		}else{
			Toast.makeText(this, "再次点击，退出视频", Toast.LENGTH_SHORT).show();
			bShowToast = true;
			handler.postDelayed(new Runnable(){
				public void run () {
					bShowToast = false;
				}
			}, 2000);
		}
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
		czcv.ProcEnter();
	}

	private void onKeyPressRight(){
		czcv.procRight();
	}

	private void onKeyPressLeft(){
		czcv.procLeft();
	}

	private void onKeyPressDown(){	
		czcv.procDown();
	}

	private void onKeyPressUp(){
		czcv.procUp();
	}

	/**
	 * Returns the body for status 200, and null for any other status or any exception.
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
	protected void onPause(){
		super.onPause();
		// tools.islife is false while the activity is paused and true once it resumes.
		tools.islife = false;
	}
	
	@Override
	protected void onResume(){
		super.onResume();	
		tools.islife = true;
	}
}
