/*
 * Keeps one user's nickname and session in the user content provider, mirrors them into key-value
 * storage through tools.dm_writeString, and loads them back into Configure's static fields.
 * insertData always clears first through deleteData. selectionData reads the stored strings only
 * when the provider query returns no cursor.
 */
package ContentProvider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.lanbedor.utils.Configure;
import cn.lanbedor.utils.tools;

public class ProviderUtils {

	/**
	 * 插入数据 name 用户昵称, session 用户身份验证标识；
	 * 
	 * @param context
	 * @param name
	 * @param session
	 */
	public static void insertData(Context context, String name, String session) {
		// Clearing the provider rows and stored copies first means each insert starts from an
		// empty table.
		deleteData(context);

		ContentValues values = null;
		ContentResolver mContentResolver = context.getContentResolver();
		try {
			values = new ContentValues();
			values.put(Constant.COLUMN_NAME, name);
			values.put(Constant.COLUMN_SESSION, session);
			mContentResolver.insert(Constant.CONTENT_URI, values);
		} catch (Exception e) {

		}
		
		// The stored copies come from the current Configure fields under the account and txDatas
		// groups, which are the same keys selectionData reads in its fallback.
		tools.dm_writeString("account", "USER_SESSION", Configure.session, context);
		tools.dm_writeString("txDatas", "USER_NICKNAME", Configure.nickname, context);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param context
	 */
	public static void selectionData(Context context) {
		ContentResolver mContentResolver = context.getContentResolver();
		Cursor cursor = mContentResolver.query(Constant.CONTENT_URI, new String[] {
				Constant.COLUMN_SESSION, Constant.COLUMN_NAME }, null, null,
				null);
		if (cursor == null) {
			Configure.session = tools.dm_readString(
					"account", "USER_SESSION",
					context);
			Configure.nickname = tools.dm_readString(
					"txDatas", "USER_NICKNAME",
					context);
			// An empty stored session becomes null, the same not-logged-in value the cursor branch
			// leaves when the table has no rows.
			if (Configure.session.equals("")) {
				Configure.session = null;
			}

		} else {
			// Both fields are reset before the loop, so an empty table leaves them null, and with
			// several rows the last row wins.
			Configure.nickname = null;
			Configure.session = null;
			while (cursor.moveToNext()) {
				Configure.nickname = cursor.getString(cursor
						.getColumnIndex(Constant.COLUMN_NAME));
				Configure.session = cursor.getString(cursor
						.getColumnIndex(Constant.COLUMN_SESSION));
			}
			cursor.close();
		}
	}

	/**
	 * 清空用户信息
	 * 
	 * @param context
	 */
	public static void deleteData(Context context) {
		ContentResolver mContentResolver = context.getContentResolver();
		try {
			mContentResolver.delete(Constant.CONTENT_URI, Constant.TABLE_NAME,
					null);
		} catch (Exception e) {

		}
		// Also blanks the stored copies that selectionData falls back to.
		tools.dm_writeString("account", "USER_SESSION", null, context);
		tools.dm_writeString("txDatas", "USER_NICKNAME", null, context);
	}
}
