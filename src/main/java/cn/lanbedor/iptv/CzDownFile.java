/*
 * Downloads one named file from a fixed server folder into the app's files directory on a
 * background thread, and reports progress through an optional Handler. downFileByName checks the
 * Context and the network on the caller's thread, then starts a thread that runs downLoadPackage,
 * which prepares the target file and calls downloadFile. Progress is kept in the public size
 * fields and sent as message codes: 0 start, 1 per chunk, 2 finished, -1 failed. The handler field
 * must be assigned before downFileByName is called, or no messages are sent.
 */
package cn.lanbedor.iptv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CzDownFile
{
	public static final String serverRoot = "http://downloads.example/tvpics/" ;
	public static final String saveDir = "/data/data/cn.lanbedor.ih/files/" ;
	private Context _context ;
	
	public int curDownFileSize = 0 ;
	public int curDownTotalSize = 0 ;
	public boolean downFail = false ;
	
	public android.os.Handler handler ;
	
	public CzDownFile(Context context)
	{
		_context = context ;
			
		// Creates LanbedorKids under external storage; tvraw is only attempted in the same call
		// that creates its parent, and failures are only logged.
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
	
	/**
	 * Returns 0 when there is no active network or it is not connected, otherwise 2; the roaming
	 * branch leaves the result at 2.
	 */
	private int checkNetworkInfo()     //0:无网络，2:有网络
	{
		ConnectivityManager conMan = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
	
	public void downFileByName(final String packageName, final String type)
	{
		if( _context == null )
		{
			Log.e("DOWN_ERROR", "Error:Please Set Context...") ;
			return ;
		}
		
		int netType = checkNetworkInfo() ;
		switch(netType)
		{
			case 0 :
				Log.e("DOWN_ERROR", "Error:Please Check the Network...") ;
				Toast.makeText(_context.getApplicationContext(), "下载失败,请检查网络", Toast.LENGTH_LONG).show() ;
				downFail = true ;
				sendMsg(-1) ;
				return ;
			case 1:
				Toast.makeText(_context.getApplicationContext(), "当前使用的是3G网络,请注意流量", Toast.LENGTH_LONG).show() ;
				break ;
			default:
				break ;				
		}

		Thread _thread = new Thread() 
		{
			public void run() 
			{
				// Any exception escaping the download, runtime ones included, becomes downFail =
				// true plus a -1 message.
				try
				{
					downLoadPackage(packageName, type) ;
				}
				catch( Exception e)
				{
					downFail = true ;
					sendMsg(-1) ;
				}
			}
		};
		_thread.start() ;
	}
	
	private void downLoadPackage(String packageName,String type)
	{
		File saveDirFile = new File( saveDir ) ;
	    if(!saveDirFile.exists())
	    {
		    saveDirFile.mkdir() ;
	    }
	    
	    // Name and type are joined directly, so type carries its own dot: "cat" with ".jpg" gives
	    // saveDir + "cat.jpg" and the URL serverRoot + "cat.jpg".
	    String savePathString = saveDir + packageName + type ;
	    File saveFile = new File( savePathString ) ;
	    Log.e("111111",savePathString) ;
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
	    sendMsg(0) ;
	    int downFlag = downloadFile(serverRoot + packageName + type, saveFile) ;
	    
	    if(downFlag == 1)
	    {
	    	downFail = true ;
	    	sendMsg(-1) ;
	    }
	    else
	    {
	    	// Message 2 is sent only if the target file exists after a successful download;
	    	// otherwise nothing follows the earlier 0.
	    	if (saveFile.exists())
          	{
	    			File _tvRawDir = new File( saveDir ) ;
	    	    if(!_tvRawDir.exists())
	    	    {
	    		    _tvRawDir.mkdir() ;
	    	    }
	    	    sendMsg(2) ;
	    	}
	    	
	    }    
	}
	
    //下载文件
    private int downloadFile(String urlPath, File outputFile)
    {
    	// Returns 0 after a 200 response is fully copied into outputFile, and 1 on any other
    	// status or I/O error; FileOutputStream overwrites the file from its start.
    	try
     	{
    		URL url = new URL(urlPath);
	    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    	
	    	conn.setDoInput(true);
	    	conn.connect();
	    		    	
	    	if (conn.getResponseCode()==HttpURLConnection.HTTP_OK)
	    	{
	    		InputStream is = conn.getInputStream();
	    		FileOutputStream fos= new FileOutputStream(outputFile);
	    		
	    		byte[] bt = new byte[1024] ;
	    		int c ;
	    		curDownTotalSize = conn.getContentLength() ;
	    		curDownFileSize = 0 ;
	    		
	    		// Each read fills at most 1024 bytes, so a 3000-byte body gives at least three
	    		// chunks and three type-1 messages, with curDownFileSize reaching 3000.
	    		while((c = is.read(bt)) > 0)
	    		{
	    			fos.write(bt, 0, c) ;
	              	curDownFileSize = curDownFileSize + c ;
	              	sendMsg(1) ;
	    		}
	    		
	    		fos.flush() ;
	    		fos.close() ;
	    		is.close() ;
	    		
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
     * Puts the code in the what field and posts it to handler; with no handler the event is
     * dropped.
     */
    private void sendMsg(int msgType)
    {
    	if(handler != null)
    	{
    		Message msg = new Message() ;
    		msg.what = msgType ;
    		handler.sendMessage(msg) ;
    	}
    }
}
