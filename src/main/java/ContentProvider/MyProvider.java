/*
 * Keeps user rows in an SQLite database, user.db, whose single table has an autoincrement id, a
 * name and a session. The helper is created in onCreate; query, insert and delete each ask it for
 * the database, so the file is opened and the table created on first use. Those three accept only
 * the table's URI, and update always throws, so a row is changed by deleting it and inserting a
 * new one.
 */
package ContentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The user provider (authority cn.lanbedor.myprovider, table user): name and session of the
 * signed-in user, so that a login survives a restart (ProviderUtils).
 */
public class MyProvider extends ContentProvider {
	/**
	 * Maps the table URI to ITEM and the table URI followed by a number to ITEM_ID.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(Constant.AUTHORITY, Constant.TABLE_NAME, Constant.ITEM);
		MATCHER.addURI(Constant.AUTHORITY, Constant.TABLE_NAME + "/#", Constant.ITEM_ID);
	}
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// Version 1: onCreate creates the table when the file is first opened, and onUpgrade does
		// nothing.
		helper = new SQLiteOpenHelper(getContext(), "user.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + Constant.TABLE_NAME + " (" + Constant.COLUMN_ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + Constant.COLUMN_NAME + " TEXT, "
						+ Constant.COLUMN_SESSION + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** Rows are read and written through the table's uri (ProviderUtils). */
	private static void check(Uri uri) {
		// ITEM_ID URIs are rejected here too, so a single row is chosen through the selection,
		// never by an id in the URI.
		if (MATCHER.match(uri) != Constant.ITEM) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// An ITEM_ID URI gets the item type; the table URI and any other URI get the directory
		// type.
		return MATCHER.match(uri) == Constant.ITEM_ID ? Constant.CONTENT_ITEM_TYPE : Constant.CONTENT_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		check(uri);
		return helper.getReadableDatabase().query(Constant.TABLE_NAME, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		check(uri);
		// The new row's id is appended to the table URI: an insert that gives row 5 returns the
		// table URI followed by /5.
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(Constant.TABLE_NAME, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		check(uri);
		return helper.getWritableDatabase().delete(Constant.TABLE_NAME, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the user row is replaced, not updated");
	}
}
