/*
 * Holds mutable static fields read and written across screens: the login result, device ids, the
 * channel code, the config server base, the app version and the loaded button sound. Each value
 * stays as the last writer left it, for the life of the process.
 */
package cn.lanbedor.utils;

import android.media.SoundPool;

/**
 * Process-wide settings and the signed-in user of the later screens (cn.lanbedor.activity).
 */
public class Configure {
	// user: session of the vendor API (null = not logged in) and the WeChat login behind it
	public static String session;
	public static String nickname;
	public static String openid;
	public static String access_token;
	public static String refresh_token;
	public static String boundPhone;
	public static String convertCode;
	// device
	public static String myuuid;
	public static String ijuuid;
	// channel code (see Platconst), the build flavor's until Platconst.initConfige or another build sets one
	public static String platform = Platconst.platform_huangwang;
	// config server, ends with "/"
	public static String serAdres = "http://www.server.example/";
	/**
	 * Taken from the build's version name when the class is loaded.
	 */
	public static String ver = cn.lanbedor.ibst.BuildConfig.VERSION_NAME;
	// campaign flag from the flash ini
	public static int isActive;
	// button sound, loaded by SoundPoolAsyncTask
	public static SoundPool btnPlayer;
	/**
	 * The sound id from SoundPool.load, valid only with btnPlayer; it stays 0 until the loading
	 * task has run.
	 */
	public static int btnvo;
}
