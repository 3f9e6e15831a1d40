/*
 * Shows three choices side by side. Left and right cycle a highlight among them, and OK stores the
 * highlighted index under "curink" with tools.dm_write. Images come through the loader cild at
 * resource version resVer. onCreate adds the background and posts initData 100 ms later, which
 * adds three views with ids 1 to 3 and loads four bitmap sets. updateCheck picks one bitmap per
 * slot by comparing the slot with cindex (the highlight) and curink (the stored choice). When the
 * loader reports a downloaded file, cild refreshes the cached bitmap or adds the view, then
 * repaints.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.util.ArrayList;

public class SetActivity extends Activity {
	
	private AbsoluteLayout mainLayout;
	
	/**
	 * curink is the stored choice, read from storage. cindex is the highlighted slot, from 1 to 3,
	 * and starts at 1.
	 */
	private int curink = 0;
	private int cindex = 1;
	
	/**
	 * The resource version from PPostManager.getUiVersion(3). It is passed with every image load
	 * and written for each file that loads.
	 */
	private int resVer = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mainLayout = new AbsoluteLayout(this);
        setContentView(mainLayout);
        
        resVer = PPostManager.getUiVersion(3);
        curink = tools.dm_readasint("curink",this);
		tools.addPicF_dlnative(this, cild, 0, 0, "set_background.jpg", -1, mainLayout, 0, 0, resVer);
        // initData runs 100 ms after the background request, on the handler.
        handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				initData();
			}
		}, 100);
	}
	
	/**
	 * These hold four bitmaps per slot, with indices 0 to 2 for slots 1 to 3. ulive is plain,
	 * ulivec is highlighted, live is the stored choice, and livec is both highlighted and stored.
	 */
	private Bitmap[] ulive = new Bitmap[3];
	private Bitmap[] ulivec = new Bitmap[3];
	private Bitmap[] live = new Bitmap[3];
	private Bitmap[] livec = new Bitmap[3];
	
	private void initData()
	{
		// The view ids 1, 2 and 3 match the slot numbers that cindex and changePic use.
		tools.addPicF_dl2(this, cild, 321, 409, "new_manager_unliverc1.png", 1, mainLayout, 0.5,0.5, resVer);
		tools.addPicF_dl2(this, cild, 641, 409, "new_manager_unliverc2.png", 2, mainLayout, 0.5,0.5, resVer);
		tools.addPicF_dl2(this, cild, 961, 409, "new_manager_unliverc3.png", 3, mainLayout, 0.5,0.5, resVer);
		
		ulive[0] = tools.streamLoadBmp(this, cild, "new_manager_unliverc1.png", 2, resVer);
		ulive[1] = tools.streamLoadBmp(this, cild, "new_manager_unliverc2.png", 2, resVer);
		ulive[2] = tools.streamLoadBmp(this, cild, "new_manager_unliverc3.png", 2, resVer);
		
		ulivec[0] = tools.streamLoadBmp(this, cild, "new_manager_unliverc1_check.png", 2, resVer);
		ulivec[1] = tools.streamLoadBmp(this, cild, "new_manager_unliverc2_check.png", 2, resVer);
		ulivec[2] = tools.streamLoadBmp(this, cild, "new_manager_unliverc3_check.png", 2, resVer);	
		
		live[0] = tools.streamLoadBmp(this, cild, "new_manager_liverc1.png", 2, resVer);
		live[1] = tools.streamLoadBmp(this, cild, "new_manager_liverc2.png", 2, resVer);
		live[2] = tools.streamLoadBmp(this, cild, "new_manager_liverc3.png", 2, resVer);
		
		livec[0] = tools.streamLoadBmp(this, cild, "new_manager_liverc1_check.png", 2, resVer);
		livec[1] = tools.streamLoadBmp(this, cild, "new_manager_liverc2_check.png", 2, resVer);
		livec[2] = tools.streamLoadBmp(this, cild, "new_manager_liverc3_check.png", 2, resVer);
		
		updateCheck();
	}
	
	/**
	 * Each slot gets one of four bitmaps. For example, with cindex 2 and curink 3, slot 1 gets
	 * ulive, slot 2 gets ulivec and slot 3 gets live. With both set to 2, slot 2 gets livec and
	 * the other slots get ulive.
	 */
	private void updateCheck()
	{
		int[] x = new int[3];
		int[] y = new int[3];
		x[0] = 321;
		y[0] = 409;
		x[1] = 641;
		y[1] = 409;
		x[2] = 961;
		y[2] = 409;
		
		for(int i=0;i<3;i++)
		{
			if(cindex == curink)
			{
				if(cindex == i + 1)
				{
					changePic(i+1,livec[i],x[i],y[i]);
				}
				else
				{
					changePic(i+1,ulive[i],x[i],y[i]);
				}
			}
			else
			{
				if(cindex == i + 1)
				{
					changePic(i+1,ulivec[i],x[i],y[i]);
				}
				else
				{
					if(curink==i+1){
						changePic(i+1, live[i], x[i],y[i]);
					}else{
						changePic(i+1,ulive[i],x[i],y[i]);
					}
				}	
			}
		}
	}
	
	/**
	 * Redraws the first direct child of mainLayout whose id equals tag, centered on x,y. If no
	 * child has that id, nothing changes.
	 */
	private void changePic(int tag,Bitmap b,int x,int y)
	{
		for(int i=0;i<mainLayout.getChildCount();i++)	
		{
			View v = mainLayout.getChildAt(i);
			if(v.getId() == tag)
			{
				tools.changePicF(b, v, x,y,tag,0.5,0.5);
				break;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();
	
	/**
	 * Each success stores resVer under the file name, then handles every entry in type. Type 1
	 * adds or updates a view and fades it in over 500 ms. Type 2 reloads the matching bitmap array
	 * entry from the app files directory and repaints after 10 ms. Failures are ignored.
	 */
	public czImgLoader cild = new czImgLoader()
	{
		@Override
		public void onLoadSuccess(final Object obj,final String value,ArrayList<Integer> type) {
			tools.dm_wfile(value, "" + resVer, SetActivity.this);
			if(type != null)
			{
				for(int i=0;i<type.size();i++)
				{
					if(type.get(i) == 1)
					{
						czImgLoaderData data = (czImgLoaderData)obj;
						
						// With a context, the view is added on the UI thread. Without one,
						// compareAddPic updates the existing view from the handler after 10 ms.
						if(data.ctx != null)
						{
							SetActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.e("EEEEEEEEEE", "down success and load:" + value);
									czImgLoaderData data = (czImgLoaderData)obj;	
									ImageView img = tools.addPicF(data.ctx, data.bmp, data.tag, data.layoutparams, data.layer);
									if(img.getVisibility() != View.INVISIBLE)
									{
										img.startAnimation(tools.createAlphaAni(0f,1f,0,500));
										// Repaint so that a newly added view for the highlighted
										// slot shows the right state.
										if(data.tag == cindex)
										{
											updateCheck();
										}
									}
								}
							});					
						}	
						else
						{
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									czImgLoaderData data = (czImgLoaderData)obj;	
									ImageView img = data.img;
									tools.compareAddPic(img,data.x,data.y,value,data.tag, data.layer, data.aX, data.aY, data.sX, data.sY);	
									img.startAnimation(tools.createAlphaAni(0f,1f,0,500));
								}
							}, 10);	
						}
					}
					else if(type.get(i) == 2)
					{
						// The file name alone decides which array entry is replaced. Any other
						// name only triggers the repaint.
						if (value.equals("new_manager_unliverc1.png")) {
							ulive[0] = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/new_manager_unliverc1.png");
						} else if (value.equals("new_manager_unliverc2.png")) {
							ulive[1] = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/new_manager_unliverc2.png");
						} else if (value.equals("new_manager_unliverc3.png")) {
							ulive[2] = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/new_manager_unliverc3.png");
						} else if (value.equals("new_manager_unliverc1_check.png")) {
							ulivec[0] = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/new_manager_unliverc1_check.png");
						} else if (value.equals("new_manager_unliverc2_check.png")) {
							ulivec[1] = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/new_manager_unliverc2_check.png");
						} else if (value.equals("new_manager_unliverc3_check.png")) {
							ulivec[2] = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/new_manager_unliverc3_check.png");
						} else if (value.equals("new_manager_liverc1.png")) {
							live[0] = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/new_manager_liverc1.png");
						} else if (value.equals("new_manager_liverc2.png")) {
							live[1] = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/new_manager_liverc2.png");
						} else if (value.equals("new_manager_liverc3.png")) {
							live[2] = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/new_manager_liverc3.png");
						} else if (value.equals("new_manager_liverc1_check.png")) {
							livec[0] = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/new_manager_liverc1_check.png");
						} else if (value.equals("new_manager_liverc2_check.png")) {
							livec[1] = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/new_manager_liverc2_check.png");
						} else if (value.equals("new_manager_liverc3_check.png")) {
							livec[2] = tools
									.streamLoadBmp("/data/data/cn.lanbedor.ih/files/new_manager_liverc3_check.png");
						}
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								updateCheck();
							}
						}, 10);
					}
				}
			}		
		}
		
		@Override
		public void onLoadFail(String value, int type) {
		
		}
	};
	
	/**
	 * Every key plays the click sound, then is dispatched, and back closes the screen. Returning
	 * false leaves the event unconsumed.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
		tools.btnPlayer.play(tools.btnvo, 1.0f, 1.0f, 0, 0, 1.0f); 
    	proKeyCode1(keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
		}
		return false;
    }
	
	private void proKeyCode1(int keyCode)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
				onKeyPressLeft();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				onKeyPressRight();	
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				onKeyPressUp();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				onKeyPressDown();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				onKeyPressOK();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Makes the highlighted slot the stored choice, repaints so that slot shows livec, and saves
	 * the new value.
	 */
	private void onKeyPressOK() {
		curink = cindex;
		updateCheck();
		tools.dm_write("curink", curink + "", this);
	}
	
	private void onKeyPressUp() {
		
	}
	
	private void onKeyPressDown() {
		
	}
	
	/**
	 * Wraps from slot 1 to slot 3. For example, cindex 1 becomes 0 and then 3.
	 */
	private void onKeyPressLeft() {
		cindex--;
		if(cindex == 0)
		{
			cindex = 3;
		}
		updateCheck();
	}
	
	/**
	 * Wraps from slot 3 to slot 1. For example, cindex 3 becomes 4 and then 1.
	 */
	private void onKeyPressRight() {
		cindex++;
		if(cindex == 4)
		{
			cindex = 1;
		}
		updateCheck();
	}
}
