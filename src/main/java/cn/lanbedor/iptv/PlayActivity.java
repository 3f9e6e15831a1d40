/*
 * Plays one video full screen. onCreate asks the service for the stream address of the lid and vid
 * extras, then builds a CzVideoView with a czControllView overlay that receives the remote's arrow
 * and OK keys once the player is prepared. Back must be pressed twice within 2 seconds to leave,
 * and completion notifies tools.g_tempHandler before closing.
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

public class PlayActivity extends Activity {	
	private CzVideoView videoview;
	private AbsoluteLayout mainLayout;
	private AbsoluteLayout self;
	private czControllView czcv;
	private String videoUrl;
	private int mlid = 1;
	private int mcid = 1;
	/**
	 * True only during the 2 s after a first Back press.
	 */
	private Boolean bShowToast = false;
	public 	Handler		m_hHandler;
	private ImageView bufloading;
	/**
	 * Stays false until onPrepared; keys reach the controller only after that.
	 */
	private Boolean mPrepared = false;
    private ImageView pauseImg;
    private ImageView loadingImg;
	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);
    	mainLayout = new AbsoluteLayout(this);
    	self = new AbsoluteLayout(this);
    	setContentView(mainLayout);
    	mainLayout.addView(self);
    	Intent intent= getIntent();
    	Bundle bundle = intent.getExtras();
    	// The vid extra is sent as cid in the address request.
    	mcid = bundle.getInt("vid");
    	mlid = bundle.getInt("lid");
    	// Blocking request; null means any failure or a status other than 200.
    	videoUrl = post("func=51&uuid=" + tools.myuuid + "&lid=" + mlid + "&cid=" + mcid);
    	if(videoUrl == null){
    		Toast.makeText(PlayActivity.this, "获取视频信息失败，请稍后再试", Toast.LENGTH_LONG).show();
    		finish();
			System.gc();
    	}
    	else{
		    	videoview = new CzVideoView(this);
		    	videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		   	    {
		   	        public void onCompletion(MediaPlayer mp)
		   	        {
		   	        	// Message 101 is sent at most once, because the handler is cleared after
		   	        	// use.
		   	        	if(tools.g_tempHandler!=null){
		   	        		tools.sendMsg(tools.g_tempHandler, 101, 0, 0);
	   			 			tools.g_tempHandler = null;
		   	        	}
		   	        	finish();
		   				System.gc();		   	        	
		   	        }
		   	    });	
		    	// The device uuid is appended to the returned address as a query.
		    	videoview.setVideoURI(Uri.parse(videoUrl + "?uuid=" + tools.myuuid));
		    	videoview.requestFocus();
		        videoview.start();
		        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		               public void onPrepared(MediaPlayer mp) {
		       		    	// Preparation enables key forwarding, hides the loading image and
		       		    	// attaches the buffering listener.
		       		    	mPrepared = true;
		       		    	loadingImg.setVisibility(View.INVISIBLE);
		       		    	mp.setOnInfoListener(onInfo);
		       		    }
		           });
		        self.addView(videoview);
		        
		    	czcv = new czControllView(this);
		    	czcv.initData();
		    	// The controller acts on the playing view through mPlayer.
		    	czcv.mPlayer = videoview;
		    	self.addView(czcv);
		    	pauseImg = tools.addPicF(this, 96, 568, R.drawable.controller_screenstop, -1, mainLayout,0.5,0.5);
		    	// Starts fully transparent; the controller reaches it through czcv.pauseImg.
		    	pauseImg.setAlpha(0.0f);
		    	czcv.pauseImg = pauseImg;
				loadingImg = tools.addPicF(this,640, 360, R.drawable.resloading,-1, self,0.5,0.5);
				bufloading = tools.addPicF(this,640, 360, R.drawable.bufferloading,-1, self,0.5,0.5);
				// Hidden until onInfo reports that buffering has started.
				bufloading.setVisibility(View.INVISIBLE);	        
			}
    }
       
    /**
     * GET on the service's index page with pars as the query; the body is returned only for status
     * 200, and every other status or exception gives null.
     */
    public String post(String pars) {  
	    HttpGet request = new HttpGet("http://api.service.example/index.aspx?" + pars); 
	    System.out.println("par:"+pars);
	    String s = null;
	    try {  
	        HttpResponse response = new DefaultHttpClient() .execute(request);  
	        int code = response.getStatusLine().getStatusCode();
	          
	        if (code == 200) {
	            s = EntityUtils.toString(response.getEntity()); 
	            System.out.println("rrr:"+s);
	        }
	    } catch (Exception e){
	    	System.out.println("error occurs");
	    	s = null;  
	    }  
	    return s;  
	}        
	    
	public void setCompHandler(Handler h)
	{
		m_hHandler = h;
	}
    
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    	// Back is handled regardless of preparation; other keys wait for mPrepared.
    	if(mPrepared){
    		 proKeyCode1(keyCode);
    	}  
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		 AlertOut();
    	}
 	    return false;
    }
    
    private void AlertOut() {
    	// A second Back within the 2 s window closes the player with a slide-out transition; a
    	// first press only shows a toast and opens the window.
    	if(bShowToast){
    		try{
				finish();				
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}catch(Exception e){
				
			}   		
    	}else{
    		Toast.makeText(this,"再次点击，退出视频",Toast.LENGTH_SHORT).show();
    		bShowToast = true;
    		// Closes the double-press window after 2 s.
    		handler.postDelayed(new Runnable()
    	    {
    	        public void run() 
    	        {  
    	        	bShowToast = false;
    	        }
    	    },2000);
    	} 	
	}

    private void proKeyCode1(int keyCode) {		
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:

			onKeyPressOK();
			break;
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
		}
	}
    
    private void onKeyPressOK() {
		czcv.ProcEnter();
	}

	private void onKeyPressRight() {
		czcv.procRight();
	}

	private void onKeyPressLeft() {
		czcv.procLeft();
	}

	private void onKeyPressDown() {
		czcv.procDown();
	}

	private void onKeyPressUp() {
		czcv.procUp();
	}
	
	public MediaPlayer.OnInfoListener onInfo = new MediaPlayer.OnInfoListener() {

		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			// The buffering image is shown while the player buffers and hidden when buffering
			// ends.
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				bufloading.setVisibility(View.VISIBLE);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				bufloading.setVisibility(View.INVISIBLE);
				break;
			}
			// Returns false, so the event is not marked handled.
			return false;
		}
	};
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(); 

	protected void onPause() {
		super.onPause();
		// tools.islife is false while the player is paused and true again on resume.
		tools.islife = false;
	}
	
	protected void onResume() {
		super.onResume();
		tools.islife = true;
	}
	
}
