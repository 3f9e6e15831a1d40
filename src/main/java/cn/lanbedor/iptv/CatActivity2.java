/*
 * Shows a scrollable grid of item tiles for one category and lets a remote's D-pad move focus and
 * open items. getInfo reads the layout and item list from a cached or bundled
 * CatAcitivityFree_<type>.ini. initData then builds the tiles, the highlight views, the countdown
 * images and the dialog views 100 ms after onCreate. Focus is the 1-based cindex, which is also
 * the view id of its tile. The key handlers change cindex, rindex and scrollY together and then
 * call updateCheck to move the highlight. Images arrive through the cild loader callback and the
 * handler, which also runs the three-step auto-play countdown and the confirmation dialog.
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
import android.widget.ScrollView;
import android.widget.Toast;

import cn.lanbedor.ih.R;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class CatActivity2 extends Activity {
	
	/**
	 * Position of the first tile inside the scroll layer, in 1280x720 design units, read from
	 * fields 11 and 12 of the item line.
	 */
	private int inlistoffX;
	private int inlistoffY;
	/**
	 * Horizontal and vertical step between neighbouring tiles.
	 */
	private int itemOffX;
	private int itemOffY;
	/**
	 * Number of tiles on one grid row; a tile starts a row when (cindex-1) % numRow == 0.
	 */
	private int numRow;
	/**
	 * Rows per scroll step: moving down scrolls when rindex % numScrollR == 1, moving up when it
	 * is 0.
	 */
	private int numScrollR;
	/**
	 * 1-based row of the focused tile, kept in step with cindex by every key handler.
	 */
	private int rindex = 1;
	/**
	 * 1-based focused item; tiles are added with tag i+1, so findViewById(cindex) returns the
	 * focused tile.
	 */
	private int cindex = 1;
	/**
	 * In message 101, an advance that would pass this index skips the countdown and opens the next
	 * item at once.
	 */
	private int buyindex = 999;
	/**
	 * Tile currently scaled up for focus; it is reset to scale 1.0 before focus moves.
	 */
	private View lastCheck;
	/**
	 * Taken from the starting intent; it selects which ini file getInfo reads.
	 */
	private int type;
	/**
	 * mainLayout is the root; self holds the tiles, and checkLayer holds the highlights, so both
	 * scroll together inside scvLayer.
	 */
	private AbsoluteLayout mainLayout;
	private AbsoluteLayout self;
	private AbsoluteLayout scvLayer;
	private ScrollView scv;
	/**
	 * List size and position in design units, scaled to screen pixels by mScreenWidth/1280 and
	 * mScreenHeight/720.
	 */
	private int listW;
	private int listH;
	private int listX;
	private int listY;
	private int listScrollY;
	/**
	 * Current scroll offset in design units, changed in steps of listScrollY.
	 */
	private int scrollY = 0;
	/**
	 * Nine-patch focus frame, shown for every item whose type is not 2.
	 */
	private Cz9PathImg checkBox9;
	/**
	 * Image highlight used for type-2 items; its file name is the last '!' field of the item's
	 * para.
	 */
	private ImageView checkBox;
	private AbsoluteLayout checkLayer;
	private int cbW;
	private int cbH;
	private ImageView dlgBg;
	/**
	 * Dialog button highlights; dlgcindex 1 shows index 0 and 2 shows index 1.
	 */
	private ImageView []dlgCheck = new ImageView[2];
	/**
	 * Countdown digits; dlgNum[n-1] shows the number n.
	 */
	private ImageView []dlgNum = new ImageView[3];//(倒数三个数)
	private int dlgcindex = 1;
	private boolean isShowDlg = false;
	private boolean isGoNext = false;
	private ImageView goNext;//(三倒数图片)
	private boolean isMoving = false;
	private boolean isThStop = false;
	private int goplayCount = 0;
	/**
	 * UI resource version passed to every image load and recorded with each downloaded file.
	 */
	private int resVer = 0;
	private ArrayList<UiInfos> uiInfos = new ArrayList<UiInfos>();
	private ArrayList<ItemInfos> itemInfos = new ArrayList<ItemInfos>();
	private int pgCount;
	/**
	 * The nine lines that follow the checkBox line, joined with newlines and passed to add9rc.
	 */
	private String strCheckBox = "";
	private czBmpBuffer imgBuffer;
	private CzDownActivity m_dn;
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
    {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) 
		{
			if(!Thread.currentThread().isInterrupted())
			{
				switch(msg.what)
				{
				// This handler is stored in tools.g_tempHandler before PlayActivity starts, and
				// the first '!' field of the current item's para decides the reaction: 7 advances
				// to the next item, 6 opens the dialog.
				case 101:
					ItemInfos info = getCurInfo();
					String []pars = info.para.split("!");
					if(atoi(pars[0]) == 7)
					{
						// Focus is already on the last item, so there is nothing to advance to.
						if(cindex == itemInfos.size()){
							Toast.makeText(CatActivity2.this, "已经看完该剧集啦", Toast.LENGTH_LONG).show();
							
						}else if((cindex + 1) > buyindex){
							
							onKeyPressRight();
							onKeyPressOK();
						}else{
						// Start the countdown at 3; goNextPlay sends the first tick after 2 s, and
						// each tick resends after 1 s. With 3 shown at t=0, the display is 2 at 2
						// s and 1 at 3 s, and at 4 s it reaches 0 and plays the next item.
						isGoNext = true;
						goplayCount = 3;//(三倒数：倒数三个数)
						goNext.setVisibility(View.VISIBLE);
						refreshNextPlay();//(更新显示)
						goNextPlay();//(继续播放)
						}
					}
					else if(atoi(pars[0]) == 6)
					{
						// The guard stops a repeat message from resetting a dialog that is already
						// open; the selection starts on the first button.
						if(!isShowDlg)
						{
							isShowDlg = true;
							dlgcindex = 1;
							dlgBg.setVisibility(View.VISIBLE);
							updateDlgCheck();
						}
					}
					break;
				case 102:
					// A key press clears isGoNext, so a tick that is still pending does nothing
					// and the chain ends.
					if(isGoNext)
					{
						goplayCount--;
						refreshNextPlay();
						if(goplayCount == 0)
						{
							isGoNext = false;
							goNext.setVisibility(View.INVISIBLE);
							onKeyPressRight();
							onKeyPressOK();
						}
						else
						{
							handler.sendEmptyMessageDelayed(102, 1000);
						}
					}
					break;
				case 2000:
					// A finished image load: the file is placed on its view and faded in.
					czImgLoader.czImgLoaderData data = (czImgLoader.czImgLoaderData)msg.obj;
					Log.e("EEEEEEEEEE","down success and load:" + data.filename);
					ImageView img = data.img;
					tools.compareAddPic(img, data.x, data.y, data.filename, data.tag, data.layer, data.aX, data.aY, data.sX, data.sY);
					if(img.getVisibility() != View.INVISIBLE)
					{
						img.startAnimation(tools.createAlphaAni(0, 1, 0, 500));
						// The checkbox now has a bitmap, so it is sized and positioned again.
						if(img == checkBox)
						{
							updateCheck();
						}
					}
					break;
				case 3:
					// Messages 3 and 4 both remove the download view and drop the reference to it.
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
    /**
     * Loader callback; UI work is posted with runOnUiThread or the handler, because the callback
     * may arrive on a loader thread.
     */
    public czImgLoader cild = new czImgLoader()
	{
		public void onLoadSuccess(final Object obj, final String value,ArrayList<Integer> type)
		{
			// Records the downloaded file under the current resVer.
			tools.dm_wfile(value, resVer + "", CatActivity2.this);
			Log.e("EEEEEEEEEE","down Success:" + value);
			if(type!=null){
			// Each entry in type names an event: 1 means an image is ready for a view, 2 means an
			// imgBuffer entry (the checkbox bitmap) is ready.
			for(int i=0;i<type.size();i++)
			{
				if(type.get(i)==1){
				final czImgLoaderData data1 = (czImgLoaderData)obj;
				// With a context, a new ImageView is built from the decoded bitmap; without one,
				// the file is placed into the existing data.img.
				if(data1.ctx!=null)
				{
					if(data1.bmp!=null)
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								Log.e("EEEEEEEEEE","down success and load:" + value);
								final czImgLoaderData data = (czImgLoaderData)obj;
								
								ImageView img = tools.addPicF(data.ctx, data.bmp, data.tag, data.layoutparams, data.layer);
								// The focused tile arrived after focus was set, so its focus scale
								// is applied now: 1.1 for normal items, 1.0 for type 2.
								if(data.tag == cindex)
								{
									ItemInfos info = getCurInfo();
									float sx = 1.1f;
									float sy = 1.1f;
									if(info.type == 2)
									{
										sx = 1.0f;
										sy = 1.0f;
									}
									lastCheck = findViewById(cindex);
									if(lastCheck != null)
									{
										lastCheck.setScaleX(sx);
									}
									if(lastCheck != null)
									{
										lastCheck.setScaleY(sy);
									}
								}
								if(img.getVisibility() != View.INVISIBLE)
								{
									img.startAnimation(tools.createAlphaAni(0, 1, 0, 500));
									if(img == checkBox||img==findViewById(cindex))
									{
										updateCheck();
									}
								}
							}
						});
					}
				}
				else
				{
					runOnUiThread(new Runnable()
						{
							public void run()
							{
								czImgLoaderData data = (czImgLoaderData)obj;
								ImageView img = data.img;
								tools.compareAddPic(img, data.x, data.y, value, data.tag, data.layer, data.aX, data.aY, data.sX, data.sY);
								if(img.getVisibility() != View.INVISIBLE)
								{
									// Dialog images are not faded in.
									if(img != dlgBg && img != dlgCheck[0] && img != dlgCheck[1])
									{
										img.startAnimation(tools.createAlphaAni(0, 1, 0, 500));
									}
									if(img == checkBox)
									{
										updateCheck();
									}
								}
							}
						});
				}
				}
				else if(type.get(i)==2)
				{
					// Wait 10 ms and then rerun updateCheck so the checkbox picks up the bitmap
					// that imgBuffer just received.
					handler.postDelayed(new Runnable()
					{
						public void run() 
						{
							updateCheck();
						}
					},10);
				}
			}
		}
		}
		public void onLoadFail(final String value,int type)
		{
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The whole screen is built in code, not from a layout resource.
		mainLayout = new AbsoluteLayout(this);
		self = new AbsoluteLayout(this);
		checkLayer = new AbsoluteLayout(this);
		scvLayer = new AbsoluteLayout(this);
		setContentView(mainLayout);
		
		scv = new ScrollView(this);
		scv.setVerticalScrollBarEnabled(false);
		scv.setHorizontalScrollBarEnabled(false);
		scv.setFocusable(false);
		scv.addView(scvLayer);
		
		scvLayer.addView(self);
		// checkLayer is added after self, so the highlights draw above the tiles.
		scvLayer.addView(checkLayer);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry extras that contain "type".
		type = bundle.getInt("type");
		
		resVer = PPostManager.getUiVersion(11);
		
		imgBuffer = new czBmpBuffer(this);
		
		// getInfo must fill uiInfos and itemInfos before the loop below and before initData.
		getInfo();
		
		for(int i=0;i<uiInfos.size();i++)
		{
			UiInfos info = uiInfos.get(i);
			// Only type-1 UI entries are drawn here, as .jpg images on the root layout.
			if(info.type == 1)
			{
				tools.addPicF_dlnative(this, cild, info.x, info.y,  info.resname + ".jpg", info.tag, mainLayout,0,0,resVer);
			}
		}
		
		// initData runs 100 ms later on the main thread.
		handler.postDelayed(new Runnable()
		{
			public void run() 
			{
				initData();
			}
		},100);
	}
	
	private void getInfo()
	{
		// A locally cached copy is used first; the copy bundled in the assets is used only when
		// the cache returns an empty string.
		String returnStr = tools.dm_rpost("CatAcitivityFree_" + type + ".ini", this);
		if(returnStr.equals(""))
		{
			returnStr = PPostManager.getFromAssets(this, "CatAcitivityFree_" + type + ".ini");
		}
		// Lines starting with '#' or '@' are skipped.
		// "item,count,x,y,w,h,scrollY,offX,offY,numRow,numScrollR,inX,inY" is followed by count
		// lines of "type,resname,para". "checkBox,w,h" is followed by nine frame lines. Any other
		// line is "type,x,y,tag,resname".
		String []strLines = returnStr.split("\n");
		for(int i=0;i<strLines.length;i++)
		{
			if(!(strLines[i].equals("\n") || strLines[i].equals("")))
			{
				// The empty check above guarantees at least one character here.
				String sTemp = strLines[i].substring(0, 1);
				if(sTemp.equals("#") || sTemp.equals("@"))
				{
					continue;
				}
				else
				{
					String []sInfo = strLines[i].split(",");
					if(sInfo[0].equals("item"))
					{
						int count = atoi(sInfo[1]);
						listX = atoi(sInfo[2]);
						listY = atoi(sInfo[3]);
						listW = atoi(sInfo[4]);
						listH = atoi(sInfo[5]);
						listScrollY = atoi(sInfo[6]);
						itemOffX = atoi(sInfo[7]);
						itemOffY = atoi(sInfo[8]);
						numRow = atoi(sInfo[9]);
						numScrollR = atoi(sInfo[10]);
						inlistoffX = atoi(sInfo[11]);
						inlistoffY = atoi(sInfo[12]);
						// Moves i onto the first child line so that the next count lines are read
						// as items.
						i++;
						for(int j=0;j<count;j++)
						{
							String []sInfo2 = strLines[i].split(",");
							ItemInfos ii = new ItemInfos();
							ii.type = atoi(sInfo2[0]);
							ii.resname = sInfo2[1];
							ii.para = sInfo2[2];
							itemInfos.add(ii);
							i++;
						}
					}
					else if(sInfo[0].equals("checkBox"))
					{
						cbW = atoi(sInfo[1]);
						cbH = atoi(sInfo[2]);
						i++;
						for(int j=0;j<9;j++)
						{
							strCheckBox += strLines[i];
							strCheckBox += "\n";
							i++;
						}
					}
					else
					{
						UiInfos ti = new UiInfos();
						ti.type = atoi(sInfo[0]);
						ti.x = atoi(sInfo[1]);
						ti.y = atoi(sInfo[2]);
						ti.tag = atoi(sInfo[3]);
						ti.resname = sInfo[4];
						uiInfos.add(ti);
					}
				}
			}
		}
		
		// Refreshes the cache in the background with up to six attempts and no delay between them;
		// the result is only written for the next getInfo, and this screen is not parsed again.
		new Thread()
		{
			public void run() 
			{
				String result = post2("http://media.example/inis/CatAcitivityFree_" + type + ".ini");
				int count = 0;
				while(result == null)
				{
					if(count < 5)
					{
						result = post2("http://media.example/inis/CatAcitivityFree_" + type + ".ini");
						count++;
					}
					else
					{
						break;
					}
				}
				if(result == null)
				{
					Log.e("BuyManager","Get Para Error,file:CatAcitivityFree_" + type + ".ini");
				}
				else
				{
					tools.dm_wpost("CatAcitivityFree_" + type + ".ini", result, CatActivity2.this);
				}
			}
		}.start();
	}
	
	//开始初始化
	private void initData()
	{
		mainLayout.addView(scv);
		// Design sizes are scaled to the screen, for example listW 1100 on a 1920-wide screen
		// gives 1100*1920/1280 = 1650 px.
		scv.setLayoutParams(new AbsoluteLayout.LayoutParams(listW*tools.mScreenWidth/1280, listH*tools.mScreenHeight/720, listX, listY));
		tools.changViewPos(scv, listX, listY, 0, 0);
		// Page count, for example 25 items with 5 per row and 2 rows per page gives ceil(25/10) =
		// 3.
		pgCount = (int)Math.ceil((double)itemInfos.size() / (numRow * numScrollR));
		
		// A 1-px strip at the bottom of pgCount pages stretches self, so the scroll view can reach
		// the last page even when it is only partly filled.
		tools.addBankF(this, 0, pgCount*listH*tools.mScreenHeight/720 - 1, (listW*tools.mScreenWidth/1280), 1, self, 0, 0);
		int x = inlistoffX;
		int y = inlistoffY;
		// Tiles are laid out row by row; with numRow 4, after i=3 x returns to inlistoffX and y
		// moves down one itemOffY.
		for(int i=0;i<itemInfos.size();i++)
		{
			ItemInfos ii = itemInfos.get(i);
			tools.addPicF_dl2(this, cild, x, y, ii.resname + ".png", i+1, self, 0.0, 0.0, resVer);
			x += itemOffX;
			if((i + 1) % numRow == 0)
			{
				x = inlistoffX;
				y += itemOffY;
			}
			
			// The checkbox image is created once, from the item focused at start.
			if(cindex == (i + 1) && checkBox == null)
			{
				String []para = ii.para.split("!");
				checkBox = tools.addPicF_dl(this, cild, 0, 0, para[para.length-1]+".png", 1001, checkLayer, 0, 0, resVer);
			}
		}
		
		// Countdown and dialog images sit on the root layout above the scroll view and stay hidden
		// until needed.
		goNext = tools.addPicF_dl(this, cild, 0, 0, "catgoplaybg2.png", -1 , mainLayout, 0, 0, resVer);
		goNext.setVisibility(View.INVISIBLE);
		dlgNum[0] = tools.addPicF_dl(this, cild, 524, 240, "cat_timenum_1.png", -1 , mainLayout, 0, 0, resVer);
		dlgNum[0].setVisibility(View.INVISIBLE);
		dlgNum[1] = tools.addPicF_dl(this, cild, 524, 240, "cat_timenum_2.png", -1 , mainLayout, 0, 0, resVer);
		dlgNum[1].setVisibility(View.INVISIBLE);
		dlgNum[2] = tools.addPicF_dl(this, cild, 524, 240, "cat_timenum_3.png", -1 , mainLayout, 0, 0, resVer);
		dlgNum[2].setVisibility(View.INVISIBLE);
		
		
	  	dlgBg = tools.addPicF_dl(this, cild, 0, 0, "catgoallbg.png", -1, mainLayout, 0, 0, resVer);
		dlgCheck[0] = tools.addPicF_dl(this, cild, 545, 429, "catgobtncheck.png", -1, mainLayout, 0.5, 0.5, resVer);
		dlgCheck[1] = tools.addPicF_dl(this, cild, 733, 429, "catgocancelcheck.png", -1, mainLayout, 0.5, 0.5, resVer);
		dlgBg.setVisibility(View.INVISIBLE);
		dlgCheck[0].setVisibility(View.INVISIBLE);
		dlgCheck[1].setVisibility(View.INVISIBLE);
		
		checkBox9 = tools.add9rc(this, strCheckBox, 100, 70, cbW, cbH, "/data/data/cn.lanbedor.ih/files/checkboxrc", 1000, checkLayer, 0, 0);
		
		// checkJump may change cindex, so it runs before the focus scale and the frame are
		// applied.
		checkJump();
		ItemInfos info = getCurInfo();
		float sx = 1.1f;
		float sy = 1.1f;
		if(info.type == 2)
		{
			sx = 1.0f;
			sy = 1.0f;
		}
		lastCheck = findViewById(cindex);
		if(lastCheck != null)
		{
			lastCheck.setScaleX(sx);
		}
		if(lastCheck != null)
		{
			lastCheck.setScaleY(sy);
		}
		tools.changeToViewPos(checkBox9,lastCheck,0.5,0.5);
		updateCheck();
	}
	
	//三倒数（继续播放）
	private void goNextPlay()
	{
		handler.sendEmptyMessageDelayed(102, 2000);

	}
	
	//(刷新三倒数的显示)
	private void refreshNextPlay()
	{
		// At most one digit is visible; goplayCount 0 hides all three.
		for(int i=0;i<3;i++)
		{
			if(goplayCount == (i+1))
			{
				dlgNum[i].setVisibility(View.VISIBLE);
			}
			else
			{
				dlgNum[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * 监听按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The key sound plays for every key.
		tools.btnPlayer.play(tools.btnvo, 1, 1, 0, 0, 1); 
		//处理逻辑
		if(isGoNext)
		{
			// During the countdown only back, center and enter act, and they cancel it; all other
			// keys are ignored.
			if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
			{
				isGoNext = false;
				goNext.setVisibility(View.INVISIBLE);
				goplayCount = 0;
				refreshNextPlay();
			}
		}
		else
		{
			// Navigation and OK are handled first. Back then either closes the dialog or finishes
			// the activity and stops this activity's image loading.
			proKeyCode1(keyCode);
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				if(isShowDlg)
				{
					isShowDlg = false;
					dlgBg.setVisibility(View.INVISIBLE);
					dlgCheck[0].setVisibility(View.INVISIBLE);
					dlgCheck[1].setVisibility(View.INVISIBLE);
				}
				else
				{
					finish();
					PImageLoader pi = PImageLoader.getInstance();
					pi.setStop(cild);
					imgBuffer.clearObjs();
				}
			}
		}
		// Every key returns false, so none is reported as consumed.
		return false;
	}
	
	private void proKeyCode1(int k)
	{
		switch(k)
		{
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
	
	private void updateDlgCheck()
	{
		for(int i=0;i<dlgCheck.length;i++)
		{
			if(i == (dlgcindex-1))
			{
				dlgCheck[i].setVisibility(View.VISIBLE);
			}
			else 
			{
				dlgCheck[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void updateCheck()
	{
		// getCurInfo returns null when cindex is out of range, and then nothing changes.
		if(cindex > 0)
		{
			ItemInfos info = getCurInfo();
			if(info != null)
			{
				// v is null while the tile is still loading; the frame is moved anyway, and the
				// loader callback calls this again later.
				View v = findViewById(cindex);
				// The frame is hidden first and shown again only for non-type-2 items.
				checkBox9.setVisibility(View.INVISIBLE);
				tools.changeToViewPos(checkBox9,v,0.5,0.5);
				if(info.type == 2)//(判断type值是2)
				{
					String []para = info.para.split("!");
					if(v == null)
					{
						checkBox.setVisibility(View.INVISIBLE);
					}
					else
					{
						if(checkBox == null)
						{
							checkBox = tools.addPicF_dl(this, cild, 0, 0, para[para.length-1]+".png", 1001, checkLayer, 0, 0,resVer);
						}
						else
						{
							// The buffer key is fixed, so once it is filled the same bitmap serves
							// every type-2 item. When it is missing, appendBmp starts a load whose
							// type-2 callback calls this method again.
							Bitmap bmp = imgBuffer.getBmp("checkbox");
							if(bmp == null)
							{
								imgBuffer.appendBmp("checkbox",para[para.length-1]+".png",this,cild,2,resVer);
								bmp = imgBuffer.getBmp("checkbox");
								checkBox.setImageBitmap(bmp);
							}
							if(bmp != null)
							{
								AbsoluteLayout.LayoutParams lpDes = (AbsoluteLayout.LayoutParams)checkBox.getLayoutParams();
								// Only a checkbox still at wrap_content is resized to its bitmap,
								// and it keeps its x and y.
								if(lpDes.width == AbsoluteLayout.LayoutParams.WRAP_CONTENT && lpDes.height == AbsoluteLayout.LayoutParams.WRAP_CONTENT)
								{
									AbsoluteLayout.LayoutParams lpNew = tools.getRightLayoutParams(this,0,0,bmp.getWidth(),bmp.getHeight());
									lpNew.x = lpDes.x;
									lpNew.y = lpDes.y;
									checkBox.setLayoutParams(lpNew);
								}
							}
						}
						checkBox.setVisibility(View.VISIBLE);
						tools.changeToViewPos(checkBox,v,0.5,0.5);
					}
				}
				else
				{
					if(checkBox != null)
					{
						// Any fade-in still running is cleared before the checkbox is hidden.
						if(checkBox.getAnimation() != null)
						{
							checkBox.clearAnimation();
						}
						checkBox.setVisibility(View.INVISIBLE);
					}
					checkBox9.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private ItemInfos getCurInfo()
	{
		if(cindex > 0)
		{
			// Same result as itemInfos.get(cindex-1); returns null for cindex 0 or when cindex is
			// above the list size.
			for(int i=0;i<itemInfos.size();i++)
			{
				if((i+1) == cindex)
				{
					return itemInfos.get(i);
				}
			}
		}

		return null;
	} 
	
	//确定键
	private void onKeyPressOK()
	{
		// Nothing happens without a network connection except a toast, and the dialog stays open.
		if(isMoving==false)
		{
			if(tools.isNetworkConnected(this) == false)
			{
				Toast.makeText(this, "网络链接失败，请稍后再试", Toast.LENGTH_LONG).show();
			}
			else
			{
				ItemInfos info = getCurInfo();
				if(isShowDlg)
				{
					// Confirm: para fields 1 and 2 are saved as catLid and catCid, which checkJump
					// uses on this screen's next creation to refocus the matching item.
					if(dlgcindex == 1)
					{
						String []pars = info.para.split("!");
						int lid = atoi(pars[1]);
						int cid = atoi(pars[2]);
						
						tools.catLid = lid;
						tools.catCid = cid;
						
						Intent intent = new Intent();
						intent.setClass(this, CatActivity.class);
						intent.putExtra("lid", lid);
						intent.putExtra("right", 1);
						startActivity(intent);
						
						isShowDlg = false;
						dlgBg.setVisibility(View.INVISIBLE);
						dlgCheck[0].setVisibility(View.INVISIBLE);
						dlgCheck[1].setVisibility(View.INVISIBLE);
					}
					else if(dlgcindex == 2)
					{
						if(isShowDlg)
						{
							isShowDlg = false;
							dlgBg.setVisibility(View.INVISIBLE);
							dlgCheck[0].setVisibility(View.INVISIBLE);
							dlgCheck[1].setVisibility(View.INVISIBLE);
						}
					}
				}
				else
				{
					// Type-1 items of kind 7, 6 or 0 play video lid=pars[1], vid=pars[2]; the
					// handler is published first so that messages can come back to this screen.
					if(info.type == 1)
					{
						String []pars = info.para.split("!");
						if(atoi(pars[0]) == 7 || atoi(pars[0]) == 6 || atoi(pars[0]) == 0)
						{
							tools.g_tempHandler = handler;
							Intent intent = new Intent();
							intent.setClass(this,PlayActivity.class);
							intent.putExtra("lid", atoi(pars[1]));
							intent.putExtra("vid", atoi(pars[2]));
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					}
					// Type-2 items of kind 5 open SumLesActivity.
					if(info.type == 2)
					{
						String []pars = info.para.split("!");
						if(atoi(pars[0]) == 5)
						{
							Intent intent =new Intent();
							intent.setClass(this, SumLesActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		}
	}
	
	//四个方向事件
	private void onKeyPressRight()
	{
		if(isShowDlg)
		{
			// The two dialog buttons wrap around: 1, 2, 1.
			dlgcindex++;
			if(dlgcindex > 2)
			{
				dlgcindex = 1;
			}
			updateDlgCheck();		
		}
		else
		{
			// Focus stops at the last item and does not wrap.
			if(cindex < itemInfos.size())
			{
				if(lastCheck != null)
				{
					lastCheck.setScaleX(1.0f);
				}
				if(lastCheck != null)
				{
					lastCheck.setScaleY(1.0f);
				}
				cindex ++;
				ItemInfos info = getCurInfo();
				float sx = 1.1f;
				float sy = 1.1f;
				if(info.type == 2)
				{
					sx = 1.0f;
					sy = 1.0f;
				}
				
				View v = findViewById(cindex);
				lastCheck = v;
				if(lastCheck != null)
				{
					lastCheck.setScaleX(sx);
				}
				if(lastCheck != null)
				{
					lastCheck.setScaleY(sy);
				}
				// The new item starts a row, so the row count rises. With numRow 4, going from 4
				// to 5 gives (5-1)%4 = 0, so rindex becomes 2. With numScrollR 2, reaching row 3
				// gives 3%2 = 1 and scrolls one step down.
				if(((cindex-1) % numRow) == 0)
				{
					rindex++;
					if((rindex % numScrollR) == 1)
					{
						scrollY += listScrollY;
						scv.smoothScrollTo(0, scrollY*tools.mScreenHeight/720);
					}
				}
				updateCheck();
			}
		}
	}
	
	private void onKeyPressLeft()
	{
		if(isShowDlg)
		{
			// Dialog buttons wrap the other way: 1, 2, 1.
			dlgcindex--;
			if(dlgcindex <= 0)
			{
				dlgcindex = 2;
			}
			updateDlgCheck();
		}
		else
		{
			if(cindex > 1)
			{
				if(lastCheck != null)
				{
					lastCheck.setScaleX(1.0f);
				}
				if(lastCheck != null)
				{
					lastCheck.setScaleY(1.0f);
				}
				cindex --;
				ItemInfos info = getCurInfo();
				float sx = 1.1f;
				float sy = 1.1f;
				if(info.type == 2)
				{
					sx = 1.0f;
					sy = 1.0f;
				}
				View v = findViewById(cindex);
				lastCheck = v;
				if(lastCheck != null)
				{
					lastCheck.setScaleX(sx);
				}
				if(lastCheck != null)
				{
					lastCheck.setScaleY(sy);
				}
				// True when the item just left started a row. With numRow 4, going from 5 to 4
				// gives 5%4 = 1, so rindex drops, and reaching row 2 with numScrollR 2 scrolls up.
				if(((cindex+1) % numRow) == 1)
				{
					rindex--;
					if((rindex % numScrollR) == 0)
					{
						scrollY -= listScrollY;
						scv.smoothScrollTo(0, scrollY*tools.mScreenHeight/720);
					}
				}
				updateCheck();
			}
		}
	}
	
	private void onKeyPressDown()
	{
		if(!isShowDlg)
		{
			// Number of rows. For 10 items with numRow 4, pc is 3; from cindex 7 a step down gives
			// 11, which is clamped to 10, and rindex becomes 3.
			int pc = (int)Math.ceil((float)itemInfos.size()/numRow);
			if(cindex < (numRow * pc))
			{
				// Focus cannot move below the last row.
				if(rindex < pc)
				{
					if(lastCheck != null)
					{
						lastCheck.setScaleX(1.0f);
					}
					if(lastCheck != null)
					{
						lastCheck.setScaleY(1.0f);
					}
					cindex += numRow;
					rindex ++;
					if(cindex > itemInfos.size())
					{
						cindex = itemInfos.size();
					}
					ItemInfos info = getCurInfo();
					float sx = 1.1f;
					float sy = 1.1f;
					if(info.type == 2)
					{
						sx = 1.0f;
						sy = 1.0f;
					}
					View v = findViewById(cindex);
					lastCheck = v;
					if(lastCheck != null)
					{
						lastCheck.setScaleX(sx);
					}
					if(lastCheck != null)
					{
						lastCheck.setScaleY(sy);
					}
					
					if((rindex % numScrollR) == 1)
					{
						scrollY += listScrollY;
						scv.smoothScrollTo(0, scrollY*tools.mScreenHeight/720);
					}
					updateCheck();
				}
			}
		}
	}
	
	private void onKeyPressUp()
	{
		if(!isShowDlg)
		{
			// Items in the first row cannot move up.
			if(cindex > numRow)
			{
				if(lastCheck != null)
				{
					lastCheck.setScaleX(1.0f);
				}
				if(lastCheck != null)
				{
					lastCheck.setScaleY(1.0f);
				}
				cindex -= numRow;
				rindex --;
				if(cindex > itemInfos.size())
				{
					cindex = itemInfos.size();
				}
				ItemInfos info = getCurInfo();
				float sx = 1.1f;
				float sy = 1.1f;
				if(info.type == 2)
				{
					sx = 1.0f;
					sy = 1.0f;
				}
				View v = findViewById(cindex);
				lastCheck = v;
				if(lastCheck != null)
				{
					lastCheck.setScaleX(sx);
				}
				if(lastCheck != null)
				{
					lastCheck.setScaleY(sy);
				}

				if((rindex % numScrollR) == 0)
				{
					scrollY -= listScrollY;
					scv.smoothScrollTo(0, scrollY*tools.mScreenHeight/720);
				}
				updateCheck();
			}
		}
	}
	
	private void checkJump()
	{
		// Runs only after the dialog confirm stored a positive lid and cid.
		if(tools.catCid > 0 && tools.catLid > 0)
		{
			int id = -1;
			for(int i=0;i<itemInfos.size();i++)
			{
				ItemInfos ifs = itemInfos.get(i);
				String []paras = ifs.para.split("!");
				// Only kind-7 items whose lid and cid match are jump targets.
				if(atoi(paras[0]) == 7 && atoi(paras[1]) == tools.catLid && atoi(paras[2]) == tools.catCid)
				{
					id = (i+1);
					break;
				}
			}
			if(id > -1)
			{
				cindex = id;
				// Example with numRow 4 and target 18: pc is 4 and row2 is 2, so the scroll
				// becomes 2*listScrollY and rindex becomes ceil(18/4) = 5.
				int pc = cindex / numRow;
				final int row2 = pc / 2;
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						int pc = (int)Math.ceil((float)cindex/numRow);
						rindex = pc;
						scrollY = row2 * listScrollY;
						scv.smoothScrollTo(0, scrollY*tools.mScreenHeight/720);
						// Both markers are reset, with or without a match, so the jump happens
						// only once.
						tools.catCid = -1;
						tools.catLid = -1;
					}
				},200);
			}
			else
			{
				tools.catCid = -1;
				tools.catLid = -1;
			}
		}
	}
	
	
	/**
	 * 发起GET请求
	 */
	public String post(String pars)
	{
		// Blocking GET to a fixed endpoint with pars as the query. It returns the body only on
		// HTTP 200; any other status or exception returns null.
		String openApi = "http://media.example/index.aspx";
		String url = openApi + "?" + pars ;
		HttpGet request = new HttpGet(url);
		System.out.println("par:" + pars);
		try 
		{
			String str = null;
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == 200) 
			{
				str = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:" + str);
				return str;
			} 
		} 
		catch (Exception e) 
		{
			System.out.println("error occurs");
		}
		return null;
	}
	
	public String post2(String url)
	{
		// Same as post but with a full URL; it blocks, so getInfo calls it from a background
		// thread.
		HttpGet request = new HttpGet(url);
		System.out.println("par:" + url);
		try 
		{
			String str = null;
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == 200) 
			{
				str = EntityUtils.toString(response.getEntity());
				System.out.println("rrr:" + str);
				return str;
			} 
		} 
		catch (Exception e) 
		{
			System.out.println("error occurs");
		}
		return null;
	}
	
	/**
	 * @Description: Parse the string to Integer.
	 * @param str
	 * @return
	 */
	public static int atoi(String str)
	{
		int rc;
		// "" and "0" give 0 directly; other strings are trimmed and parsed, so " 12" gives 12,
		// while whitespace-only or non-numeric text throws NumberFormatException.
		if (str.equals("") || str.equals("0"))
		{
			rc = 0;
		}
		else
		{
			rc = Integer.parseInt(str.trim());
		}
		return rc;
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Clears the shared islife flag while paused.
		tools.islife = false;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		tools.islife = true;
		// Resumes image loading only if onStop suspended it; isThStop keeps each suspend paired
		// with one resume.
		if(isThStop)
		{
			isThStop = false;
			PImageLoader pi = PImageLoader.getInstance();
			pi.setResume(cild);
		}
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		tools.islife = true;
		if(!isThStop)
		{
			isThStop = true;
			PImageLoader pi = PImageLoader.getInstance();
			pi.setSuspend(cild);
		}
	}
	
	/**
	 * One non-item ini line; only type 1 is drawn, as resname.jpg at x,y with the given tag.
	 */
	class UiInfos
	{
		public int type;
		public int x;
		public int y;
		public int tag;
		public String resname;
	}
	
	/**
	 * One grid item. Type 1 is scaled on focus; type 2 uses the checkbox highlight. para is
	 * '!'-separated: kind, lid, then cid or vid, with the checkbox image name last.
	 */
	class ItemInfos
	{
		public int type;
		public String resname;
		public String para;
	}
}
