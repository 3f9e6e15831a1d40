/*
 * Draws a video playback overlay over mPlayer and maps remote-key presses to seek, volume and
 * pause actions. initData must run first, since it builds the child views, loads the play and stop
 * bitmaps and starts a once-per-second tick on downHandler; mPlayer must be set before the left,
 * right or enter paths reach it. While the panel is hidden, showtime is -1 and a key press only
 * shows the panel. Later presses reset showtime to 0, and the tick hides the panel after five idle
 * seconds unless playback is paused. showtimeVo runs the same five-tick countdown for the volume
 * popup tv.
 */
package cn.lanbedor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanbedor.ih.R;

import java.util.Formatter;
import java.util.Locale;

@SuppressLint("NewApi")
public class czControllView extends AbsoluteLayout {

	//Media player talent
	public CzVideoView mPlayer;
	private TextView mEndTime;
    StringBuilder mFormatBuilder;
    Formatter mFormatter; 
    public View pauseImg;

	//Imgs shall be hold
	View starImg;
	Bitmap bmpStop1;
	Bitmap sbtn1;
	Bitmap bmpPlay1;
	
	//Max show time of controller view
	private int showtime = -1;
	private int showtimeVo = -1;
	/**
	 * Seek step in milliseconds, doubled by repeated left or right presses and reset to 5000 by
	 * hideThis.
	 */
	private int skippt = 5000;
	private boolean isControllVoice = false;
	public boolean isPause = false;

	//time udpte and hide controll view
	@SuppressLint("HandlerLeak")
	private Handler downHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(Thread.currentThread().isInterrupted())
				return;
			
