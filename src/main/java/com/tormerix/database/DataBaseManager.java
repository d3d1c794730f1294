/*
 * Wraps a single SQLiteDatabase that init opens and every data method uses. init builds a
 * DataBaseConfig from the context, reads the table definitions into params, passes both to
 * DataBaseHelper and opens a writable database, and only then sets the init flag. Each public data
 * method checks that flag first. If it is not set, the method logs and throws BwDatabaseException.
 * Most methods also check db.isOpen() and quietly return 0, null or nothing when the database is
 * closed. The query methods return cursors already moved to the first row, and the caller owns and
 * must close them.
 */
package com.tormerix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormerix.database.exception.BwDatabaseException;
import com.tormerix.log.LogUtil;

public class DataBaseManager {
    /**
     * Shared slot filled lazily by getInstance and cleared by closeDB, so a getInstance call after
     * closing yields a new manager that needs init again.
     */
    public static DataBaseManager instance = null;
    private SQLiteDatabase db;
    private DataBaseHelper mHelper;
    private DataBaseParams params  = null;


    private DataBaseConfig config = null;


    /**
     * Becomes true only at the end of init, after the writable database has opened, and closeDB
     * resets it to false; it is the gate every data method tests.
     */
    private boolean bInitDB = false;


    public static DataBaseManager getInstance() {
        if (instance == null) {
            instance = new DataBaseManager();
        }
        return instance;
    }


    /**
     * Depends on config being set, so it must run after the DataBaseConfig is built and before the
     * helper that receives params is created.
     */
    private void getXMLasserts() {
        params = config.readDatabaseTable();
    }


    public void init(Context context) {
        if (instance == null) {
            instance = new DataBaseManager();
        }



        config = new DataBaseConfig(context);

        getXMLasserts();

        mHelper = new DataBaseHelper(context, params, config);
        // If opening throws, the flag below is never set and the manager stays unusable rather
        // than holding a half-built db.
        db = mHelper.getWritableDatabase();
        bInitDB = true;

    }


    public boolean isInit() {
        return bInitDB;
    }

    public void execSQL(String sql) {
        if(isInit()){
            // A closed database makes this a silent no-op, with no exception and no log.
            if (db.isOpen()) {
                this.db.execSQL(sql);
            }
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }

    }

    /**
     * @param tableName
     * @param values
     * @return 新生成的数据的id
     */
    public long insertData(String tableName, ContentValues values) {
        if(isInit()){
            long flag = 0;
            if (db.isOpen()) {
                // SQLiteDatabase.insert gives the new row id or -1 when SQLite rejects the row;
                // the flag stays 0 only when the database is not open.
                flag = db.insert(tableName, null, values);
            }
            return flag;
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }

    }

    /**
     * Runs raw SQL like execSQL and logs a fixed tag, so the caller gets no row id back.
     */
    public void insertData(String sql) {
        if(isInit()){
            if (db.isOpen()) {
                LogUtil.si(DataBaseManager.class, "insertData");
                db.execSQL(sql);
            }

        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }

    }

    /**
     * @param tableName
     * @param whereClause
     * @param whereArgs
     * @return 删除的条数，若删除失败返回0
     */
    public int deleteData(String tableName, String whereClause, String[] whereArgs) {
        if(isInit()){
            int flag = 0;
            if (db.isOpen()) {
                // With whereClause null, SQLiteDatabase.delete removes every row and returns the
                // count, and deleteAll relies on this.
                flag = db.delete(tableName, whereClause, whereArgs);
            }
            return flag;
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }

    }

    public void deleteData(String sql) {
        if(isInit()){
            if (db.isOpen()) {
                this.db.execSQL(sql);
            }
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }

    }

    public int updataData(String tableName, ContentValues values,
                          String whereClause, String[] whereArgs) {
        if(isInit()){
            int flag = 0;
            if (db.isOpen()) {
                // Returns the number of rows changed, so 0 means either no row matched or the
                // database was closed.
                flag = db.update(tableName, values, whereClause, whereArgs);
            }
            return flag;
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }
    }

