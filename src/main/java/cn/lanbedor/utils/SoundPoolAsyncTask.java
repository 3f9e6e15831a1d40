/*
 * Creates a SoundPool for up to four streams on the music stream, starts loading the button sound
 * in the background, then publishes the pool and the sound id in Configure.
 */
package cn.lanbedor.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;

import cn.lanbedor.ih.R;

/** Loads the button sound off the main thread into Configure.btnPlayer / btnvo. */
public class SoundPoolAsyncTask extends AsyncTask<Void, Void, Void> {
	private final Context context;

	public SoundPoolAsyncTask(Context context) {
		// Keeps the application context, so the task does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		Configure.btnvo = pool.load(context, R.raw.button1, 1);
		Configure.btnPlayer = pool;
		return null;
	}
}
