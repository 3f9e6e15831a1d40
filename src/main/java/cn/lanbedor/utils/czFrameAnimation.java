/*
 * Plays a numbered sequence of drawable bitmaps as a frame animation inside a view. setFrames must
 * run before start or any drawing, since it loads the frames and sets the count used by onDraw and
 * by the timer period. start schedules a repeating timer that sends what 888 to timerhandler,
 * whose on_proc_time moves mCurFrame forward and invalidates the view. At the last frame the
 * animation loops back, or, for a one-shot, stops and notifies handlerNotice.
 */
package cn.lanbedor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;

public class czFrameAnimation extends View{
	
    private ArrayList<Bitmap> mFrames = new ArrayList<Bitmap>();
    private boolean mPlaying;
    private Paint paint = new Paint();
    private boolean mOneShot;
    private int mCurFrame;
    private int mCountFrames;
    private float mInterval;
    private Handler handlerNotice;
    private Timer    logicTimer;
    public float interval;
    
    
    public czFrameAnimation(Context context) {
        super(context);
    }
    
    @SuppressLint("DrawAllocation")
	@Override
    public void onDraw(Canvas canvas) {
    	
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Draws only the current frame, one pixel in from the top-left corner.
        if (mFrames.get(mCurFrame)!=null) canvas.drawBitmap(mFrames.get(mCurFrame), 1,1,this.paint);
    }
    public void setCallHandler(Handler handler){
    	handlerNotice = handler;
    }
    // loads drawables named picFrontName1..picFrontNameN as frames, in place of any earlier ones
    public void setFrames(String picFrontName, int countFrames, float interval, boolean oneShot){
    	mFrames.clear();
    	for (int i=1;i<=countFrames;i++){
    		// Frames are numbered from 1: a picFrontName of "walk" with a count of 3 loads walk1,
    		// walk2 and walk3.
    		int tempId = super.getContext().getResources().getIdentifier(picFrontName+i, "drawable", super.getContext().getPackageName());
    		Bitmap bmp = tools.streamLoadBmp(super.getContext(), tempId);
    		mFrames.add(bmp);
    	}
        mCurFrame = 0;
        mCountFrames = countFrames;
        mInterval = interval;
        mPlaying = false;
        mOneShot = oneShot;
    }
    private void on_proc_time(){
    	mCurFrame ++;
    	invalidate();
    	
    	// invalidate only schedules the draw, so wrapping or resetting mCurFrame here keeps
    	// onDraw's index below mCountFrames.
    	if(mCurFrame == mCountFrames){
    		if(mOneShot){
    			stop();
        		// A one-shot ends at frame 0 and tells handlerNotice, passing 2 and this view's
        		// id.
        		tools.sendMsg(handlerNotice, 2, this.getId(), 0);
    		}else{
    			mCurFrame = 0;
    		}
    	}
    }
    public int getPxWidth(){
    	// Size of the first frame, or 0 before any frames are loaded.
    	if(mFrames.size()!=0) return mFrames.get(0).getWidth();
    	else return 0;
    }
    public int getPxHeight(){
    	if(mFrames.size()!=0) return mFrames.get(0).getHeight();
    	else return 0;
    }
    public void start(){
    	mPlaying = true;
    	// Cancelling any running timer keeps a single timer ticking, so calling start twice does
    	// not double the speed.
    	if(logicTimer!=null){
    		logicTimer.cancel();
    		logicTimer = null;
    	}
       	// The period spreads mInterval seconds over all the frames: 1.5 s with 10 frames gives 150
       	// ms per frame.
       	logicTimer = tools.scheduleTimer(timerhandler, 888, (int)(mInterval*1000/mCountFrames));
    }
    public void stop(){
    	mPlaying = false;
        mCurFrame = 0;
    	if(logicTimer!=null){
    		logicTimer.cancel();
    		logicTimer = null;
    	}
    }
    public boolean isPlaying(){
        return mPlaying;
    }
    
    
    @SuppressLint("HandlerLeak")
    final Handler timerhandler = new Handler(){ 
        @Override
        public void handleMessage(Message msg) 
        { 
        	switch(msg.what)
            {
        		case 888:
                    on_proc_time();
                break;
            } 
        	super.handleMessage(msg);
        } 
    }; 
    
    public void clear(){
    	// Recycled bitmaps can no longer be drawn, so setFrames must run again before the view is
    	// shown.
    	for(int i=0;i<mFrames.size();i++) mFrames.get(i).recycle();
    	mFrames.clear();
    	System.gc();
    }
}
