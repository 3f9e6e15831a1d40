/*
 * Wraps one writable SQLite connection, opened through DBHelper, behind a process-wide instance,
 * and maps bean lists to table rows and back. Each add method swaps a whole table's contents for
 * server-shaped lists inside one transaction. updateBuyInfo instead merges purchase rows by course
 * id. The query methods rebuild beans from cursors column by column and return a fresh bean, list
 * or zero when nothing matches. init must run with a Context before getInstance, because
 * getInstance passes no context for creating the instance.
 */
package cn.lanbedor.ibst.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Free;
import cn.lanbedor.ibst.Bean.Sold;
import cn.lanbedor.ibst.Bean.SoldList;
import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.Bean.SubjectList;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private SQLiteDatabase db;
    private DBHelper helper;
    //双重检查加锁 懒汉模式
    private static volatile DBManager singleton = null;
    /**
     * Holding the application context keeps the helper from pinning a shorter-lived context.
     * getWritableDatabase opens the file here, running DBHelper.onCreate on first use, so
     * construction does disk work.
     */
    public DBManager(Context context){
        helper = new DBHelper(context.getApplicationContext());
        db = helper.getWritableDatabase();
    }
    public static DBManager getInstance(){
        return init(null);
    }
    /**
     * The unsynchronized read skips the lock once the instance exists. The second check inside the
     * lock stops two threads that both saw null from each building an instance. Once the instance
     * exists, later calls ignore their context argument.
     */
    public static DBManager init(Context context){
        if (singleton ==null){
            synchronized (DBManager.class){
                if (singleton == null){
                    singleton = new DBManager(context.getApplicationContext());
                }
            }
        }
        return singleton;
    }
    public void addSubjects(List<SubjectList>data){
        // The delete runs after beginTransaction. If any insert throws, setTransactionSuccessful
        // is skipped and endTransaction rolls everything back, so the old rows survive, including
        // the deleted ones. The exception is only printed, not rethrown.
        db.beginTransaction();
        db.execSQL("delete from "+DBHelper.TABLE_CLS);
        try {
            for (SubjectList subjectList:data) {
                List<Subject> subjects = subjectList.getCharacters();
                for (Subject subject:subjects) {
                    // Each subject takes the type_id of the list that contains it and stores the
                    // recommend flag as 1 or 0. The only unique key here is the autoincrement id,
                    // which is not supplied, so REPLACE inserts a new row each time.
                    db.execSQL("REPLACE INTO "+DBHelper.TABLE_CLS+" ("+ DBHelper.COLUMN_NAME+","+ DBHelper.COLUMN_LID+","+ DBHelper.COLUMN_INTRODUCE+
                    ","+ DBHelper.COLUMN_INTRODUCE_PIC+","+ DBHelper.COLUMN_PIC_URL+","+ DBHelper.COLUMN_PIC_RECOMMEND+","+ DBHelper.COLUMN_SINGLEURL
                    +","+ DBHelper.COLUMN_AGE+","+ DBHelper.COLUMN_TOTAL+","+ DBHelper.COLUMN_OPEN+","+ DBHelper.COLUMN_RECOMEND+","+
                            DBHelper.COLUMN_TYPE_ID+")\n" + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{subject.getName(), subject.getLid(),
                            subject.getIntroduce(), subject.getIntroduce_pic(), subject.getPic_url(), subject.getPic_recommend(), subject.getSingle_url()
                            , subject.getAge(), subject.getTotal(), subject.getOpen(), subject.isRecommend() ? 1:0,subjectList.getTypeId()});
                }
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }
    /**
     * Uses the same delete-then-insert scheme in one transaction as addSubjects. Two entries in
     * the new data with the same lid and type id collide on sale_index, and the later one replaces
     * the earlier.
     */
    public void addSold(List<SoldList>data){
        db.beginTransaction();
        db.execSQL("delete from "+DBHelper.TABLE_SALE);
        try {
            for (SoldList soldList:data){
                List<Sold> subjects = soldList.getCharacters();
                for (Sold subject:subjects){
                    db.execSQL("REPLACE INTO "+DBHelper.TABLE_SALE+"("+DBHelper.COLUMN_NAME+", "+DBHelper.COLUMN_LID+", "+
                    DBHelper.COLUMN_INTRODUCE+", "+DBHelper.COLUMN_PIC_URL+", "+DBHelper.COLUMN_EXTRA+", "+DBHelper.COLUMN_TYPE_ID+")"+
                    " VALUES(?,?,?,?,?,?)",new Object[]{subject.getName(),subject.getLid(),subject.getIntroduce(),subject.getPic_url(),
                    subject.getExtra(),soldList.getTypeId()});
                }
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }
    /**
     * Sale rows are unique per lid and type id, so one lid may match several rows. The loop
     * overwrites the same bean each time, so the last row returned wins. With no match the bean
     * keeps its default values, and type_id is never copied into it.
     */
    public Sold querySoldByLid(int lid){
        Cursor cursor;
        Sold sold = new Sold();
        cursor=db.rawQuery("SELECT * FROM "+DBHelper.TABLE_SALE+" WHERE "+DBHelper.COLUMN_LID+" = "+lid,null);
        if (cursor != null){
            while(cursor.moveToNext()){
                sold.setName(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NAME)));
                sold.setIntroduce(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_INTRODUCE)));
                sold.setLid(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_LID)));
                sold.setPic_url(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_PIC_URL)));
                sold.setExtra(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EXTRA)));
            }
            cursor.close();
        }
        return sold;
    }
    /**
     * Rows collide on the (lid, cid) unique index, so a pair repeated in the input keeps only its
     * last entry. A failure rolls back the delete as well.
     */
    public void addFree(List<Free>data){
        db.beginTransaction();
        db.execSQL("delete from "+DBHelper.TABLE_FREE);
        try {
            for (Free free : data){
                db.execSQL("REPLACE INTO "+DBHelper.TABLE_FREE+"("+DBHelper.COLUMN_LID+", "+DBHelper.COLUMN_CID+", "+
                DBHelper.COLUMN_PIC_URL+", "+DBHelper.COLUMN_TYPE_ID+") VALUES(?,?,?,?)",
                        new Object[]{free.getLid(),free.getCid(),free.getUrl(),free.getTypeId()});
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }
    /**
     * Removes every class row with that lid, which may be more than one since lid is not unique in
     * that table.
     */
    public void deleteSubject(Subject subject){
        db.delete(DBHelper.TABLE_CLS,"lid == ?",new String[]{String.valueOf(subject.getLid())});
    }
    /**
     * Fields from each matching row are copied into one bean, so the last matching row wins. With
     * no match, a bean with default values comes back, and type_id is not read.
     */
    public Subject querySubjectByLid(int lid) {
        Cursor cursor;
        Subject subject = new Subject();
        cursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_CLS + " WHERE "+DBHelper.COLUMN_LID+" = "+lid,null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                subject.setName(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NAME)));
                subject.setAge(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_AGE)));
                subject.setIntroduce(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_INTRODUCE)));
                subject.setLid(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_LID)));
                subject.setOpen(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_OPEN)));
                subject.setPic_url(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_PIC_URL)));
                subject.setTotal(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_TOTAL)));
                subject.setSingle_url(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_SINGLEURL)));
                subject.setIntroduce_pic(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_INTRODUCE_PIC)));
                subject.setRecommend(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_RECOMEND)) == 1);
                subject.setPic_recommend(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_PIC_RECOMMEND)));
            }
            cursor.close();
        }
        return subject;
    }

    public List<Subject> querySubjectByType(int mtype) {
        Cursor cursor;
        List<Subject> subjects = new ArrayList<>();
        // recommend holds 1 or 0, so sorting it in descending order puts recommended subjects
        // first. Rows with equal flags come back in no set order.
        cursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_CLS + " WHERE "+DBHelper.COLUMN_TYPE_ID+" = "+mtype+" ORDER BY "+DBHelper.COLUMN_RECOMEND+" DESC",null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Subject subject = new Subject();
                subject.setName(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NAME)));
                subject.setAge(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_AGE)));
                subject.setIntroduce(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_INTRODUCE)));
                subject.setLid(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_LID)));
                subject.setOpen(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_OPEN)));
                subject.setPic_url(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_PIC_URL)));
                subject.setTotal(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_TOTAL)));
                subject.setSingle_url(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_SINGLEURL)));
                subject.setIntroduce_pic(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_INTRODUCE_PIC)));
                subject.setRecommend(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_RECOMEND)) == 1);
                subject.setPic_recommend(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_PIC_RECOMMEND)));
                subjects.add(subject);
            }
            cursor.close();
        }
        return subjects;
    }
    public List<Free> queryFreeByType(int type){
        Cursor cursor;
        List<Free> freeList = new ArrayList<>();
        cursor = db.rawQuery("SELECT * FROM "+DBHelper.TABLE_FREE+" WHERE "+DBHelper.COLUMN_TYPE_ID+" = "+type,null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Free free = new Free();
                free.setCid(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_CID)));
                free.setLid(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_LID)));
                free.setTypeId(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_TYPE_ID)));
                free.setUrl(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_PIC_URL)));
                freeList.add(free);
            }
            cursor.close();
        }
        return freeList;
    }
    /**
     * Unlike addSold, this runs outside a transaction and deletes only the rows of one type,
     * leaving other types' sales in place.
     */
    public void deleteSaleByType(int type){
        db.execSQL("DELETE FROM "+ DBHelper.TABLE_SALE+" WHERE "+DBHelper.COLUMN_TYPE_ID+" = "+type);
    }
    /**
     * No delete runs first. The UNIQUE lid on the contract table makes REPLACE overwrite a
     * course's existing row or insert a new one, so rows for courses absent from data stay. A
     * failing row rolls back the whole batch.
     */
    public void updateBuyInfo(List<BuyInfo> data){
        db.beginTransaction();
        try {
            for (BuyInfo buy : data){
                db.execSQL("REPLACE INTO "+DBHelper.TABLE_CONTRACT+"("+
                        DBHelper.COLUMN_LID+","+
                        DBHelper.COLUMN_BUY+","+
                        DBHelper.COLUMN_PRICE+","+
                        DBHelper.COLUMN_VIPTILL+") VALUES(?,?,?,?)",new Object[]{
                        buy.getLid(),buy.getBuy(),buy.getPrice(),buy.getViptill()});
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }
    public ArrayList<BuyInfo> queryBuyInfo(){
        Cursor cursor;
        ArrayList<BuyInfo> arrayList = new ArrayList<>();
        cursor = db.rawQuery("SELECT * FROM "+DBHelper.TABLE_CONTRACT,null);
        if (cursor != null){
            while (cursor.moveToNext()){
                BuyInfo buyinfo =new BuyInfo();
                buyinfo.setPrice(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_PRICE)));
                buyinfo.setBuy(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_BUY)));
                buyinfo.setLid(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_LID)));
                // viptill is read as a long, so stored values beyond int range come back intact.
                buyinfo.setViptill(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_VIPTILL)));
                arrayList.add(buyinfo);
            }
            cursor.close();
        }
        return arrayList;
    }
    /**
     * lid is unique in the contract table, so at most one row matches. With none, the bean is
     * returned with its default values.
     */
    public BuyInfo queryBuyInfo(int lid){
        Cursor cursor;
        BuyInfo buyinfo = new BuyInfo();
        cursor = db.rawQuery("SELECT * FROM "+DBHelper.TABLE_CONTRACT+" WHERE "+DBHelper.COLUMN_LID+" = "+lid,null);
        if (cursor != null){
            while(cursor.moveToNext()){
                buyinfo.setPrice(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_PRICE)));
                buyinfo.setBuy(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_BUY)));
                buyinfo.setLid(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_LID)));
                buyinfo.setViptill(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_VIPTILL)));
            }
            cursor.close();
        }
        return buyinfo;
    }
    /**
     * Returns 0 when no class row has this lid, and the type of the last row returned when several
     * do.
     */
    public int queryTypeByLid(int lid){
        Cursor cursor;
        int type = 0;
        cursor = db.rawQuery("SELECT "+DBHelper.COLUMN_TYPE_ID+" FROM "+DBHelper.TABLE_CLS+" WHERE "+DBHelper.COLUMN_LID+" = "+lid,null);
        if (cursor != null){
            while(cursor.moveToNext()){
                type = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_TYPE_ID));
            }
            cursor.close();
        }
        return type;
    }

    /**
     * The inner join keeps only courses that have both a class row and a purchase row, and the
     * outer filter keeps those with buy = 1. Only class columns are read back into each Subject.
     */
    public List<Subject> queryBought(){
        Cursor cursor ;
        List<Subject> result = new ArrayList<>();
        String aa= "SELECT * FROM (SELECT * FROM " + DBHelper.TABLE_CLS + " INNER JOIN " + " "
                +DBHelper.TABLE_CONTRACT+" on "+DBHelper.TABLE_CLS+"."+DBHelper.COLUMN_LID+" = "+DBHelper.TABLE_CONTRACT
                +"."+DBHelper.COLUMN_LID+") as t1 WHERE t1."+DBHelper.COLUMN_BUY+" = 1";
        cursor = db.rawQuery(aa,null);
        if (cursor != null){
            while(cursor.moveToNext()){
                Subject subject = new Subject();
                subject.setName(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NAME)));
                subject.setAge(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_AGE)));
                subject.setIntroduce(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_INTRODUCE)));
                subject.setLid(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_LID)));
                subject.setOpen(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_OPEN)));
                subject.setPic_url(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_PIC_URL)));
                subject.setTotal(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_TOTAL)));
                subject.setSingle_url(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_SINGLEURL)));
                subject.setIntroduce_pic(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_INTRODUCE_PIC)));
                subject.setRecommend(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_RECOMEND)) == 1);
                subject.setPic_recommend(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_PIC_RECOMMEND)));
                result.add(subject);
            }
            cursor.close();
        }
        return result;
    }
    /**
     * Resets each bought course to buy = 0 and viptill = 0, one update per lid. Prices and the
     * rows themselves stay, and afterwards queryBought returns an empty list.
     */
    public void clearBuyInfo(){
        Cursor c;
        c = db.rawQuery("SELECT * FROM "+DBHelper.TABLE_CONTRACT+" WHERE "+DBHelper.COLUMN_BUY+" = 1",null);
        if (c != null){
            while (c.moveToNext()){
                int lid = c.getInt(c.getColumnIndex(DBHelper.COLUMN_LID));
                ContentValues values = new ContentValues();
                values.put(DBHelper.COLUMN_BUY,0);
                values.put(DBHelper.COLUMN_VIPTILL,0);
                db.update(DBHelper.TABLE_CONTRACT,values,DBHelper.COLUMN_LID+"=?",new String[]{""+lid});
            }
            c.close();
        }
    }
}