    public void updateData(String sql) {
        if(isInit()){
            if (db.isOpen()) {
                // Logs the full statement text before running it.
                LogUtil.si(DataBaseManager.class, "更新sql = " + sql);
                this.db.execSQL(sql);
            }
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }
    }

    public Cursor queryDataToCusor(String sql, String[] selectionArgs) {
        if(isInit()){
            Cursor cursor = null;
            if (db.isOpen()) {
                // Each ? in sql is bound in order to selectionArgs, which may be null when there
                // are no placeholders.
                cursor = db.rawQuery(sql, selectionArgs);
                // On an empty result moveToFirst returns false but the cursor is still returned,
                // so callers must check getCount or the moveToFirst result before reading.
                if (cursor != null)
                    cursor.moveToFirst();
            }

            return cursor;
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }

    }

    public Cursor queryBy(String tableName, String condition) {
        if(isInit()){
            Cursor cursor = null;
            // condition is placed after where as written and must be a complete SQL expression:
            // table "user" with "age > 3" gives "select * from user where age > 3".
            String sql = "select * from " + tableName + " where " + condition;
            if (db.isOpen()) {
                cursor = db.rawQuery(sql, null);
                if (cursor != null)
                    cursor.moveToFirst();
            }

            return cursor;
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }

    }

    public Cursor queryAll(String tableName) {
        if(isInit()){
            Cursor cursor = null;
            if (db.isOpen()) {
                // All-null arguments make this the same as "select * from tableName" with no
                // ordering.
                cursor = db.query(tableName, null, null, null, null, null, null);
                if (cursor != null)
                    cursor.moveToFirst();
            }
            return cursor;
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }

    }

    public void dropTable(String tableName) {
        if(isInit()){
            // "if exists" turns dropping an absent table into a no-op; this method has no isOpen
            // check, so the call goes straight to the database.
            String drop = "drop table if exists " + tableName;
            db.execSQL(drop);
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }

    }

    /**
     * 调用deleteData(tableName, null, null);
     */
    public void deleteAll(String tableName) {
        if(isInit()){
            // The count from deleteData is discarded, and deleteData repeats the init check.
            deleteData(tableName, null, null);
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }

    }

    /**
     * After closing, the static instance is cleared and this object counts as uninitialised, so
     * later calls on it throw instead of reaching a closed db.
     */
    public void closeDB() {
        if(isInit()){
            if (db.isOpen())
                db.close();
            // Closes the database handle first, then the helper that opened it.
            if (mHelper != null) {
                mHelper.close();
            }
            bInitDB = false;
            if (instance != null) {
                instance = null;
            }
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }

    }

    public int getCountBy(String tableName, String condition) {
        if(isInit()){
            Cursor cursor = null;
            // Builds a one-row, one-column count query: "age > 3" on "user" gives "select count(*)
            // from user where age > 3".
            String sql = "select count(*)  from " + tableName + " where " + condition;
            if (db.isOpen()) {
                cursor = db.rawQuery(sql, null);
                if (cursor != null)
                    cursor.moveToFirst();
                // The finally block closes the cursor even when reading column 0 throws, so the
                // count cursor never reaches the caller.
                try {
                    return cursor.getInt(0);
                } finally {
                    cursor.close();
                }
            }
            // Reached only when the database is closed, so it looks the same as a real count of
            // zero.
            return 0;
        }else{
            LogUtil.se(DataBaseManager.class, "DataBaseManager未初始化!");
            LogUtil.se(DataBaseManager.class, "DataBaseManager is uninitialized!");
            throw new BwDatabaseException("DataBaseManager is uninitialized，" +
                    "Please invokes the DataBaseManager.getInstance().init() first in your Application!");
        }

    }

}
