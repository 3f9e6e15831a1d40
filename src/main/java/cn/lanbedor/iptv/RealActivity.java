/*
 * Shows two rows of item images that scroll sideways, all described by a comma-separated text
 * file, and lets the D-pad move a highlight between the rows and along them. OK toggles a centered
 * pop-up for the highlighted item. onCreate builds the layouts, getInfo parses the file into
 * infosup and infosdown, and initData places the images and the hidden pop-up views. Key events
 * pass from onKeyDown through proKeyCode1 to the direction handlers, which share rindex, cindex,
 * cindex2 and isShowBox. Highlight and pop-up bitmaps are loaded on first use and cached in
 * imgBuffer, which back clears before the screen closes.
 */
package cn.lanbedor.iptv;

import cn.lanbedor.utils.*;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RealActivity extends Activity {
	private AbsoluteLayout mainLayout,self1,self2;
	private HorizontalScrollView scv1,scv2;
	
	private ImageView boxbg,boxword;
	private ImageView checkBox1,checkBox2;
		
	/**
	 * One parsed item line. It holds a position, the normal and highlighted image file names, the
	 * tags of the left and right neighbours, the item's own tag, and the pop-up background and
	 * text image names. A neighbour tag of 0 means there is no item on that side.
	 */
	class RealInfo{
		int x;
		int y;	
		String normal;
		String check;
		int cindexL;
		int cindexR;
		int tag;
		String outbg;
		String outword;
	}
	
	int scrollW1;
	int scrollW2;
	/**
	 * Header values read in getInfo. openSn above 0 lets boxOut show the serial label, which is
	 * placed at snX, SnY and drawn in colour SnC.
	 */
	int openSn;
	int snX;
	int SnY;
	int SnS;
	int SnC;
	
	private RealInfo[] infosup;
	private RealInfo[] infosdown;
	
	/**
	 * cindex is the tag of the selected top-row item, cindex2 the tag of the selected bottom-row
	 * item, and rindex is the active row (1 for top, 2 for bottom). getInfo replaces both tags
	 * with the first tag of each row.
	 */
	int cindex = 1;
	int cindex2 = 1;
	int rindex = 1;
	private czBmpBuffer imgBuffer;
	/**
	 * True while the pop-up is visible. Arrow keys change nothing while it is set.
	 */
	private Boolean isShowBox = false;
	private TextView boxsn;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        mainLayout = new AbsoluteLayout(this);
        self1 = new AbsoluteLayout(this);
        self2 = new AbsoluteLayout(this);
        setContentView(mainLayout);	
        scv1 = new HorizontalScrollView(this);
        scv1.setVerticalScrollBarEnabled(false);
        scv1.setHorizontalScrollBarEnabled(false);
        scv1.addView(self1);
  	    scv2 = new HorizontalScrollView(this);
        scv2.setVerticalScrollBarEnabled(false);
        scv2.setHorizontalScrollBarEnabled(false);
        scv2.addView(self2);
        tools.mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		tools.mScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// The size goes into shared tools fields. A display 1280 pixels wide is always treated as
		// 720 pixels high.
		if(tools.mScreenWidth == 1280)
		{
			tools.mScreenHeight = 720;
		}
		tools.g_nDensity = this.getResources().getDisplayMetrics().density;
		
		imgBuffer = new czBmpBuffer(this);
		
		getInfo();
		// If the file is missing, getInfo calls finish and infosup stays null, so nothing is
		// drawn.
		if(infosup != null)
			initData();
	}
	
	private void getInfo() {
		String iniText = loadtxt("/data/data/cn.lanbedor.ih/files/buyreal.ini");
		if(iniText == null)
		{
			finish();
			return;
		}
		String[] allline = iniText.split("\n");
		{
			int lineindex = 0;
			String[] header = allline[lineindex++].split(",");
			infosup = new RealInfo[atoi(header[0])];
			scrollW1 = atoi(header[1]);
			openSn = atoi(header[2]);
			snX = atoi(header[3]);
			SnY = atoi(header[4]);
			SnS = atoi(header[5]);
			SnC = Color.parseColor(header[6]);

			for (int i = 0; i < infosup.length; i++) {
				String[] str = allline[lineindex + i].split(",");
				infosup[i] = new RealInfo();
				infosup[i].x = atoi(str[0]);
				infosup[i].y = atoi(str[1]);
				infosup[i].normal = str[2];
				infosup[i].check = str[3];
				infosup[i].cindexL = atoi(str[4]);
				infosup[i].cindexR = atoi(str[5]);
				infosup[i].tag = atoi(str[6]);
				infosup[i].outbg = str[7];
				infosup[i].outword = str[8];
			}
			// Skip the top-row item lines so that lineindex points at the bottom-row header.
			lineindex += infosup.length;

			String[] str = allline[lineindex++].split(",");
			infosdown = new RealInfo[atoi(str[0])];
			scrollW2 = atoi(str[1]);

			for (int i = 0; i < infosdown.length; i++) {
				String[] str2 = allline[lineindex + i].split(",");
				infosdown[i] = new RealInfo();
				infosdown[i].x = atoi(str2[0]);
				infosdown[i].y = atoi(str2[1]);
				infosdown[i].normal = str2[2];
				infosdown[i].check = str2[3];
				infosdown[i].cindexL = atoi(str2[4]);
				infosdown[i].cindexR = atoi(str2[5]);
				infosdown[i].tag = atoi(str2[6]);
				infosdown[i].outbg = str2[7];
				infosdown[i].outword = str2[8];
			}

			// Each row starts with its first item selected, so each row needs at least one item.
			// initData also reads index 0 of both rows.
			cindex = infosup[0].tag;
			cindex2 = infosdown[0].tag;
		}
	}
	
	private void initData() {	
		// Background and title go straight onto mainLayout. The item images go into self1 and
		// self2 inside the scroll views, and each image gets its tag as view id so that
		// findViewById in updateCheck can find it.
		tools.addPicF(this, 0, 0, "/data/data/cn.lanbedor.ih/files/" + "background", -1, mainLayout, 0, 0);
		tools.addPicF(this, 0, 0, "/data/data/cn.lanbedor.ih/files/" + "real_title", -1, mainLayout, 0, 0);
		mainLayout.addView(scv1);
		mainLayout.addView(scv2);
			
		{
			// Items are placed from x=61 in steps of 294 pixels, and the parsed x and y are not
			// used here. The top row sits at y=128 and the bottom row at y=427. For example, the
			// third item lands at 61+2*294=649.
			int x2 = 61,y2=128;
			for (int i = 0; i < infosup.length; i++) {			
				String id2 = "/data/data/cn.lanbedor.ih/files/" + infosup[i].normal;
				tools.addPicF(this, x2, y2, id2, infosup[i].tag,self1, 0, 0);
				x2 += 294;
			}
		}
		
		int x2 = 61,y2=427;
		for(int i=0;i<infosdown.length;i++)
		{
			String id2 = "/data/data/cn.lanbedor.ih/files/"+infosdown[i].normal;
			tools.addPicF(this, x2, y2, id2, infosdown[i].tag,self2, 0, 0);
			x2+=294;
		}
	
		// The highlight views get ids 1000 and 1001. Item tags must not use these ids, or
		// findViewById could return a highlight view.
		checkBox1 = tools.addPicF(this, 61, 128, "/data/data/cn.lanbedor.ih/files/"+infosup[0].check, 1000, self1, 0, 0);
		checkBox2 = tools.addPicF(this, 61, 427, "/data/data/cn.lanbedor.ih/files/"+infosdown[0].check, 1001 , self2, 0, 0);
		
		// The pop-up is centered on 640,360 using 0.5 anchors. boxOut replaces its images with
		// those of the selected item.
		boxbg = tools.addPicF(this, 640, 360, "/data/data/cn.lanbedor.ih/files/" + infosdown[0].outbg, -1, mainLayout, 0.5, 0.5);
		boxword = tools.addPicF(this, 640, 360, "/data/data/cn.lanbedor.ih/files/" + infosdown[0].outword, -1, mainLayout, 0.5, 0.5);
		boxsn = tools.addLabel(this, tools.sn, snX, SnY, -1, mainLayout, SnC);
		
		boxbg.setVisibility(View.INVISIBLE);
		boxword.setVisibility(View.INVISIBLE);
		boxsn.setVisibility(View.INVISIBLE);
		
		updateCheck();
	}
	
	/**
	 * Only the active row's highlight is shown. The code finds the item whose tag matches the
	 * selection, loads its check bitmap into imgBuffer on first use under its file name, and moves
	 * the highlight over that item's view. If no tag matches, the highlight keeps its old image
	 * and place.
	 */
	private void updateCheck() {
		if(rindex==1){
			checkBox1.setVisibility(View.VISIBLE);
			checkBox2.setVisibility(View.INVISIBLE);
			for(int i=0;i<infosup.length;i++){
				if(cindex == infosup[i].tag){
					Bitmap bmp = imgBuffer.getBmp(infosup[i].check);
					if (bmp==null){
						String id = "/data/data/cn.lanbedor.ih/files/" + infosup[i].check;
						imgBuffer.appendBmp(infosup[i].check, id);
						bmp = imgBuffer.getBmp(infosup[i].check);
					}				
					checkBox1.setImageBitmap(bmp);
					tools.changeToViewPosSpec(checkBox1,this.findViewById(infosup[i].tag),bmp.getWidth(),bmp.getHeight());
				}
			}
		}else{
			checkBox2.setVisibility(View.VISIBLE);
			checkBox1.setVisibility(View.INVISIBLE);
			for(int i=0;i<infosdown.length;i++){
				if(cindex2 == infosdown[i].tag){
					Bitmap bmp = imgBuffer.getBmp(infosdown[i].check);
					if (bmp==null){
						String id = "/data/data/cn.lanbedor.ih/files/" + infosdown[i].check;
						imgBuffer.appendBmp(infosdown[i].check, id);
						bmp = imgBuffer.getBmp(infosdown[i].check);
					}
					checkBox2.setImageBitmap(bmp);
					// For this row the size is divided by the display density. For example, a
					// 300-pixel-wide bitmap at density 1.5 is passed as 200.
					tools.changeToViewPosSpec(checkBox2,this.findViewById(infosdown[i].tag),(int)(bmp.getWidth()/tools.g_nDensity),(int)(bmp.getHeight()/tools.g_nDensity));
				}
			}
		}
	}
	
	/**
	 * Every key plays the click sound before it is handled. Returning false leaves the event
	 * unconsumed.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{			
		tools.btnPlayer.play(tools.btnvo, 1.0f, 1.0f, 0, 0, 1.0f); 	
		proKeyCode1(keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK)
 		{
			// Back first closes an open pop-up, and only a later back leaves the screen.
			if(isShowBox ){
				isShowBox = false;
				boxOut(false);
			}else{
				imgBuffer.clearObjs();
				this.finish();	
			}	
 		}
		return false;
	}
	
	/**
	 * Hiding makes all three pop-up views invisible. Showing finds the selected item of the active
	 * row, loads its outbg and outword bitmaps into the cache on first use, and shows the serial
	 * label only when openSn is above 0.
	 */
	private void boxOut(boolean isshow)
	{
		Bitmap bmp,bmpword;
		if(!isshow)
		{		
			boxbg.setVisibility(View.INVISIBLE);
			boxword.setVisibility(View.INVISIBLE);
			boxsn.setVisibility(View.INVISIBLE);
		}else
		{
			if(rindex == 1)
			{
				int i=0;
				for(;i<infosup.length;i++){
					if(cindex == infosup[i].tag)
						break;
				}
				bmp = imgBuffer.getBmp(infosup[i].outbg);
				bmpword = imgBuffer.getBmp(infosup[i].outword);
				if (bmp==null){
					String id = "/data/data/cn.lanbedor.ih/files/" + infosup[i].outbg;	
					imgBuffer.appendBmp(infosup[i].outbg, id);
					bmp = imgBuffer.getBmp(infosup[i].outbg);
				}
				if (bmpword==null){
					String id = "/data/data/cn.lanbedor.ih/files/" + infosup[i].outword;
					imgBuffer.appendBmp(infosup[i].outword, id);
					bmpword = imgBuffer.getBmp(infosup[i].outword);
				}
			}
			else
			{
				int i=0;
				for(;i<infosdown.length;i++){
					if(cindex2 == infosdown[i].tag)
						break;
				}
				bmp = imgBuffer.getBmp(infosdown[i].outbg);
				bmpword = imgBuffer.getBmp(infosdown[i].outword);
				if (bmp==null){
					String id = "/data/data/cn.lanbedor.ih/files/" + infosdown[i].outbg;	
					imgBuffer.appendBmp(infosdown[i].outbg, id);
					bmp = imgBuffer.getBmp(infosdown[i].outbg);
				}
				if (bmpword==null){
					String id = "/data/data/cn.lanbedor.ih/files/" + infosdown[i].outword;
					imgBuffer.appendBmp(infosdown[i].outword, id);
					bmpword = imgBuffer.getBmp(infosdown[i].outword);
				}
			}
			
			boxbg.setVisibility(View.VISIBLE);
			boxword.setVisibility(View.VISIBLE);
			if(openSn>0)
			{
				boxsn.setVisibility(View.VISIBLE);
			}
			boxbg.setImageBitmap(bmp);
			boxword.setImageBitmap(bmpword);
		}
	}
	
	/**
	 * Maps the D-pad keys and the centre or enter key to their handlers. Other keys are ignored
	 * here.
	 */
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
	 * Each OK press flips the pop-up between shown and hidden.
	 */
	private void onKeyPressOK() {
		if(isShowBox == true){
			isShowBox = false;
			boxOut(false);
		}else{
			isShowBox = true;
			boxOut(true);
		}
	}
	
	/**
	 * rindex stays within 1 to 2, and the row does not change while the pop-up is open.
	 */
	private void onKeyPressUp() {
		if(rindex>1){
			if(!isShowBox){
				rindex--;
				updateCheck();
			}
		}
	}
	
	private void onKeyPressDown() {
		if(rindex<2){
			if(!isShowBox){
				rindex++;
				updateCheck();
			}
		}
	}
	
	/**
	 * Finds the selected item in the active row and moves to its cindexL tag. A value of 0 keeps
	 * the selection where it is. For example, an item with tag 2 and cindexL 1 moves the selection
	 * to tag 1. The loop stops at the first item that matches.
	 */
	private void onKeyPressLeft() {
		if(!isShowBox){
			if(rindex==1){
				for(int i=0;i<infosup.length;i++){
					if(cindex == infosup[i].tag){
						if(infosup[i].cindexL!=0){
							cindex = infosup[i].cindexL;
							updateCheck();
						}
						break;
					}
				}
			}else{
				for(int i=0;i<infosdown.length;i++){
					if(cindex2 == infosdown[i].tag){
						if(infosdown[i].cindexL!=0){
							cindex2 = infosdown[i].cindexL;
							updateCheck();
						}
						break;
					}
				}
			}
		}	
	}
	
	/**
	 * Same as the left handler, but it follows cindexR.
	 */
	private void onKeyPressRight() {
		if(!isShowBox){
			if(rindex==1){
				for(int i=0;i<infosup.length;i++){
					if(cindex == infosup[i].tag){
						if(infosup[i].cindexR!=0){
							cindex = infosup[i].cindexR;
							updateCheck();
						}
						break;
					}
				}
			}else{
				for(int i=0;i<infosdown.length;i++){
					if(cindex2 == infosdown[i].tag){
						if(infosdown[i].cindexR!=0){
							cindex2 = infosdown[i].cindexR;
							updateCheck();
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns null when the file is absent or cannot be read. Otherwise it reads available() bytes
	 * in one read and decodes them with the platform default charset.
	 */
	public String loadtxt(String fileName)
	{
		File file = new File(fileName);
		if(!file.exists())
		{
			return null;
		}
		byte[] b = null;
		InputStream inputStream;
		try {
			inputStream = new FileInputStream(file);
			int size = inputStream.available();
			b = new byte[size];
            inputStream.read(b);
            inputStream.close();
		} catch (IOException e) 
		{
			e.printStackTrace();
			return null;
		}
		return new String(b);
	}
	
	/**
	 * The strings "" and "0" return 0 without parsing. Other values are trimmed and then parsed,
	 * so " 5" gives 5, while a non-numeric or blank-only string throws NumberFormatException.
	 */
	public static int atoi(String s) 
	{ 
		if(s.equals("") || s.equals("0"))
		{
			return 0; 
		}
		s = s.trim();
		return Integer.parseInt(s);
	}
}