			switch (msg.what) {
			case 0:
				// Paused playback stops this countdown, so the panel stays up; otherwise a key
				// press sets showtime to 0, and five ticks later it reaches 5 and hideThis runs.
				if(showtime!=-1 && !isPause){
					showtime ++;
					if (mPlayer!=null){
						mEndTime.setText(stringForTime(mPlayer.getCurrentPosition())+"/"+stringForTime(mPlayer.getDuration()));
						refreshProgress();
					}
					if(showtime==5) hideThis();
				}
				if(showtimeVo!=-1){
					showtimeVo ++;
					if(showtimeVo==5){
						showtimeVo = -1;
						tv.setVisibility(View.INVISIBLE);
					}
				}
				
				// Re-posts itself so the tick runs until the view is detached (onDetachedFromWindow).
				// A new Message has what 0, which is the tick case.
				Message send1 = new Message();
				msg.what = 0;
				downHandler.sendMessageDelayed(send1, 1000);
				
				break;

			default:
				break;
			}
		}
		
	};
	
    AudioManager       mAudioManager;
    czVolumnShow		tv;
    czProgress			progress;
    AbsoluteLayout		self;
	/**
	 * Constructor with Context
	 * @param context
	 */
	public czControllView(Context context) {
		super(context);
		
		// All controls live in this inner layout, so one visibility change shows or hides the
		// whole panel.
		self = new AbsoluteLayout(context);
	}

	/**
	 * When control view be created , init all momber datas
	 *	
	 */
	public void initData(){
		// The coordinates below are for a 1280x720 layout and are scaled by the screen size; for
		// example, x 566 on a 1920-wide screen becomes 566*1920/1280 = 849.
		float swidth = tools.mScreenWidth;
		float sheight = tools.mScreenHeight;//720的原始屏幕高度
		
		this.addView(self);
		tools.addPicF(this.getContext(),0,720,R.drawable.controller_bg, 1,self,0.0,1.0).setAlpha(220);//720default screen height

		tools.addPicF(this.getContext(),44,682,R.drawable.controller_stop, 2,self,0.5,0.5);
        
        mAudioManager = (AudioManager) getContext().getSystemService( Context.AUDIO_SERVICE );
 
        tv = new czVolumnShow(this.getContext());        
        tv.setId(4);
        tv.setVisibility(View.INVISIBLE);
        tv.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (int)(566*swidth/1280), (int)(160*sheight/720)));
        this.self.addView(tv);
        
        
        // Kept as fields so that checkState and refreshThis can swap images without loading them
        // again.
        bmpStop1 = tools.streamLoadBmp(this.getContext(), R.drawable.controller_stop);
		sbtn1 = tools.streamLoadBmp(this.getContext(), R.drawable.controller_prodot);
		bmpPlay1 = tools.streamLoadBmp(this.getContext(), R.drawable.controller_play);
		
        // stringForTime writes into this shared builder through mFormatter.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        
        mEndTime = tools.addLabel(this.getContext(), stringForTime(0)+"/"+stringForTime(0), 1040,690, 5,self, 16, Color.rgb(187, 221, 170));
        mEndTime.getPaint().setFakeBoldText(true);

        progress = new czProgress(this.getContext());
        progress.setBmps(R.drawable.controller_probarbg, R.drawable.controller_probar, 0);
        progress.setPosition(220, 676);
        self.addView(progress);
        progress.setVisibility(View.VISIBLE);
        progress.m_nProgress = 0;
        
        starImg = tools.addPicF(this.getContext(),220,676, R.drawable.controller_prodotl, 6,self,0.5,0.5);
        
        Message msg = new Message();
		msg.what = 0;
        
        refreshVo();
        
        // The panel starts hidden; the first tick fires one second later.
        this.self.setVisibility(View.INVISIBLE);
		downHandler.sendMessageDelayed(msg, 1000);
	}

	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Removing pending what-0 messages ends the self-reposting tick chain, so the tick stops
		// touching the views once the view is detached.
		downHandler.removeMessages(0);
	}

	/**
	 * hide control view and release all momber datas
	 *
	 */
	public void hideThis(){
		// Resets the seek step and both countdowns, so the next key press only shows the panel
		// again, and restores the progress widgets while hiding the volume popup.
		skippt = 5000;
		showtime = -1;
		showtimeVo = -1;
		isControllVoice = false;
		mEndTime.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        starImg.setVisibility(View.VISIBLE);
        self.getChildAt(1).setVisibility(View.VISIBLE);
        self.getChildAt(2).setVisibility(View.VISIBLE);
        tv.setVisibility(View.INVISIBLE);
        self.setVisibility(View.INVISIBLE);
        
        checkState();
        refreshVo();
	}
	/**
	 * refresh control view
	 *
	 */
	public void refreshThis(){
		// Unlike hideThis, this also clears the pause state and puts progress and the dot back at
		// zero; with m_nProgress at 0, the dot's x is just the scaled bar start minus half the
		// dot's width.
		showtime = -1;
		progress.m_nProgress = 0;
		isControllVoice = false;
		isPause = false;
		progress.invalidate();

        AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams)starImg.getLayoutParams();
        
		// Swaps the image of the view with id 6, the dot added in initData, to the
		// controller_prodot bitmap.
		tools.changePic2(6, sbtn1, 1, self);
		
		starImg.setLayoutParams(new AbsoluteLayout.LayoutParams(lpPre.width, lpPre.height,
				tools.mScreenWidth*220/1280 - lpPre.width/2+progress.m_nProgress*progress.getProWidth()/100,
				lpPre.y));
		
		mEndTime.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        starImg.setVisibility(View.VISIBLE);
        self.getChildAt(1).setVisibility(View.VISIBLE);
        self.getChildAt(2).setVisibility(View.VISIBLE);
        self.setVisibility(View.INVISIBLE);
        
        checkState();
        refreshVo();
	}
	

	
    public void procLeft(){
    	// The first press only shows the panel and does not seek.
    	if(showtime == -1){
    		showtime = 0;
    		this.self.setVisibility(View.VISIBLE);
    	}else{
    		showtime = 0;
    		int pos  = mPlayer.getCurrentPosition();
    		// The steps run 5000, 10000, 20000, then 40000 ms for the rest of the visible period;
    		// for example, from 12000 ms the first press lands at 7000, and backward seeks stop at
    		// 0.
    		pos -= skippt;
    		// skip step doubles on each repeated press
    		if(skippt <= 20000)
    			skippt += skippt;
    		if (pos<0) pos=0;
    		mPlayer.seekTo(pos); 
            refreshProgress();
            checkState();
    	}
    }
    
    public void procRight(){
    	if(showtime == -1){
    		showtime = 0;
    		this.self.setVisibility(View.VISIBLE);
    	}else{
    		showtime = 0;
    		int pos  = mPlayer.getCurrentPosition();
    		pos += skippt;
    		if(skippt <= 20000)
    			skippt += skippt;
            // Forward seeks stop at the duration, and no seek happens while the duration is 0.
            if (pos>mPlayer.getDuration()) pos=mPlayer.getDuration();
            if(mPlayer.getDuration() != 0) mPlayer.seekTo(pos);    
            refreshProgress();
            checkState();
    	}
            
    }
    
    public void procUp(){
    	if(showtime == -1){
    		showtime = 0;
    		this.self.setVisibility(View.VISIBLE);
    	}else{
    		showtime = 0;
            // A volume key also opens the volume popup or restarts its own five-tick countdown.
            if(showtimeVo == -1){
            	showtimeVo = 0;
        		tv.setVisibility(View.VISIBLE);
            	
            }else{
            	showtimeVo = 0;
            }
            
            int max = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
            int current = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
            // One step is max/15, at least 1. For example, max 15 or 7 gives a step of 1.
            current = current + Math.max(max/15, 1);
            if(current>max) current=max;
            mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, current, 0 );
            refreshVo();
            
    	}

    }
    
    public void procDown(){

    	if(showtime == -1){
    		showtime = 0;
    		this.self.setVisibility(View.VISIBLE);
    	}else{
    		showtime = 0;
            if(showtimeVo == -1){
            	showtimeVo = 0;
        		tv.setVisibility(View.VISIBLE);
            	
            }else{
            	showtimeVo = 0;
            }
            
            int max = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
            int current = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
            // Same step as procUp, going down and floored at 0.
            current = current - Math.max(max/15, 1);
            if(current<0) current=0;
            mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, current, 0 );
            refreshVo();
            
    	}
    }
    
    public void ProcEnter(){

    	if(showtime == -1){
    		showtime = 0;
    		this.self.setVisibility(View.VISIBLE);
    	}else{
    		showtime = 0;
            // Pausing keeps the panel on screen because the tick skips the countdown while isPause
            // is true; pauseImg alpha 1 shows the pause overlay and 0 hides it.
            if(!isPause){
            	isPause = true;
            	mPlayer.pause();
            	if(this.pauseImg!=null) this.pauseImg.setAlpha(1);
            }else{
            	isPause = false;
            	mPlayer.start();
            	if(this.pauseImg!=null) this.pauseImg.setAlpha(0);
            }
            checkState();
    	}
    }
    
    public void ProcBack(){
    	if(showtime == -1){
    		showtime = 0;
    		this.self.setVisibility(View.VISIBLE);
    	}else{
    		showtime = 0;
    		// Back restores the progress widgets only while isControllVoice is set; otherwise it
    		// just keeps the panel up.
    		if(isControllVoice){
    			isControllVoice = false;
    			mEndTime.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                starImg.setVisibility(View.VISIBLE);
                self.getChildAt(1).setVisibility(View.VISIBLE);
                self.getChildAt(2).setVisibility(View.VISIBLE);
                tv.setVisibility(View.INVISIBLE);
            }
    	}
    }
    
    private void refreshProgress(){
        // Progress is a whole percent: 30000 ms into a 120000 ms video gives 25, and a duration of
        // 0 gives 0 instead of dividing by zero.
        if (mPlayer.getDuration() == 0) progress.m_nProgress = 0;
        else progress.m_nProgress = (int)(mPlayer.getCurrentPosition()*100 /mPlayer.getDuration());
        progress.invalidate();
        
        AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams)starImg.getLayoutParams();
		// The dot is centred on the filled end of the bar: the scaled bar start at 220, minus half
		// the dot's width, plus that percent of the bar width.
		starImg.setLayoutParams(new AbsoluteLayout.LayoutParams(lpPre.width, lpPre.height,
				tools.mScreenWidth*220/1280 - lpPre.width/2+progress.m_nProgress*progress.getProWidth()/100,
				lpPre.y));
	}
	
    private void refreshVo(){
        int max = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        int current = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        // Maps the stream volume onto a 0..15 scale for the popup; for example, 10 of 25 gives
        // 150/25 = 6.
        int out = 15*current/max;
        tv.m_curVolumn = out;
        tv.invalidate();
	}

    /**
     * The view with id 2, the value given when the stop image was added in initData, shows the
     * play image while paused and the stop image while playing.
     */
    private void checkState(){
    	if(isPause){
    		changePic(2,bmpPlay1);
    	}else{
    		changePic(2,bmpStop1);
    	}
    }
    
    private void changePic(int id,Bitmap image){
    	// Every child with a matching id is updated, and each one must be an ImageView or the cast
    	// fails.
    	for(int i=0;i<self.getChildCount();i++){
            View but = self.getChildAt(i);
			if(but.getId()==id){
				((ImageView)but).setImageBitmap(image);
			}
    	}
    }
    
    /**
     * For example, 65000 ms gives 01:05 and 3725000 ms gives 1:02:05; hours appear only when
     * non-zero and have no upper limit.
     */
    private String stringForTime(int timeMs) { 
        int totalSeconds = timeMs / 1000; 
         
        int seconds = totalSeconds % 60; 
        int minutes = (totalSeconds / 60) % 60; 
        int hours   = totalSeconds / 3600; 
         
        // The Formatter appends to mFormatBuilder, so the builder is cleared first, or each result
        // would also hold every earlier one.
        mFormatBuilder.setLength(0); 
        return hours > 0 ? 
        		mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : 
        		mFormatter.format("%02d:%02d", minutes, seconds).toString(); 
    } 
}
