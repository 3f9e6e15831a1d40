/*
 * Gathers the directory the downloads go to, fixed keys for the cached config files, and a
 * blocking HTTP helper. getSaveDir creates the directory on demand. post sends a GET, whatever its
 * name says, and returns null on any failure.
 */
package cn.lanbedor.utils;

import android.content.Context;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** Where the downloaded files live, the keys of the cached config files, and a plain GET. */
public class FilePath {
	/** The directory PImageLoader and CzDownLoadList write to. */
	public static String saveDirFile = PImageLoader.saveDir;

	/** Keys in "fileDatas" (tools.dm_wpost/dm_rpost) of the files the start-up downloads. */
	public static final String activelist = "activelist";
	public static final String alllids = "alllids2.5.ini";
	public static final String catwithltype = "catwithltype.ini";
	public static final String prebuy = "prebuy2.5.ini";
	public static final String vip_main = "vip_main2.5.ini";
	public static final String catltype = "catltype";
	public static final String BuyActivitynew = "BuyActivitynew";
	public static final String CatActivityFree = "CatAcitivityFree_";

	/** Makes sure the save directory exists and returns it. */
	public static String getSaveDir(Context context) {
		// The result of mkdirs is ignored; for a directory that already exists it returns false
		// and nothing changes.
		new File(saveDirFile).mkdirs();
		return saveDirFile;
	}

	/** GET of the whole URL; the body on HTTP 200, otherwise null. */
	public static String post(String url) {
		String returnStr = null;
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			// Blocks the calling thread until the answer arrives, so on Android it has to run off
			// the main thread.
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				returnStr = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception ex) {
			// Any failure, whether a network error or a bad URL, leaves returnStr null.
			System.out.println("error occurs");
		}
		return returnStr;
	}
}
