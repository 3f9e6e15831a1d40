/*
 * Shows a two-row, horizontally scrolling grid of lesson tiles that the remote control moves
 * through, and opens CatActivity for the chosen tile. onCreate builds the view tree and calls
 * getlids, which reads the tile list from a cached copy or the bundled asset and refreshes that
 * cache over HTTP in the background. About 100 ms later initData places one image per entry.
 * cindex marks the focused tile; the key handlers move it and updateCheck enlarges that view. The
 * cild loader callback adds images as they arrive and re-applies focus, while onStop and onResume
 * suspend and resume that loader.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SumLesActivity extends Activity {
	
	private czBmpBuffer imgBuffer;
	private CzDownActivity m_dn;
	private int resVer = 0;
	
	private int classCounts = 35;
	/**
	 * 1-based index of the focused tile, also used as the view id in findViewById, matching the i
	 * + 1 tag each tile gets in initData.
	 */
	private int cindex = 1;
	/**
	 * Id of the tile currently enlarged, or -1 when none is; -1 makes updateCheck take cindex as
	 * the previous tile too.
	 */
	private int lastCheck = -1;
	private int payCounts;
	/**
	 * Number of tiles in the top row; the bottom row holds the rest.
	 */
	private int hpayCounts;
	
	private String[] paras;
	private int[] alid;
	
	private AbsoluteLayout mainLayout;
	private AbsoluteLayout self;
	private AbsoluteLayout svcLayer;
	private HorizontalScrollView scv;
	private AbsoluteLayout checkLayer;
	private ImageView checkBox;
	
	/**
	 * Keeps loader suspend and resume paired, so each onStop suspend is matched by one resume.
	 */
	private boolean isThStop = false;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		mainLayout = new AbsoluteLayout(this);
		self = new AbsoluteLayout(this);
		svcLayer = new AbsoluteLayout(this);
		checkLayer = new AbsoluteLayout(this);
		
		
		setContentView(mainLayout);
		
		
		// The scroll view holds svcLayer, which stacks the tile layer (self) under checkLayer; it
		// joins mainLayout only in initData.
		scv = new HorizontalScrollView(this);
		scv.setVerticalScrollBarEnabled(false);
		scv.setHorizontalScrollBarEnabled(false);
		scv.setFocusable(false);
		scv.addView(svcLayer);
		svcLayer.addView(self);
        svcLayer.addView(checkLayer);
        
        
        resVer = PPostManager.getUiVersion(5);
        
        getlids();
        classCounts = alid.length;
        payCounts = alid.length;
        // Rounds up so an odd count puts the extra tile on top: 35 entries give 18 on top (1–18)
        // and 17 below (19–35).
        hpayCounts = (int) Math.ceil(payCounts/2.0);
        imgBuffer = new czBmpBuffer(this);
        
        // Background image at the origin, tagged -1 so it never matches a tile id.
        tools.addPicF_dlnative(this, cild, 0, 0, "all_background.jpg", -1, mainLayout, 0, 0, resVer);
		
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}, 100);
		
	}
	
	
	
	
/**
 * Each non-blank line is "id,para": the id names the tile image sumles_<id>.png and para becomes
 * the lid passed to CatActivity.
 */
