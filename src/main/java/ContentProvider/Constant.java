/*
 * Constants shared by the user content provider code: the content URI and authority, the user
 * table and its column names, URI match codes, and the list and single-row MIME types.
 */
package ContentProvider;

import android.net.Uri;

public class Constant {
	public static final Uri CONTENT_URI = Uri
			.parse("content://cn.lanbedor.myprovider/user");
	public static final String AUTHORITY = "cn.lanbedor.myprovider";
	public static final String TABLE_NAME = "user";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SESSION = "session";
	public static final int ITEM = 1;
	public static final int ITEM_ID = 2;
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/user";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/user";
	
}
