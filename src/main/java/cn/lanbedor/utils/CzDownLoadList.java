/*
 * Downloads either a single APK or a whole list of files from a fixed server folder into the app's
 * files directory, each job on its own background thread, and reports through an optional Handler.
 * downFileByName and downFileByList make the same Context and network checks before starting the
 * worker. downLoadList fetches the names in order and stops at the first failure; downLoadPackage
 * fetches one APK and hands it to the installer. Both use downloadFile for the transfer and
 * sendMsg with 0 start, 1 chunk, 2 done and -1 failed.
 */
package cn.lanbedor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CzDownLoadList
{
	private static final String serverRoot = "http://downloads.example/tvpics/" ;
	public static final String saveDir = "/data/data/cn.lanbedor.ih/files/" ;
	
	private Activity baseContext ;
	private Handler handler ;
	/**
	 * Index of the list entry being fetched and the list length; downLoadList sets both from the
	 * worker thread.
	 */
	public int curDownPos = 0 ;
	public int curDownTotalPos = 0 ;
	public int curDownFileSize = 0 ;
	public int curDownTotalSize = 0 ;
	private String[] fileList ;
	public boolean isDownLoading = false ;
	
	public CzDownLoadList(Activity act)
	{
		setActivityPoint(act) ;
	
		// tvraw/ is only attempted when LanbedorKids/ itself was created in this call; failures
		// are only logged.
		File tvRawDir = new File( Environment.getExternalStorageDirectory() + "/LanbedorKids/" ) ;
	    if(!tvRawDir.exists())
	    {
		    if(tvRawDir.mkdir() == false)
		    {
			    Log.e("DirCreateFail", (Environment.getExternalStorageDirectory() + "/LanbedorKids/")) ;
		    }
		    else
		    {
			    tvRawDir = new File( Environment.getExternalStorageDirectory() + "/LanbedorKids/tvraw/" ) ;
			    if(!tvRawDir.exists())
			    {
				    if(tvRawDir.mkdir() == false)
				    { 	
					    Log.e("DirCreateFail", (Environment.getExternalStorageDirectory() + "/LanbedorKids/tvraw/")) ;
				    }
			    }
		    }
	    }
	}	
	
	public static String getServerRoot()
	{
		return serverRoot ;
	}
	
	public static String getSaveDir()
	{
		return saveDir ;
	}
	
	public void setActivityPoint(Activity act)
	{
		baseContext = act ;
	}
	
	public boolean isFileExist(String packName)
	{
		File tempFile = new File( saveDir + packName + "/" ) ;
		return tempFile.exists()  ;
	}
	
	public void setDownLoadMsgHandle(android.os.Handler h)
	{
		handler = h ;
	}
	
	private int checkNetworkInfo()     //0:无网络，2:有网络
	{
		ConnectivityManager conMan = (ConnectivityManager) baseContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		int ret = 2 ;
		
		NetworkInfo netinfo = conMan.getActiveNetworkInfo() ;
		if(netinfo != null && netinfo.isConnected())
		{
			if(netinfo.isRoaming())
			{
			}
		}
		else
		{
			ret = 0 ;
		}
						
		return ret ;
	}
	
	public void downFileByName(final String packageName)
	{
		if(isDownLoading == false)
		{
			if(baseContext == null)
			{
				Log.e("DOWN_ERROR", "Error:Please Set Context...") ;
				return ;
			}
			
			int netType = checkNetworkInfo() ;
			switch(netType)
			{
				case 0 :
					Log.e("DOWN_ERROR", "Error:Please Check the Network...") ;
					Toast.makeText(baseContext.getApplicationContext(), "下载失败,请检查网络", Toast.LENGTH_LONG).show() ;
					sendMsg(-1, 0, 0) ;
					return ;
				case 1:
					Toast.makeText(baseContext.getApplicationContext(), "当前使用的是3G网络,请注意流量", Toast.LENGTH_LONG).show() ;
					break ;
				default:
					break ;				
			}

			Thread _thread = new Thread() 
			{
				public void run() 
				{
					try
					{
						downLoadPackage(packageName) ;
					}
					catch( Exception e)
					{
						sendMsg(-1, 0, 0) ;
					}
				}
			};
			_thread.start() ;
		}
	}
	
	/**
	 * Runs the list download on a new thread; the array is not copied, so the caller's later
	 * changes to it are seen by downLoadList.
	 */
	public void downFileByList(final String[] l)
	{
		if(isDownLoading == false)
		{
			if(baseContext == null)
			{
				Log.e("DOWN_ERROR", "Error:Please Set Context...") ;
				return ;
			}
			
			int netType = checkNetworkInfo() ;
			switch(netType)
			{
				case 0 :
					Log.e("DOWN_ERROR", "Error:Please Check the Network...") ;
					Toast.makeText(baseContext.getApplicationContext(), "下载失败,请检查网络", Toast.LENGTH_LONG).show() ;
					sendMsg(-1, 0, 0) ;
					return ;
				case 1:
					Toast.makeText(baseContext.getApplicationContext(), "当前使用的是3G网络,请注意流量", Toast.LENGTH_LONG).show() ;
					break ;
				default:
					break ;				
			}

			Thread _thread = new Thread() 
			{
				public void run() 
				{
					try
					{
						downLoadList(l) ;
					}
					catch( Exception e)
					{
						sendMsg(-1, 0, 0) ;
					}
				}
			};
			_thread.start() ;
		}
	}
	
	private void downLoadList(String[] l)
	{
		// A null list sends -1 at once; an empty list sends 0 and then 2 right away, with the
		// sizes the last download left, which start as 0 and 0.
		fileList = l ;
		if(fileList != null)
		{
			curDownPos = 0 ;
			curDownTotalPos = fileList.length ;
			
			sendMsg(0, 0, 0) ;
			for(int i = 0;i < fileList.length;i++)
			{
				curDownPos = i ;
				
				File saveDirFile = new File( saveDir ) ;
			    if(!saveDirFile.exists())
			    {
				    saveDirFile.mkdir() ;
			    }
			    
			    // Entry "a.png" is saved as saveDir + "a.png" and fetched from serverRoot +
			    // "a.png".
			    String savePathString = saveDir + fileList[i] ;
			    File saveFile = new File( savePathString ) ;
			    if(!saveFile.exists())
			    {    	
				    try
				    {
					    saveFile.createNewFile() ;
					  } 
					catch (IOException e)
					{
						e.printStackTrace() ;
					}
			    }
			    // At the first failed entry the loop stops: an empty leftover file is deleted, a
			    // partly written one is kept, files already fetched stay, and -1 is sent.
			    if(downloadFile(serverRoot + fileList[i], saveFile) == 1)
			    {
			    	if(saveFile.length() == 0) saveFile.delete() ;
			    	sendMsg(-1, 0, 0) ;
			    	return ;
			    }
			}
			// The final 2 carries only the last file's sizes, not totals for the list: for files
			// of 10 and 20 bytes, arg1 = arg2 = 20.
			sendMsg(2, curDownFileSize, curDownTotalSize) ;
		}
		else
		{
			sendMsg(-1, 0, 0) ;
		}
	}
	
	private void downLoadPackage(String packageName)
	{
		File saveDirFile = new File( saveDir ) ;
	    if(!saveDirFile.exists())
	    {
		    saveDirFile.mkdir() ;
	    }
	    
	    String savePathString = saveDir + packageName + ".apk" ;
	    File saveFile = new File( savePathString ) ;
	    if(!saveFile.exists())
	    {    	
		    try
		    {
			    saveFile.createNewFile() ;
			  } 
			catch (IOException e)
			{
				e.printStackTrace() ;
			}
	    }
	    sendMsg(0, 0, 0) ;
	    
	    // Only the APK path swaps the scheme to https; list entries use serverRoot as written.
	    int downFlag = downloadFile(serverRoot.replace("http://", "https://") + packageName + ".apk", saveFile) ;
	    
	    if(downFlag != 1)
	    {
	    	sendMsg(2, curDownFileSize, curDownTotalSize) ;
	    	
	    	File file = new File(savePathString) ;
	    
	    	Intent intent = new Intent(Intent.ACTION_VIEW) ;     				
	    	// The read grant lets the installer open the FileProvider content URI; if
	    	// getUriForFile throws, the thread's catch turns it into -1.
	    	intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) ;
    		intent.setDataAndType( FileProvider.getUriForFile(baseContext, "cn.lanbedor.ih.fileprovider", file), "application/vnd.android.package-archive" ) ;
    		baseContext.startActivity(intent) ;
	    }
	    else
	    {
	    	sendMsg(-1, 0, 0) ;
	    }
	}
	
	//下载文件
    private int downloadFile(String urlPath, File outputFile)
    {
    	try
     	{
    		URL url = new URL( urlPath ) ;
	    	HttpURLConnection conn = (HttpURLConnection) url.openConnection() ;
	    		 	
	    	conn.setDoInput(true) ;
	    	conn.connect() ;
	    		    	
	    	if (conn.getResponseCode()==HttpURLConnection.HTTP_OK)
	    	{
	    		InputStream is = conn.getInputStream() ;
	    		FileOutputStream fos = new FileOutputStream(outputFile);
	    		
	    		// With a 51200-byte buffer, a 120,000-byte file takes at least three reads, and so
	    		// at least three type-1 messages.
	    		byte[] bt = new byte[51200] ;
	    		int c ;
	    		curDownTotalSize = conn.getContentLength() ;
	    		curDownFileSize = 0 ;
	    		
	    		while((c = is.read(bt)) > 0)
	    		{
	    			fos.write(bt, 0, c) ;
	              	curDownFileSize = curDownFileSize + c ;
	              	sendMsg(1, 0, 0) ;
	    		}
	    		
	    		fos.flush() ;
	    		fos.close() ;
	    		is.close() ;
	    		
	    		// After a full copy the downloaded count is set to the server's Content-Length,
	    		// which is -1 when the server sent none.
	    		curDownFileSize = curDownTotalSize ;
	    		
	    		return 0 ;
	    	}
	    	else
	    	{
		    	return 1 ;	    		
	    	}	
     	}
     	catch (FileNotFoundException e)
     	{
     		return 1 ;
     	} 
     	catch (IOException e)
     	{
     		return 1 ;
     	} 
    }
    
    /**
     * Posts the code with arg1/arg2 cast to int; without a handler every event is dropped.
     */
    private void sendMsg(int msgType, long arg1, long arg2)
    {
    	if(handler != null)
    	{
    		Message msg = new Message() ;
    		msg.what = msgType ;
    		msg.arg1 = (int) arg1 ;
    		msg.arg2 = (int) arg2 ;
    		handler.sendMessage(msg) ;
    	}
    }
}
