/*
 * Fetches the bytes through FileTask.get on a new thread, decodes them and sets the bitmap on the
 * main thread. A failed download is only logged and leaves the image as it was.
 */
package cn.lanbedor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

/** Downloads an image (a QR code, a background) on a worker thread and shows it in the ImageView. */
public class MyBitmapTask {
	private final ImageView target;
	private final String url;

	public MyBitmapTask(ImageView target, String url) {
		this.target = target;
		this.url = url;
	}

	public void execute() {
		new Thread(new Runnable() {
			public void run() {
				try {
					byte[] data = FileTask.get(url);
					// decodeByteArray returns null for bytes that are not an image, and the null
					// bitmap then clears the ImageView.
					final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							target.setImageBitmap(bmp);
						}
					});
				} catch (IOException e) {
					Log.w("MyBitmapTask", url + ": " + e);
				}
			}
		}).start();
	}
}