private void getlids(){
		
		String returnStr;
		returnStr = tools.dm_rpost("alllids2.5.ini", SumLesActivity.this);
		
		// An empty cache result falls back to the copy shipped in assets.
		if(returnStr.equals("")){
			returnStr = PPostManager.getFromAssets(this, "alllids2.5.ini");
		}
		
		String[] cclid = returnStr.split("\n");
		// Arrays are sized by raw line count, but blank lines are skipped, so entries are packed
		// from index 0 and alid is cut to the parsed entries afterwards.
		alid = new int[cclid.length];
		paras = new String[cclid.length];
		
		
		int k = 0;
		for(int i = 0; i < cclid.length; i ++)
		{
			if(cclid[i].equals("\n") || cclid[i].equals(""))
				continue;
			
			String[] cpl = cclid[i].split(",");
			alid[k] = atoi(cpl[0]);
			paras[k] = cpl[1];
			k ++;
		}
		alid = Arrays.copyOf(alid, k);
		
		// refresh the cached list in the background for the next start
		new Thread(){
			public void run(){
				String localP = "alllids2.5.ini";
				String result = post2("http://iqt.example/inis/"+localP);
		    	int i = 0;
		    	// One first attempt plus up to five retries; post2 returns null on any non-200
		    	// status or exception.
		    	while(result == null && i < 5)
		    	{
		    		result = post2("http://iqt.example/inis/"+localP);
		    		i ++;
		    	}
		    	if(result == null) {
					Log.e("SumManager", "Get Para Error,file:"+localP);
				}else{
					// Saved under the same name dm_rpost reads, so the new list only takes effect
					// on the next start.
					tools.dm_wpost(localP, result, SumLesActivity.this);
				}
			}
		}.start();
		
	}




	private void initData(){
		mainLayout.addView(scv);
		int x = 86;
		int y = 133;
		// Tiles sit 177 px apart, and rows 276 px apart, on a 1280-wide design grid.
		for(int i = 0; i < classCounts; i ++)
		{
			String imgID = "sumles_" + alid[i] + ".png";
			tools.addPicF_dl2(this, cild, x, y, imgID , i + 1, self, 0, 0, resVer);
			x += 177;
			
			if(payCounts < classCounts / 2)
				{
				  if( (i+1) % (classCounts / 4) == 0)
				   {
				   	x = 86;
				   	y += 276;
				   }
				}else
				{
					// With 35 entries, tile 18 (i = 17) ends the top row, so tile 19 starts again
					// at x = 86, y = 409.
					if( (i+1) % hpayCounts == 0)
					{
						x = 86;
						y += 276;
					}
				}
		}
		
		// x comes from half the tile count: 35 tiles give 17*177 + 86 + 50 = 3145.
		tools.addBankF(this, (classCounts / 2)*177 + 86 + 50, 0, 1, 720, self, 0, 0);
		
		
		updateCheck();
		
	}
	
	public czImgLoader cild = new czImgLoader(){
		@Override
		public void onLoadSuccess(final Object obj, final String value, ArrayList<Integer> type){
			
			// Records the resource version against the loaded item.
			tools.dm_wfile(value, resVer + "", SumLesActivity.this);
			
			if(type != null){
				for(int i = 0; i < type.size(); i ++){
					// Type 1 means an image is ready to show; type 2 only asks for the focus to be
					// re-applied.
					if(type.get(i) == 1){
						czImgLoaderData data = (czImgLoaderData) obj;
						
						// With a context, a new ImageView is added on the UI thread; otherwise an
						// existing view is updated through the handler.
						if(data.ctx != null){
							runOnUiThread(new Runnable(){
								public void run(){
									Log.e("EEEEEEEEEE", "down success and load:" + value);
									czImgLoaderData data = (czImgLoaderData) obj;
									ImageView img = tools.addPicF(data.ctx, data.bmp, data.tag, data.layoutparams, data.layer);
									if(img.getVisibility() != View.INVISIBLE){
										Animation ai = tools.createAlphaAni(0, 1, 0, 500);
										img.startAnimation(ai);
										
										View v = findViewById(cindex);
										
										// If the arriving image is the focused tile, focus is
										// re-applied; otherwise the focused tile is raised so the
										// new image does not cover it.
										if(img == v){
											updateCheck();
										}else if(v != null){
											v.bringToFront();
										}
									}
								}
							});
						}else{
							handler.postDelayed(new Runnable(){
								public void run(){
									czImgLoaderData data = (czImgLoaderData) obj;
									ImageView img = data.img;
									tools.compareAddPic(img, data.x, data.y, value, data.tag, data.layer, data.aX, data.aY, data.sX, data.sY);
									Animation ai = tools.createAlphaAni(0, 1, 0, 500);
									img.startAnimation(ai);
									
									if(img == checkBox){
										updateCheck();
									}
								}
							}, 10);
						}
					}else if(type.get(i) == 2){
						handler.postDelayed(new Runnable(){
							public void run(){
								updateCheck();
							}
						}, 10);
					}
				}	
			}
			
		}
		
		@Override
		public void onLoadFail(String value, int type){
			
		}
	};
		
		
	
	@SuppressLint("NewApi")
	private void updateCheck(){
		if(lastCheck != cindex){
		    if(lastCheck == -1){
		      lastCheck = cindex;
		    }
		    View v = findViewById(cindex);
		    View v2 = findViewById(lastCheck);
		    if(v2 != null)
                v2.setScaleX(1.0f);
            if(v2 != null)
                v2.setScaleY(1.0f);
            // The focused view may not be loaded yet; resetting to -1 lets a later image callback
            // enlarge it.
            if(v == null){
               lastCheck = -1;
               return;
            }
            
            v.setScaleX(1.2f);
            v.setScaleY(1.2f);
            v.bringToFront();
            self.invalidate();
            lastCheck = cindex;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(! Thread.currentThread().isInterrupted()){
				switch(msg.what){
				case 3:
					mainLayout.removeView(m_dn);
					m_dn = null;
					break;
				case 4:
					mainLayout.removeView(m_dn);
					m_dn = null;
					break;
				}
			}
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// A button sound plays on every key, even while m_dn is shown.
		tools.btnPlayer.play(tools.btnvo, 1, 1, 0, 0, 1);
        
		if(m_dn == null){
			
			proKeyCode1(keyCode);
			if(keyCode == KeyEvent.KEYCODE_BACK){
				finish();
				PImageLoader pi = PImageLoader.getInstance();
				pi.setStop(cild);
				imgBuffer.clearObjs();
			}	
		}
		// Always false, so the system still runs its default handling for each key.
		return false;
	}
	
	private void proKeyCode1(int keyCode){
		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			onKeyPressRight();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			onKeyPressLeft();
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
		}
	}
	
	@SuppressLint("NewApi")
	private void onKeyPressOK(){
		
		if(! tools.isNetworkConnected(SumLesActivity.this)){
			Toast.makeText(SumLesActivity.this, "网络链接失败，请稍后再试", Toast.LENGTH_LONG).show();
			return;
		}
		
		// paras is 0-based while cindex is 1-based.
		int theLid = atoi(paras[cindex - 1]);
		
		
		
			Intent intent = new Intent();
		    intent.setClass(SumLesActivity.this, CatActivity.class);
		    intent.putExtra("lid", theLid);
		    intent.putExtra("right", 1);
		    startActivity(intent);
	}
	
	private void onKeyPressRight(){
		if(cindex < classCounts){
			cindex ++;
			// Scrolls a page each time the focus reaches every seventh column. Tile 7 scrolls to
			// (6*177 + 86) = 1148 design px, scaled by screen width / 1280.
			if(cindex <= hpayCounts && cindex % 7 == 0){
				scv.smoothScrollTo((((cindex - 1)*177 + 86) * tools.mScreenWidth / 1280), 0);
			}else if(cindex > hpayCounts && (cindex - hpayCounts) % 7 == 0){
				scv.smoothScrollTo((((cindex - hpayCounts - 1)*177 + 86) * tools.mScreenWidth / 1280), 0);
			}else if(cindex == hpayCounts +1){
				scv.smoothScrollTo(0, 0);
		    }
			updateCheck();
		}
	}
	
	private void onKeyPressLeft(){
		if(cindex > 1){
			cindex --;
			// Stepping left from the first bottom tile lands on the last top tile, so the view
			// scrolls to show the last seven columns.
			if(cindex == hpayCounts){
				scv.smoothScrollTo((((cindex - 7)*177 + 86) * tools.mScreenWidth / 1280), 0);
			}else if(cindex <= hpayCounts && cindex % 7 == 6){
				if(cindex > 7){
				   scv.smoothScrollTo((((cindex - 7)*177 + 86) * tools.mScreenWidth / 1280), 0);
				}else{
					scv.smoothScrollTo(0, 0);
				}
			}else if(cindex > hpayCounts && (cindex - hpayCounts) % 7 == 6){
				if(cindex - hpayCounts > 7){
					scv.smoothScrollTo((((cindex - hpayCounts - 7)*177 + 86) * tools.mScreenWidth / 1280), 0);
				}else{
					scv.smoothScrollTo(0, 0);
				}
			}
			updateCheck();
		}	
	}
	
	
	private void onKeyPressDown(){
		// Keeps the same column in the other row. With 35 tiles, down from 18 gives 36, which is
		// clamped to 35. Neither down nor up scrolls.
		if(cindex <= hpayCounts){
			cindex += hpayCounts;
			if(cindex > alid.length){
				cindex = alid.length;		
			}
			updateCheck();
		}		
	}
	
	private void onKeyPressUp(){
		if(cindex > hpayCounts){
			cindex -= hpayCounts;
			updateCheck();
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
    	tools.islife = true;
    	if(isThStop)
    	{
    		isThStop = false;
    		PImageLoader pi = PImageLoader.getInstance();
    		pi.setResume(cild);
    	}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		tools.islife = true;
		if(! isThStop)
		{
			isThStop = true;
			PImageLoader pi = PImageLoader.getInstance();
    		pi.setSuspend(cild);
		}
	}
	
/**
 * Empty and "0" give 0; any other text is trimmed and parsed, so non-numeric text throws
 * NumberFormatException.
 */
public static int atoi(String str){
		
		if(str.equals("") || str.equals("0"))
		{
			return 0;
		}else
			return Integer.parseInt(str.trim());
	}
	
	public String post2(String pars){
		 
		String returnStr = null;
		 
		HttpGet request = new HttpGet(pars);
		 
		System.out.println("par:"+pars);
		 
		try {
		    HttpResponse response = new DefaultHttpClient().execute(request);
		    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    	returnStr = EntityUtils.toString(response.getEntity());
		    	System.out.println("rrr:"+returnStr);
		    }
		} catch (Exception e) {
		    System.out.println("error occurs");
		}
		return returnStr;
	}
	
		
}
