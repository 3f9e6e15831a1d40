/*
 * Downloads files from serverRoot into saveDir on a two-thread pool and reports each result to a
 * czImgLoader listener through onLoadSuccess or onLoadFail. A lazily created singleton keeps two
 * lists: _aLoading holds filenames in flight and _aThread holds their worker objects. The
 * appendObj variants check the filename first: a repeat request is merged into the running worker
 * rather than starting a second download. Workers poll _needReturnTh at fixed points before
 * connecting, which lets setStop and setSuspend cancel work that hasn't reached the network yet;
 * setResume requeues fresh copies made by getNewDTH. DownThread2 first tries a cached file and
 * sizes the bitmap for an AbsoluteLayout, scaled from a 1280x720 design to the screen.
 */
package cn.lanbedor.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.AbsoluteLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class PImageLoader {
	/**
	 * Workers reach the loader through this field in run(), so getInstance must have created it
	 * before any worker runs.
	 */
	private static PImageLoader _curInstance = null;
	/**
	 * The requested filename is appended as is to form the download URL.
	 */
	public static final String serverRoot = "http://media.example/tvpics/";

	/**
	 * Codes passed to onLoadFail: -1 for a non-200 response, -2 for FileNotFoundException, -3 for
	 * any other IOException.
	 */
	public final static int PIMGELOADER_DOWN_FAIL_NOLINK = -1;	// 文件链接错误
	public final static int PIMGELOADER_DOWN_FAIL_NOFILE = -2;	// 文件不存在
	public final static int PIMGELOADER_DOWN_FAIL_IOERROR = -3;	// 文件IO错误
	
	/**
	 * The local save path is this prefix plus the filename, with no separator added.
	 */
	public static final String saveDir = "/data/data/cn.lanbedor.ih/files/";
	
	/**
	 * Kept in step with _aThread: a filename is added with its worker in the append methods and
	 * removed with it in clearDatas, all under the loader's lock.
	 */
	private ArrayList<String> _aLoading = new ArrayList<String>();
	private ArrayList<DownThread> _aThread = new ArrayList<DownThread>();
	
	//记录当前被挂起的线程的实例
	private ArrayList<DownThread> _aSuspendThread = new ArrayList<DownThread>();
	
	/**
	 * At most two downloads run at once; further execute calls wait in the pool's queue.
	 */
	ExecutorService pool = Executors.newFixedThreadPool(2);
	
	
	public static PImageLoader getInstance() {
		if (_curInstance == null){
			_curInstance = new PImageLoader();
		}
		return _curInstance;
	}
	
	/**
	 * Returns false while no instance exists, without creating one.
	 */
	public static Boolean isDownLoading(String filename) {
		if (_curInstance != null) {
			return _curInstance.isDowningSpeFile(filename);
		}else {
			return false;
		}
	}
	
	/**
	 * If the filename is already loading, this call is ignored: its listener is not attached and
	 * no type is recorded. A new worker gets userType 0.
	 */
	public synchronized void  appendObj(String filename, czImgLoader obj) {
		if (!_aLoading.contains(filename)) {
			
			DownThread dth = new DownThread();
			dth.setPro(filename, obj);
			_aLoading.add(filename);
			_aThread.add(dth);
			pool.execute(dth);
		}
	}
	
	/**
	 * For a file already loading, the type is added to the existing worker and the listener is
	 * replaced, so only the latest caller receives the callback.
	 */
	public synchronized void  appendObj(String filename, czImgLoader obj, int userType) {
		if (_aLoading.contains(filename)) {
			DownThread temp = getThreadByName(filename);
			if (temp != null) {
				temp.addType(userType);
			}
			
			temp.setListener(obj);
		}else {
			DownThread dth = new DownThread();
			dth.setPro(filename, obj, userType);
			_aLoading.add(filename);
			_aThread.add(dth);
			pool.execute(dth);
		}
	}
	
	/**
	 * Same merge as above, but data is stored only when the worker has none, so the first non-null
	 * data wins.
	 */
	public synchronized void  appendObj(String filename, czImgLoader obj, int userType, Object data) {
		if (_aLoading.contains(filename)) {
			DownThread temp = getThreadByName(filename);
			if (temp != null) {
				temp.addType(userType);
			}
			if (temp.getData() == null) {
				temp.setData(data);
			}
			
			temp.setListener(obj);
		}else {
			DownThread dth = new DownThread();
			dth.setPro(filename, obj, userType, data);
			_aLoading.add(filename);
			_aThread.add(dth);
			pool.execute(dth);
		}
	}
	
	/**
	 * Same merge rules, but a new request gets a DownThread2, which tries the cached file before
	 * downloading.
	 */
	public synchronized void  appendObj2(String filename, czImgLoader obj, int userType, Object data) {
		if (_aLoading.contains(filename)) {
			DownThread temp = getThreadByName(filename);
			if (temp != null) {
				temp.addType(userType);
			}
			if (temp.getData() == null) {
				temp.setData(data);
			}
			
			temp.setListener(obj);
		}else {
			DownThread2 dth = new DownThread2();
			dth.setPro(filename, obj, userType, data);
			_aLoading.add(filename);
			_aThread.add(dth);
			pool.execute(dth);
		}
	}
	
	/**
	 * Flags every worker whose listener equals obj. A worker checks the flag only before
	 * connecting, so a download that is already streaming runs to the end.
	 */
	public synchronized void setStop(Object obj) {
		for (int i = 0; i < _aThread.size(); i++) {
			DownThread temp = _aThread.get(i);
			if (temp._obj.equals(obj)) {
				temp._needReturnTh = true;
			}
		}
	}
	
	/**
	 * 挂起某个下载对象相关的线程 
	 * @param obj
	 */
	public synchronized void setSuspend(Object obj) {
		// Finished workers are skipped. Each suspended worker is pushed to index 0, so the list
		// holds the most recent first; when the flagged worker later hits a checkpoint, it
		// unregisters its filename.
		for (int i = 0; i < _aThread.size(); i++) {
			DownThread temp = _aThread.get(i);
			if (temp._obj.equals(obj) && !temp._isfin) {
				temp._needReturnTh = true;
				_aSuspendThread.add(0, temp);
			}
		}
	}
	
	/**
	 * 恢复某个下载对象相关的线程
	 * @param obj
	 */
	public synchronized void setResume(Object obj) {
		// Walks from the end so that remove(i) never shifts an entry not yet visited. Because of
		// the index-0 inserts, this resumes the oldest first: suspending A then B gives [B, A],
		// and i=1 resumes A.
		for (int i = _aSuspendThread.size() - 1; i >= 0; i--) {
			DownThread temp = _aSuspendThread.get(i);
			if (temp._obj.equals(obj)) {
				// A fresh copy is needed because the old worker still has _needReturnTh set and
				// would quit at once.
				DownThread th = getNewDTH(temp);
				_aLoading.add(temp._filename);
				_aThread.add(th);
				pool.execute(th);
				_aSuspendThread.remove(i);
			}
		}
	}
	
	/**
	 * Copies data, filename, listener and a copy of the userType list. _thType 1 gives a
	 * DownThread, 2 a DownThread2, and any other value returns null.
	 */
	public DownThread getNewDTH(DownThread dth) {
		DownThread th = null;
		if (dth._thType == 1) {
			th = new DownThread();
		}else if (dth._thType == 2) {
			th = new DownThread2();
		}
		if (th != null) {
			th._data = dth._data;
			th._filename = dth._filename; 
			th._obj = dth._obj;
			// The list is copied so that the old worker's clear() at the end of run() can't empty
			// the new worker's types.
			th._userType = new ArrayList<Integer>(dth._userType);
		}
		return th;
	}
	
	/**
	 * Returns the first worker with this filename. Its callers are the synchronized append
	 * methods, which hold the lock.
	 */
	public DownThread getThreadByName(String name) {
		DownThread temp = null;
		for (int i = 0; i < _aThread.size(); i++) {
			temp = _aThread.get(i);
			if (temp.getFileName().equals(name)) {
				return temp;
			}
		}
		return null;
	}
	
	public synchronized Boolean isDowningSpeFile(String name) {
		System.out.println("now name:" + name + " _aLoading.contains:" + _aLoading + "b:" + _aLoading.contains(name));
		return _aLoading.contains(name);
	}
	
	/**
	 * Called by a worker as it exits; it frees the filename so that a later append starts a new
	 * download.
	 */
	public synchronized void clearDatas(String name,DownThread obj) {
		_aLoading.remove(name);
		_aThread.remove(obj);
	}
	
	/**
	 * Lets queued and running downloads finish, but the pool accepts no new ones after this.
	 */
	public void dealloc() {
		pool.shutdown();
	}
	
	/**
	 * 线程类
	 */
	public class DownThread extends Thread {
		/**
		 * Caller payload handed back unchanged in onLoadSuccess; DownThread2 replaces it with a
		 * filled czImgLoaderData.
		 */
		public Object _data;
		public czImgLoader _obj;
		public String _filename;
		/**
		 * Set from Content-Length, which is -1 when the server does not send it.
		 */
		public int curDownTotalSize;
		/**
		 * Running byte count, set equal to the total once the copy completes.
		 */
		public int curDownFileSize;
		public int count = 0;
		
	
		/**
		 * One entry per request merged into this worker, in arrival order; the list is passed to
		 * onLoadSuccess and cleared at the end of run().
		 */
		public ArrayList<Integer> _userType;
		/**
		 * Set by setStop or setSuspend and checked only at the checkpoints in run().
		 */
		public boolean _needReturnTh;
		/**
		 * Set at the end of the full run path; setSuspend ignores workers that have it.
		 */
		public boolean _isfin;
		
		/**
		 * 1 for DownThread, 2 for DownThread2; getNewDTH uses it to choose which class to rebuild.
		 */
		public int _thType;
		
		public DownThread() {
			_userType = new ArrayList<Integer>();
			_needReturnTh = false;
			_isfin = false;
			_thType = 1;
		}

		public void setPro(String filename, czImgLoader obj){
			this._obj = obj;
			this._filename = filename;
			// A request without a type is recorded as type 0.
			_userType.add(0);
			this._data = null;
		}
		
		public void setPro(String filename, czImgLoader obj, int userType) {
			this._obj = obj;
			this._filename = filename;
			_userType.add(userType);
			this._data = null;
		}
		
		public void setPro(String filename, czImgLoader obj, int userType, Object data) {
			this._obj = obj;
			this._filename = filename;
			_userType.add(userType);
			this._data = data;
		}
		
		public void addType(int type) {
			_userType.add(type);
		}
		
		public void setListener(czImgLoader obj) {
			this._obj = obj;
		}
		
		public String getFileName() {
			return this._filename;
		}
		
		public Object getData() {
			return this._data;
		}
		
		public void setData(Object data) {
			this._data = data;
		}
		
		/**
		 * Invoked on a pool thread through execute; this Thread object is never started itself.
		 */
		@Override
		public void run() {
			if (_obj == null || _filename == null) {
				Log.w("PImageLoader", "param is null");
				return;
			}
			
			
			String savePathString = saveDir + _filename;	//保存路径
			
	
			File file = new File(savePathString); 
			file.setReadable(true, true);
			
			// First checkpoint: a stopped worker unregisters itself and never touches the network.
			if (_needReturnTh) {	//看看是否需要返回此线程 没有必要执行了
				_curInstance.clearDatas(_filename, this);
				return;
			}
			// if file doesn't exists, then create it 
			if (!file.exists() ) { 
				// A failure here is only printed; if the file still can't be opened below,
				// FileOutputStream throws and the result is reported as NOFILE.
				try {
					file.createNewFile();
					file.setReadable(true, true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			try {
				// Last checkpoint before connecting; after this, the download can no longer be
				// cancelled.
				if (_needReturnTh) {	//看看是否需要返回此线程 没有必要执行了
					_curInstance.clearDatas(_filename, this);
					return;
				}
				URL url = new URL(serverRoot + _filename);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// A read stall longer than 30 s throws SocketTimeoutException, an IOException,
				// which is reported as IOERROR.
				conn.setReadTimeout(30000);
				conn.setDoInput(true);
				conn.connect();

				// Any status other than 200, redirects included, is reported as NOLINK.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					// Truncates any earlier content of the file before writing.
					FileOutputStream fos = new FileOutputStream(file);

					// Copy buffer of 51200 bytes.
					byte[] bt = new byte[1024*50];
					
					curDownTotalSize = conn.getContentLength();
					curDownFileSize = 0;
					// Uses 1000-byte KB: 204800 bytes prints as 204KB.
					System.out.println("fileLenth is:" +  (int)(curDownTotalSize / 1000.0) + "KB");
					int i;
					long lastTime;
					lastTime = System.currentTimeMillis();
					while ((i = is.read(bt)) > 0) {
						fos.write(bt, 0, i);
						curDownFileSize += i;
					}
					long nowtime = System.currentTimeMillis();
					 // Example: 500000 bytes in 2000 ms gives t=2.0 and size=500.0, so 250 KB/S is
					 // printed.
					 double t = (nowtime - lastTime)/1000.0;
					 double size = curDownFileSize/1000.0;
					 System.out.println("now down speed is:" + (int)(size/t) + "KB/S" + " pass time:" + t + "s");
					fos.flush();
					fos.close();
					is.close();
					
					curDownFileSize = curDownTotalSize;
					// Every merged requester's type arrives in one callback to the current
					// listener.
					_obj.onLoadSuccess(_data, _filename,_userType);
				} else {
					_obj.onLoadFail(_filename, PIMGELOADER_DOWN_FAIL_NOLINK);
				}

			} catch (FileNotFoundException e) {		
				// From the local file failing to open for writing.
				_obj.onLoadFail(_filename, PIMGELOADER_DOWN_FAIL_NOFILE);
			} catch (IOException e) {	
				_obj.onLoadFail(_filename, PIMGELOADER_DOWN_FAIL_IOERROR);
			}
			
			// Clears the types, then unregisters, then marks the worker finished.
			_userType.clear();
			_curInstance.clearDatas(_filename, this);
			_isfin = true;
		}
		
		
	}
	
	/**
	 * Variant for czImgLoaderData requests: it can serve a cached file and attaches a decoded
	 * bitmap and layout params to the data.
	 */
	public class DownThread2 extends DownThread {
		public DownThread2() {
			super();
			this._thType = 2;
		}
		
		@Override
		public void run() {
			// _data must be null or a czImgLoaderData. With null, a blank one is made that holds
			// only the filename.
			czImgLoader.czImgLoaderData data = (czImgLoader.czImgLoaderData)_data;
			if (data == null) {
				data = new czImgLoader.czImgLoaderData();
				data.filename = _filename;
			}
			
			// The local path uses data.filename, while the URL below uses _filename; the two
			// differ when the caller's data names another file.
			String savePathString = saveDir + data.filename;	//保存路径
			
	
			File file = new File(savePathString); 
			
			
			// The cached file is used only when this value is at least data.resVer.
			int v = tools.dm_rfileasint(data.filename, data.ctx);
			if (_needReturnTh) {	//看看是否需要返回此线程 没有必要执行了
				_curInstance.clearDatas(_filename, this);
				return;
			}
			//判断文件是否存在
			if (file.exists() && v >= data.resVer)
			{
				// Cache branch: decodes the saved file without any network access.
				Bitmap bmp = tools.streamLoadBmp(savePathString);
				//判定文件是否存在 存在即更新 
				if (bmp != null && data.layer != null) {
					// Scales from a 1280x720 design. A 200x100 bitmap on a 1920x1080 screen
					// becomes 300x150.
					int width =  (bmp.getWidth() * tools.mScreenWidth / 1280);			//新的宽度
					int height =  (bmp.getHeight() * tools.mScreenHeight / 720);			//新的高度
					
					// aX and aY are anchor fractions: with x=640 and aX=0.5 on that screen, xx =
					// 960 - 150 = 810.
					int xx = (int)(data.x * tools.mScreenWidth / 1280 - width * data.aX);
					int yy = (int)(data.y * tools.mScreenHeight / 720 - height * data.aY);
					AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, xx, yy);
					data.layoutparams = lp;
					
					data.bmp = bmp;
					this._data = data;
					_obj.onLoadSuccess(_data, _filename, _userType);
					_userType.clear();
					_curInstance.clearDatas(_filename, this);
					return;
				}else if(bmp != null){
					// A valid file with no layer to place it on: reported without layout params, then cleared.
					data.bmp = bmp;
					this._data = data;
					_obj.onLoadSuccess(_data, _filename, _userType);
					_userType.clear();
					_curInstance.clearDatas(_filename, this);
					return;
				}else {
					//文件损坏 擦除文件内容
					tools.dm_wfile(data.filename, "0", data.ctx);
					// Execution falls through to the download below.
					System.out.println(data.filename + "is none");
				}
				
			}
			
			// Checkpoint after the cache check, before any file or network work.
			if (_needReturnTh) {	//看看是否需要返回此线程 没有必要执行了
				_curInstance.clearDatas(_filename, this);
				return;
			}
			if (_obj == null || _filename == null) {
				Log.w("PImageLoader", "param is null");
				return;
			}
			
			file.setReadable(true, true);
			
			// if file doesn't exists, then create it 
			if (!file.exists() ) { 
				try {
					file.createNewFile();
					file.setReadable(true, true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			try {
				if (_needReturnTh) {	//看看是否需要返回此线程 没有必要执行了
					_curInstance.clearDatas(_filename, this);
					return;
				}
				// The download URL is built from _filename, not from data.filename.
				URL url = new URL(serverRoot + _filename);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(30000);
				conn.setDoInput(true);
				conn.connect();

				// Non-200 responses are reported as NOLINK, as in DownThread.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);

					// Copy buffer of 51200 bytes, the same as DownThread.
					byte[] bt = new byte[1024*50];
					
					curDownTotalSize = conn.getContentLength();
					curDownFileSize = 0;
					System.out.println("fileLenth is:" +  (int)(curDownTotalSize / 1000.0) + "KB");
					int i;
					long lastTime;
					lastTime = System.currentTimeMillis();
					while ((i = is.read(bt)) > 0) {
						fos.write(bt, 0, i);
						curDownFileSize += i;
					}
					 double t = (System.currentTimeMillis() - lastTime)/1000.0;
					 double size = curDownFileSize/1000.0;
					 System.out.println("now down speed is:" + (int)(size/t) + "KB/S" + " pass time:" + t + "s");
					 Bitmap bmpIs = BitmapFactory.decodeStream(is);
					fos.flush();
					fos.close();
					is.close();
					
					curDownFileSize = curDownTotalSize;
					
					// bmp is set only in the second branch below, so whenever that branch is not
					// taken, data.bmp ends up null.
					Bitmap bmp = null;
					// Layout params use the same 1280x720 scaling and anchor maths as the cache
					// branch.
					if (bmpIs != null && data.layer != null) {
						int width = (bmpIs.getWidth() * tools.mScreenWidth / 1280);					//新的宽度
						int height =  (bmpIs.getHeight() * tools.mScreenHeight / 720);			//新的高度
						
						
						int xx = (int)(data.x * tools.mScreenWidth / 1280 - width * data.aX);
						int yy = (int)(data.y * tools.mScreenHeight / 720 - height * data.aY);
						AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, xx, yy);
						data.layoutparams = lp;
					}else if(bmpIs == null && data.layer != null){
						bmp = tools.streamLoadBmpWholePath(savePathString);
						//判定文件是否存在 存在即更新 
						if (bmp != null) {
							int width =  (bmp.getWidth() * tools.mScreenWidth / 1280);					//新的宽度
							int height =  (bmp.getHeight() * tools.mScreenHeight / 720);			//新的高度
							
							int xx = (int)(data.x * tools.mScreenWidth / 1280 - width * data.aX);
							int yy = (int)(data.y * tools.mScreenHeight / 720 - height * data.aY);
							AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, xx, yy);
							data.layoutparams = lp;
						}
						
					}
					data.bmp = bmp;
					this._data = data;
					// Success is reported even when data.bmp is null, so listeners must check it.
					_obj.onLoadSuccess(_data, _filename, _userType);
					
				} else {
					_obj.onLoadFail(_filename, PIMGELOADER_DOWN_FAIL_NOLINK);
				}

			} catch (FileNotFoundException e) {		
				_obj.onLoadFail(_filename, PIMGELOADER_DOWN_FAIL_NOFILE);
			} catch (IOException e) {	
				_obj.onLoadFail(_filename, PIMGELOADER_DOWN_FAIL_IOERROR);
			}

			// The same three-step cleanup as DownThread, reached after success or a reported
			// failure.
			_userType.clear();
			_curInstance.clearDatas(_filename, this);
			_isfin = true;
		}
		
		
	}

	
}
