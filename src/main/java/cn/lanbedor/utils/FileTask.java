/*
 * Runs a blocking GET on a new thread, decodes the body as UTF-8 and posts the result to the main
 * looper, where deliver picks one of the two listener methods. Subclasses such as MyTask override
 * deliver to treat empty text differently. The listener field is read only when the result arrives
 * on the main thread, and deliver calls it directly, so it has to be set by then.
 */
package cn.lanbedor.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a text file on a worker thread. The listener gets the text (never null or empty) or the
 * failure on the main thread, as the callers update their views from it.
 */
public class FileTask {
	private static final String TAG = "FileTask";
	private final String url;
	private OnDataFinishedListener listener;

	public FileTask(String url) {
		this.url = url;
	}

	public void setOnDataFinishedListener(OnDataFinishedListener listener) {
		this.listener = listener;
	}

	public void execute() {
		new Thread(new Runnable() {
			public void run() {
				String text = null;
				try {
					// A non-200 answer throws inside get, so it reaches the same catch as a
					// network error and leaves text null.
					text = new String(get(url), "UTF-8");
				} catch (IOException e) {
					Log.w(TAG, url + ": " + e);
				}
				final String result = text;
				// The Handler is built on the main looper, so creating it on this worker thread is
				// allowed.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						deliver(listener, result);
					}
				});
			}
		}).start();
	}

	/** Hands the text (null after a failure) to the listener: an empty file counts as failed. */
	void deliver(OnDataFinishedListener l, String text) {
		if (text == null || text.length() == 0) {
			l.onDataFailed();
		} else {
			l.onDataSuccessfully(text);
		}
	}

	/** Blocking GET: the body of a 200 answer; any other answer or a network error throws. */
	static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take 10 s and each read 20 s before a SocketTimeoutException, which is an
		// IOException and is caught by the callers.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// The loop ends when read returns -1 at the end of the stream; with a non-empty buffer
			// read never returns 0.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// disconnect runs after success and after failure alike.
			conn.disconnect();
		}
	}
}
