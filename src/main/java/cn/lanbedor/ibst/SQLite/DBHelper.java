/*
 * Defines the local SQLite schema for the course catalogue. One database file holds four tables,
 * and their table and column names are public constants, so DBManager builds every statement from
 * the same strings. The tables are created only when the file is first opened. The unique keys
 * declared here decide which rows the REPLACE statements in DBManager overwrite.
 */
package cn.lanbedor.ibst.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String COLUMN_LID = "lid";
    public static final String COLUMN_AGE = "age";
    public static final String COLUMN_CID = "cid";
    public static final String COLUMN_EXTRA = "extra";
    public static final String COLUMN_TYPE_ID = "type_id";
    public static final String COLUMN_OPEN = "open";
    public static final String COLUMN_NAME ="name";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_VIPTILL = "viptill";
    private static final String DATABASE_NAME = "class.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file, passing the
     * old and new numbers. onCreate runs only for a file that does not exist yet.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String TABLE_CLS="lanbedor_class";
    public static final String TABLE_FREE="lanbedor_free";
    public static final String TABLE_SALE = "lanbedor_sale";
    public static final String TABLE_CONTRACT = "lanbedor_contract";
    public static final String COLUMN_INTRODUCE = "introduce";
    public static final String COLUMN_INTRODUCE_PIC = "introduce_pic";
    public static final String COLUMN_PIC_URL = "pic_url";
    public static final String COLUMN_PIC_RECOMMEND = "pic_recommend";
    public static final String COLUMN_SINGLEURL = "single_url";
    public static final String COLUMN_TOTAL = "total";
    public static final String COLUMN_RECOMEND = "recommend";
    public static final String COLUMN_BUY = "buy";
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null,DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The class table has no unique constraint besides the autoincrement id, so several rows
        // may share a lid.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_CLS+"("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+COLUMN_NAME+" VARCHAR,"+COLUMN_LID +" INTEGER," +
                COLUMN_INTRODUCE +" VARCHAR,"+COLUMN_INTRODUCE_PIC+" VARCHAR,"+COLUMN_PIC_URL+" VARCHAR,"+
         COLUMN_PIC_RECOMMEND+" VARCHAR,"+COLUMN_SINGLEURL+" VARCHAR,"+COLUMN_AGE+" VARCHAR,"+COLUMN_TOTAL+" VARCHAR,"+COLUMN_OPEN+" VARCHAR,"+COLUMN_RECOMEND
        +" INTEGER,"+COLUMN_TYPE_ID +" INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_FREE+"("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+COLUMN_LID+" INTEGER,"+COLUMN_CID+" INTEGER,"+COLUMN_PIC_URL+" VARCHAR,"+COLUMN_TYPE_ID+" INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_SALE+"("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+COLUMN_LID+" INTEGER,"+COLUMN_NAME+
        " VARCHAR,"+COLUMN_INTRODUCE+" VARCHAR,"+COLUMN_PIC_URL+" VARCHAR,"+COLUMN_EXTRA+" VARCHAR,"+COLUMN_TYPE_ID+" INTEGER)");
        // The UNIQUE lid lets each course hold at most one purchase row, so a REPLACE with an
        // existing lid removes the old row and inserts the new one.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_CONTRACT+"("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+COLUMN_LID+" INTEGER UNIQUE,"+COLUMN_BUY+" INTEGER,"+
        COLUMN_PRICE+" INTEGER,"+COLUMN_VIPTILL+" INTEGER)");
        // These two unique indexes give the free and sale tables their replace keys: one free row
        // per (lid, cid) pair and one sale row per (lid, type_id) pair.
        db.execSQL("CREATE UNIQUE INDEX free_index ON "+TABLE_FREE+"(lid,cid)");
        db.execSQL("CREATE UNIQUE INDEX sale_index ON "+TABLE_SALE+"(lid,type_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The base implementation rejects a downgrade by throwing, so opening the file with a lower
     * version number fails.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }

}
