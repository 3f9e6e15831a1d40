/*
 * Shows the phone-binding status screen: a background image loaded from the server, with a text
 * layer above it that onResume rebuilds from the shared Configure.session and Configure.boundPhone
 * each time the screen returns to the front. The confirm key opens login or binding depending on
 * which of the two is still missing, so coming back from those screens refreshes the text.
 */
package cn.lanbedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.lanbedor.ih.R;
import cn.lanbedor.utils.Configure;
import cn.lanbedor.utils.FilePath;
import cn.lanbedor.utils.MyBitmapTask;
import cn.lanbedor.utils.PImageLoader;
import cn.lanbedor.utils.PPostManager;
import cn.lanbedor.utils.tools;

public class ConversionActivity extends Activity{
	private AbsoluteLayout mainLayout;
	private AbsoluteLayout page;//page是显示提示内容的层
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mainLayout = new AbsoluteLayout(this);		
		page=new AbsoluteLayout(this);
		mainLayout.addView(page);
		setContentView(mainLayout);
		PPostManager.getInstance();
		//背景图
		final ImageView back_mv = tools.addBankF(this,0, 0,1280,  720,mainLayout, 0, 0);
		// MyBitmapTask fetches the background into back_mv as a task, and the labels are drawn in
		// onResume without waiting for it.
		MyBitmapTask task=new MyBitmapTask(back_mv, PImageLoader.serverRoot + "conversion_bg.jpg");
		task.execute();
		// The background ImageView is added to mainLayout after page, so without this it would
		// cover the labels.
		page.bringToFront();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Clearing first keeps labels from stacking when onResume runs again after LoginActivity
		// or BoundActivity closes.
		page.removeAllViews();
		if(Configure.session!=null){//如果已经登陆
			//判断服务器返回有没有电话号码
			if(Configure.boundPhone!=null){//有电话号码的话
				tools.addLabel(this, "您绑定的手机号码为:", 734, 380, -1, page, 50, Color.parseColor("white"));
				tools.addLabel(this, Configure.boundPhone, 774, 470, -1, page, 40, Color.parseColor("black"));
			}else{//没有电话号码的话
				//登陆验证
				String returnStr = FilePath.post("https://www.server.example/apiv3.aspx?func=5&se=" + Configure.session);
				if (returnStr != null && !returnStr.trim().equals("")) {
					Configure.boundPhone = returnStr;
					tools.addLabel(this, "您绑定的手机号码为", 734, 380, -1, page, 50, Color.parseColor("white"));
					tools.addLabel(this, Configure.boundPhone, 774, 470, -1, page, 50, Color.parseColor("black"));
				} else {
					tools.addLabel(this, "您还未绑定手机哦", 734, 380, -1, page, 50, Color.parseColor("white"));
					tools.addPicF(this, 734, 457,R.raw.go_bound, -1, page, 0, 0);
				}
			}
		}else{//没有登陆的话
			tools.addLabel(this, "您还未登录哦",734, 380, -1, page, 50, Color.parseColor("white"));
			tools.addPicF(this, 734, 457,R.raw.go_login, -1, page, 0, 0);
		}
	}

	//안드로이드에서 자기의 하드웨어버턴을 감지때기위하여 Onkeydown()함수를 호출한다.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The click sound plays for every key before the key code is checked, whenever
		// Configure.btnPlayer has been set.
		if(Configure.btnPlayer!=null){
			Configure.btnPlayer.play(Configure.btnvo, 1, 1, 0, 0, 1);
		}
		//버턴이 back일때
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();	//현재 Activity를 닫는다
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
			if (Configure.session == null) {	//로케인을 하지 않았다면
				Intent intent=new Intent();		//로그인을 한다
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else if (Configure.boundPhone == null) {	//전화번호결부를 하지 않았다면
				Intent intent=new Intent();		//전화번호안내 Activity를 연다
				intent.setClass(this, BoundActivity.class);
				startActivity(intent);
			}
		}
		// False is returned for every key, including back after finish().
		return false;
	}
}
