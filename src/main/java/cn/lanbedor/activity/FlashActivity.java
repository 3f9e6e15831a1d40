/*
 * Runs the start-up splash: it records the screen size and density in tools, then, with a network,
 * shows a progress dialog, starts sound setup, reports the start and fires background downloads of
 * configuration files into local storage. A platform entry in specPlat.ini, or the default ini
 * names when that fails, chooses the splash ini, whose flag and file name decide between a
 * downloaded splash image and the built-in one. A downloaded image is fetched first through
 * CzDownLoadList, whose messages reach handleMessage and then initData. The parsing callbacks set
 * strAct and Configure.isActive, and initData reads them. After three seconds initData checks for
 * an update and either opens MainActivity or shows the update view.
 */
package cn.lanbedor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import cn.lanbedor.ih.R;
import cn.lanbedor.iptv.MainActivity;
import cn.lanbedor.utils.Configure;
import cn.lanbedor.utils.CustomProgressDialog;
import cn.lanbedor.utils.CzDownActivity;
import cn.lanbedor.utils.CzDownLoadList;
import cn.lanbedor.utils.FilePath;
import cn.lanbedor.utils.FileTask;
import cn.lanbedor.utils.OnDataFinishedListener;
import cn.lanbedor.utils.PPostManager;
import cn.lanbedor.utils.SoundPoolAsyncTask;
import cn.lanbedor.utils.tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class FlashActivity extends Activity{
	// Name of the splash image inside FilePath.saveDirFile; set by the splash-ini callbacks and
	// used by initData only while Configure.isActive is above zero.
	private String strAct;
	CustomProgressDialog customProgressDialog; // 声明自定义对话框类
	//시작화면동화상을 보여주는 Layout
	private AbsoluteLayout mainLayout;
	@SuppressLint("HandlerLeak")
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//程序停止时，该句可以判断线程是否被停止， 不同于Activity的Destroy(销毁)
			if (Thread.currentThread().isInterrupted()) {return;}
			// Codes arrive from the download helpers given this handler: 2 shows the splash and
			// continues, -1 (a failed download) continues without it, 3 closes, 4 alerts and exits.
			switch (msg.what) {
			case -1:
				mainLayout.removeAllViews();	//시작영상을 제거한다
				initData();
				break;
			case 2:			//시작화면을 보여줄때
				mainLayout.removeAllViews();
				initData();
				break;
			case 3:
				finish();	//현재 Activity를 닫는다
				break;
			case 4:
				AlertNoLink();	//Alert를 띠워준다
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * 启动Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//단말의 가로길이를 얻는다
		tools.mScreenWidth=getWindowManager().getDefaultDisplay().getWidth();	
		//단말의 세로길이를 얻는다
		tools.mScreenHeight=getWindowManager().getDefaultDisplay().getHeight();	
		// A width of 1280 pins the height to 720, the 1280x720 grid that the screens' absolute
		// coordinates use, as in ConversionActivity's background.
		if(tools.mScreenWidth==1280){
			tools.mScreenHeight=720;
		}
        tools.g_nDensity = getResources().getDisplayMetrics().density;
		mainLayout = new AbsoluteLayout(this);
		setContentView(mainLayout);
		// Without a network none of the downloads start and customProgressDialog stays unset;
		// AlertNoLink ends the process instead.
		if(tools.isNetworkConnected(this)==false){
			AlertNoLink();	//Alert창을 나타낸다
		}else{
			PPostManager.getInstance(this);
			//取得对话框实例  
	        customProgressDialog = CustomProgressDialog.createDialog(this);  
	        //显示对话框
	        customProgressDialog.show();  

			//声音初始化  
			SoundPoolAsyncTask SPTask=new SoundPoolAsyncTask(this);
			SPTask.execute();
			
			//记录开机和版本信息
			FilePath.post("http://www.server.example/apiv3.aspx?func=17&uuid="+Configure.myuuid+"&ver="+Configure.ver);	
			//下载配置文件
			iniLoad();
			
			// specPlat.ini holds one JSON object per platform, each naming the splash ini
			// ("actflash") and the activity-4 ini ("active_4") for that platform.
			FileTask task3 = new FileTask(Configure.serAdres+"inis/specPlat.ini");
			task3.setOnDataFinishedListener(new OnDataFinishedListener() {
				
				@Override
				public void onDataSuccessfully(String returnStr) {
					String[] flashName={"active_flash"};
					try {
						// getJSONObject and getString throw when the platform or either key is
						// absent, which sends control to normaactive_flash, so such platforms use
						// the default ini names.
						JSONObject jsonObj = new JSONObject(returnStr).getJSONObject(Configure.platform);
						//取得活动启动画面
						flashName[0]=jsonObj.getString("actflash");
						String active_4=jsonObj.getString("active_4");
						
						FileTask task=new FileTask(Configure.serAdres+"inis/"+flashName[0]);
						task.setOnDataFinishedListener(new OnDataFinishedListener() {
							
							// The splash ini must hold a brace pair with at least two
							// comma-separated fields, the first an integer. For example,
							// "{1,spring.png}" splits on the braces to "1,spring.png", giving
							// isActive 1 and strAct "spring.png".
							@Override
							public void onDataSuccessfully(String returnStr) {
								//활동을 진행하고 있는지 판단
								String[] linearray = returnStr.split("[{}]")[1].split(",");
								//获得启动画面的资源名
								strAct = linearray[1]; 
								//获得是否进行中
								Configure.isActive = Integer.parseInt(linearray[0]);
								//就将启动动画的资源名放入数组里
								if(!isInSaveDir(strAct)){
									// A null name, or one that resolves outside the save
									// directory, turns the flag off, so the built-in splash is
									// shown instead.
									Configure.isActive = 0;
								}
								final String[] l={strAct};
								// In the active case initData is not called here; it runs once the
								// download reports back through the field handler.
								if(Configure.isActive > 0){//如果活动中
									//DownLoad
									CzDownLoadList dl=new CzDownLoadList(FlashActivity.this);
									//下载DonwLoadFailed Handles
									dl.setDownLoadMsgHandle(handler);
									//获取List的下载地址并下载文件
									dl.downFileByList(l);
								}else{//非活动中
									initData();
								}
							}
							
							@Override
							public void onDataFailed() {
								AlertNoLink();
							}
						});
						
						task.execute();
						
						//启动活动4的处理
						FileTask task21=new FileTask(Configure.serAdres+"inis/"+active_4);
						// The activity-4 download runs alongside the splash one. Its result only
						// goes to local storage under FilePath.activelist, and a failure is
						// ignored.
						task21.setOnDataFinishedListener(new OnDataFinishedListener() {
							
							@Override
							public void onDataSuccessfully(String data) {
								tools.dm_writeString("fileDatas", FilePath.activelist, data,FlashActivity.this);
							}
							
							@Override
							public void onDataFailed() {
							}
						});
						task21.execute();
					} catch (JSONException e) {
						//non-special brand ini
						normaactive_flash();
					}
				}
				
				@Override
				public void onDataFailed() {
					//Execute non special brand link
					normaactive_flash();
				}
			});
			//run the task
			task3.execute();
		}
	}
	
	// Default config path; as on the platform path, a failed fetch of the splash ini ends the app
	// through AlertNoLink.
	private void normaactive_flash() {
		//活动启动画面的处理  
		FileTask task = new FileTask(Configure.serAdres+"inis/active_flash.ini");
		task.setOnDataFinishedListener(new OnDataFinishedListener() {
			
			@Override
			public void onDataSuccessfully(String returnStr) {
				//활동을 진행하고 있는지 판단
				//Parsing
				String[] linearray = returnStr.split("[{}]")[1].split(",");
				
				//获得启动画面的资源名
				strAct = linearray[1]; 
				//获得是否进行中
				Configure.isActive = Integer.parseInt(linearray[0]);
				//就将启动动画的资源名放入数组里
				final String[] l={strAct};
				
				if(!isInSaveDir(strAct)){
					Configure.isActive = 0;
				}
				//서버부터 얻은 파일을 다운로드하고 조작을 진행한다
				if(Configure.isActive > 0){//如果活动中
					//DownLoad
					CzDownLoadList dl=new CzDownLoadList(FlashActivity.this);
					//下载DonwLoadFailed Handles
					dl.setDownLoadMsgHandle(handler);
					//获取List的下载地址并下载文件
					dl.downFileByList(l);
				}else{//非活动中
					initData();
				}
			}
			
			@Override
			public void onDataFailed() {
				//网络出现异常，不让其进行下去
				AlertNoLink();
			}
		});
		task.execute();
		
		//启动活动4的处理
		FileTask task2=new FileTask(Configure.serAdres+"inis/active_4.ini");
		// Writes the same FilePath.activelist entry as the platform branch; only the source ini
		// name differs.
		task2.setOnDataFinishedListener(new OnDataFinishedListener() {
			
			@Override
			public void onDataSuccessfully(String data) {
				//서버부터 얻은 데이터를 지역에 기록한다.
				tools.dm_writeString("fileDatas", FilePath.activelist, data,FlashActivity.this);
			}
			
			@Override
			public void onDataFailed() {
				
			}
		});
		task2.execute();
	}

	// Compares canonical paths, so "." and ".." segments and links are resolved before the check.
	// A name such as "../x" resolves above the base and returns false. The separator appended to
	// the base keeps a sibling folder whose name merely begins with the base name from matching.
	private boolean isInSaveDir(String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(FilePath.saveDirFile).getCanonicalPath();
			String target = new File(FilePath.saveDirFile + name).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are consumed here without calling super, so this method starts nothing while the
		// splash and downloads run.
		return false;
	}
	
	private void AlertNoLink(){
		// The toast stays up while the delayed task waits 5000 ms on the field handler.
		Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
		//5초 후에 종료한다
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish(); //종료
				// System.exit ends the whole process, not just this activity, so no other screen
				// remains after the alert.
				System.exit(0);
			}
		}, 5000);
	}
	//初始化数据
	private void initData(){
		//活动期间使用下载的启动动画
		if(Configure.isActive > 0){
		      // initData needs customProgressDialog to exist; it is reached only from the network
		      // path of onCreate, which creates the dialog, including through the handler's -1 and
		      // 2 cases.
		      tools.addPicF_ex(this, 0, 0, FilePath.saveDirFile+strAct, -1, mainLayout, 0, 0);
		}else{	//非活动期间，使用默认的启动动画
			//启动画面的加载
			tools.addPicF(this, 0, 0, R.drawable.flashpg, -1, mainLayout, 0, 0);
		}
		//配置文件获取完毕后关闭对话框  
		customProgressDialog.dismiss();
		
		PPostManager.getInstance().appendGetParas(1);
		
		// This local handler only runs the delay; the field handler is passed to setActHandler below, so update
		// messages reach handleMessage.
		Handler handler=new Handler();
		// The 3000 ms delay keeps the splash on screen before the update check runs.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//启动动画后，判断是否有下载文件，没有就直接跳转主界面
				//Download
				//下载信息配置文件 下载的资源名 提示文件
				String[] ful=CzDownActivity.checkNeedUpdate(Configure.serAdres+"inis/MainActivity3.0.txt", "MainActivity", FlashActivity.this);
				// A null list means nothing needs downloading. MainActivity opens and finish()
				// removes the splash from the back stack.
				if(ful==null){
					Intent intent=new Intent(FlashActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}else{		
					// The update view is added over the splash inside mainLayout; its messages,
					// such as 3 to close, go to handleMessage.
					CzDownActivity m_dn=new CzDownActivity(FlashActivity.this);
					m_dn.setProper(0, ful, "", "MainActivity");
					m_dn.setActHandler(FlashActivity.this.handler);
					m_dn.startLoading(true);
					mainLayout.addView(m_dn);
				}
			
			}
		},3000);	

	}
	
	private void iniLoad(){
		
		// Each fetch here is independent: a success is written under "fileDatas" with a FilePath
		// key, a failure is ignored, and nothing in the splash flow waits for these results.
		FileTask t1=new FileTask(Configure.serAdres+"inis/alllids2.5.ini");
		t1.setOnDataFinishedListener(new OnDataFinishedListener() {
			
			@Override
			public void onDataSuccessfully(String data) {
				tools.dm_writeString("fileDatas", FilePath.alllids, data,FlashActivity.this);
			}
			
			@Override
			public void onDataFailed() {
				
			}
		});
		t1.execute();
		
		FileTask t11=new FileTask(Configure.serAdres+"inis/catwithltype.ini");
		t11.setOnDataFinishedListener(new OnDataFinishedListener() {
			
			@Override
			public void onDataSuccessfully(String data) {
				tools.dm_writeString("fileDatas", FilePath.catwithltype, data,FlashActivity.this);
			}
			
			@Override
			public void onDataFailed() {
				
			}
		});
		t11.execute();
		
		FileTask t2=new FileTask(Configure.serAdres+"inis/prebuy2.5.ini");
		t2.setOnDataFinishedListener(new OnDataFinishedListener() {
			
			@Override
			public void onDataSuccessfully(String data) {
				tools.dm_writeString("fileDatas", FilePath.prebuy, data,FlashActivity.this);
			}
			
			@Override
			public void onDataFailed() {
				
			}
		});
		t2.execute();
		
		// Both branches write the same FilePath.vip_main key; only the platform "ipvcw2" reads the
		// 3.0 file.
		if(Configure.platform.equals("ipvcw2")){
			FileTask t41=new FileTask(Configure.serAdres+"inis/vip_main3.0.ini");
			t41.setOnDataFinishedListener(new OnDataFinishedListener() {
				
				@Override
				public void onDataSuccessfully(String data) {
					tools.dm_writeString("fileDatas", FilePath.vip_main, data,FlashActivity.this);
				}
				
				@Override
				public void onDataFailed() {
					
				}
			});
			t41.execute();
		}else{
			FileTask t41=new FileTask(Configure.serAdres+"inis/vip_main2.5.ini");
			t41.setOnDataFinishedListener(new OnDataFinishedListener() {
				
				@Override
				public void onDataSuccessfully(String data) {
					tools.dm_writeString("fileDatas", FilePath.vip_main, data,FlashActivity.this);
				}
				
				@Override
				public void onDataFailed() {
					
				}
			});
			t41.execute();
		}
		

		for(int i=1; i<5; i++){
			// The anonymous listeners need a final copy of i. For i=2, catltype2.ini is stored
			// under FilePath.catltype+2. The loop runs i from 1 to 4, three files each, so twelve
			// fetches.
			final int count=i;
			FileTask t6=new FileTask(Configure.serAdres+"inis/catltype"+i+".ini");
			t6.setOnDataFinishedListener(new OnDataFinishedListener() {
				
				@Override
				public void onDataSuccessfully(String returnStr) {
					tools.dm_writeString("fileDatas", FilePath.catltype+count, returnStr,FlashActivity.this);
				}
				
				@Override
				public void onDataFailed() {
					
				}
			});
			t6.execute();
			
			FileTask t7=new FileTask(Configure.serAdres+"inis/BuyActivitynew"+i+".ini");
			t7.setOnDataFinishedListener(new OnDataFinishedListener() {
				
				@Override
				public void onDataSuccessfully(String returnStr) {
					tools.dm_writeString("fileDatas", FilePath.BuyActivitynew+count, returnStr,FlashActivity.this);
				}
				
				@Override
				public void onDataFailed() {
					
				}
			});
			t7.execute();

			FileTask t81=new FileTask(Configure.serAdres+"inis/CatAcitivityFree_"+i+".ini");
			t81.setOnDataFinishedListener(new OnDataFinishedListener() {
				
				@Override
				public void onDataSuccessfully(String returnStr) {
					tools.dm_writeString("fileDatas", FilePath.CatActivityFree+count, returnStr,FlashActivity.this);
				}
				
				@Override
				public void onDataFailed() {
					
				}
			});
			t81.execute();
		}			
	}
}
