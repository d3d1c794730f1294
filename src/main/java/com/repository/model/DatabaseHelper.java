/*
 * Keeps reversal, MOP-update and sale-status rows in one SQLite database of three tables, whose
 * names, columns and CREATE statements come from ReversalDataModel, UpdateMopModel and
 * SaleTransactionStatusModel. Each insert method opens the writable database, copies the model's
 * getters into ContentValues keyed by those column constants, inserts and closes. Each read method
 * runs an unfiltered SELECT and copies cursor columns back into new model instances. Exceptions in
 * inserts and reads are caught and printed, so callers get a default (0, a blank model or the rows
 * read so far) instead of an error. The delete-all methods empty one table and return the row
 * count, and any version change drops and recreates all three tables.
 */
package com.repository.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 5;
    // Database Name
    private static final String DATABASE_NAME = "notification_db";

    /**
     * Empty unless the two-argument constructor sets it; every query below uses the models' static
     * TABLE_NAME constants instead.
     */
    private String TABLE_NAME = "";

    /**
     * Opens the same database file and version as the other constructor, leaving TABLE_NAME empty.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Same file and version as the one-argument constructor, and also records tableName in the
     * TABLE_NAME field.
     */
    public DatabaseHelper(Context context, String tableName) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        TABLE_NAME = tableName;
    }

    /**
     * Called by SQLiteOpenHelper when the database file is first created, and again by onUpgrade
     * after the drops; the three CREATE statements declare no references to each other, so their
     * order does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ReversalDataModel.CREATE_TABLE);
        db.execSQL(UpdateMopModel.CREATE_TABLE);
        db.execSQL(SaleTransactionStatusModel.CREATE_TABLE);
    }

    /**
     * Any version change, e.g. from 4 to the current 5, drops all three tables and recreates them
     * empty, so stored reversals, MOP updates and statuses are lost; no column-by-column migration
     * is attempted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + ReversalDataModel.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + UpdateMopModel.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SaleTransactionStatusModel.TABLE_NAME);

        // Create tables again
        onCreate(db);

    }

    /**
     * Insert Status in DB
     */
    public long insertSaleTranStatus(SaleTransactionStatusModel model) {
        // Stays 0 only when an exception is thrown, since AUTOINCREMENT ids start at 1; an insert
        // that fails without throwing makes db.insert return -1 instead.
        long id = 0;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Only the status column is written; SQLite assigns the id.
            values.put(SaleTransactionStatusModel.COLUMN_TASK_STATUS, model.getTaskStatus());

            // insert row
            id = db.insert(SaleTransactionStatusModel.TABLE_NAME, null, values);

            // close db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // return inserted row id
        return id;

    }

    /**
     * Insert mop data in DB
     */
    public long insertMopData(UpdateMopModel model) {
        // Same result rule as insertSaleTranStatus: 0 after an exception, -1 from a failed insert
        // that does not throw, otherwise the new row id.
        long id = 0;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The id column is left out so SQLite assigns it; a null getter value is stored as
            // NULL.
            values.put(UpdateMopModel.COLUMN_TRAN_ID, model.getTransactionId());
            values.put(UpdateMopModel.COLUMN_CARD_NO, model.getCardNo());
            values.put(UpdateMopModel.COLUMN_TERMINAL_ID, model.getTerminalId());
            values.put(UpdateMopModel.COLUMN_SWITCH_RESP_CODE, model.getSwitchRespCode());
            values.put(UpdateMopModel.COLUMN_SWITCH_RESP_DESC, model.getSwitchRespDesc());
            values.put(UpdateMopModel.COLUMN_RRN, model.getRrn());
            values.put(UpdateMopModel.COLUMN_SWITCH_APP_CODE, model.getSwitchApprovalCode());

            // insert row
            id = db.insert(UpdateMopModel.TABLE_NAME, null, values);

            // close db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // return inserted row id
        return id;

    }

    /**
     * Insert reversal data in DB
     */
    public long insertReversal(ReversalDataModel model) {
        // Same result rule as the other inserts: 0 after an exception, -1 from a failed insert
        // that does not throw, otherwise the new row id.
        long id = 0;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The five text columns are filled one-to-one from the model's getters; the model's id
            // is not written.
            values.put(ReversalDataModel.COLUMN_REVERSAL_FLAG, model.getReversalfalg());
            values.put(ReversalDataModel.COLUMN_REVERSALTAGS_ICCDATAVALUE, model.getReversaliccdata());
            values.put(ReversalDataModel.COLUMN_REVERSALTAGS_KSN_TRACK_VALUE, model.getReversaltrackdata());
            values.put(ReversalDataModel.COLUMN_REVERSAL_SAVED_DATA, model.getReversalsavedata());
            values.put(ReversalDataModel.COLUMN_REVERSAL_TRN_ID, model.getReversaltranid());

            // insert row
            id = db.insert(ReversalDataModel.TABLE_NAME, null, values);

            // close db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // return inserted row id
        return id;

    }

    /**
     * Get all updateMop list Data
     *
     * @return array list
     */
    public List<UpdateMopModel> getAllMOPData() {
        // Returns an empty list when the table has no rows; if an exception interrupts the loop,
        // the rows added before it are still returned.
        List<UpdateMopModel> models = null;
        try {
            models = new ArrayList<>();
            String SQLITE_TABLE = UpdateMopModel.TABLE_NAME;
            String selectQuery = "SELECT  * FROM " + SQLITE_TABLE + "";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // moveToFirst is false on an empty result, which skips the do-while; without this
            // check the body would read from a cursor with no current row.
            if (cursor.moveToFirst()) {
                do {
                    UpdateMopModel model = new UpdateMopModel();
                    // Column indexes are looked up by name for each row, so the mapping does not
                    // depend on the table's column order.
                    model.setId(cursor.getInt(cursor.getColumnIndex(UpdateMopModel.COLUMN_ID)));
                    model.setTransactionId(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_TRAN_ID)));
                    model.setCardNo(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_CARD_NO)));
                    model.setTerminalId(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_TERMINAL_ID)));
                    model.setSwitchRespCode(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_SWITCH_RESP_CODE)));
                    model.setSwitchRespDesc(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_SWITCH_RESP_DESC)));
                    model.setRrn(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_RRN)));
                    model.setSwitchApprovalCode(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_SWITCH_APP_CODE)));

                    models.add(model);

                } while (cursor.moveToNext());
            }
            // close db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // return mop list
        return models;
    }
    /**
     * Get first row of updateMop Data
     *
     * @return mop model
     */
    public UpdateMopModel getMopData() {
        // Starts as a blank model (id 0, all strings null), which is what callers receive when the
        // table is empty or the read fails.
        UpdateMopModel model = new UpdateMopModel();
        try {

            String SQLITE_TABLE = UpdateMopModel.TABLE_NAME;
            String selectQuery = "SELECT  * FROM " + SQLITE_TABLE + "";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Only the first returned row is copied; with no ORDER BY, which of several rows comes
            // first is up to SQLite.
            if (cursor.moveToFirst()) {

                model.setId(cursor.getInt(cursor.getColumnIndex(UpdateMopModel.COLUMN_ID)));
                model.setTransactionId(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_TRAN_ID)));
                model.setCardNo(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_CARD_NO)));
                model.setTerminalId(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_TERMINAL_ID)));
                model.setSwitchRespCode(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_SWITCH_RESP_CODE)));
                model.setSwitchRespDesc(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_SWITCH_RESP_DESC)));
                model.setRrn(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_RRN)));
                model.setSwitchApprovalCode(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_SWITCH_APP_CODE)));

            }
            // close db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // return mop model
        return model;
    }

    /**
     * Get all reversal Data
     *
     * @return array list
     */
    public List<ReversalDataModel> getAllReversalData() {
        // Same pattern as getAllMOPData: an empty list for an empty table, a partial list after an
        // exception.
        List<ReversalDataModel> models = null;
        try {
            models = new ArrayList<>();
            String SQLITE_TABLE = ReversalDataModel.TABLE_NAME;
            String selectQuery = "SELECT  * FROM " + SQLITE_TABLE + "";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ReversalDataModel model = new ReversalDataModel();
                    model.setId(cursor.getInt(cursor.getColumnIndex(ReversalDataModel.COLUMN_ID)));
                    model.setReversalfalg(cursor.getString(cursor.getColumnIndex(ReversalDataModel.COLUMN_REVERSAL_FLAG)));
                    model.setReversaliccdata(cursor.getString(cursor.getColumnIndex(ReversalDataModel.COLUMN_REVERSALTAGS_ICCDATAVALUE)));
                    model.setReversaltrackdata(cursor.getString(cursor.getColumnIndex(ReversalDataModel.COLUMN_REVERSALTAGS_KSN_TRACK_VALUE)));
                    model.setReversalsavedata(cursor.getString(cursor.getColumnIndex(ReversalDataModel.COLUMN_REVERSAL_SAVED_DATA)));
                    model.setReversaltranid(cursor.getString(cursor.getColumnIndex(ReversalDataModel.COLUMN_REVERSAL_TRN_ID)));

                    models.add(model);

                } while (cursor.moveToNext());
            }
            // close db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // return reversal list
        return models;
    }

    /**
     * Get first row of sale transaction status Data
     *
     * @return status model
     */

    public SaleTransactionStatusModel getSaleTransactionStatus() {
        // A blank model (id 0, null status) is returned when no row exists or the read fails.
        SaleTransactionStatusModel model = new SaleTransactionStatusModel();
        try {
            String SQLITE_TABLE = SaleTransactionStatusModel.TABLE_NAME;
            String selectQuery = "SELECT  * FROM " + SQLITE_TABLE + "";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Only the first returned row is read, so with several stored statuses the others are
            // ignored.
            if (cursor.moveToFirst()) {
                model.setId(cursor.getInt(cursor.getColumnIndex(SaleTransactionStatusModel.COLUMN_ID)));
                model.setTaskStatus(cursor.getString(cursor.getColumnIndex(SaleTransactionStatusModel.COLUMN_TASK_STATUS)));


            }
            // close db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // return status model
        return model;
    }

    //Delete all sale transaction status entries
    public int deleteAllSaleTransactionStatus() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" is true for every row, so all rows are deleted and their count
        // returned, e.g. 3 after three inserts.
        return db.delete(SaleTransactionStatusModel.TABLE_NAME, "1", null);
    }

    //Delete all reversal data entries
    public int deleteAllReversalData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every reversal row via the always-true clause "1" and returns how many were
        // deleted.
        return db.delete(ReversalDataModel.TABLE_NAME, "1", null);
    }

    //Delete single MOP data entry
    public boolean deleteSingleMOPByID(UpdateMopModel model) {
        // Opened outside the try, so a failure to open the database reaches the caller instead of
        // being printed.
        SQLiteDatabase db = this.getWritableDatabase();

        List<UpdateMopModel> models = null;
        try {
            models = new ArrayList<>();
            String SQLITE_TABLE = UpdateMopModel.TABLE_NAME;
            // The transaction id is bound as a parameter rather than concatenated; "tranid" is the
            // literal value of COLUMN_TRAN_ID.
            String selectQuery = "SELECT  * FROM " + SQLITE_TABLE + " where tranid=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{model.getTransactionId()});
            if (cursor.moveToFirst()) {
                do {
                    UpdateMopModel model1 = new UpdateMopModel();
                    model1.setId(cursor.getInt(cursor.getColumnIndex(UpdateMopModel.COLUMN_ID)));
                    model1.setTransactionId(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_TRAN_ID)));
                    model1.setCardNo(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_CARD_NO)));
                    model1.setTerminalId(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_TERMINAL_ID)));
                    model1.setSwitchRespCode(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_SWITCH_RESP_CODE)));
                    model1.setSwitchRespDesc(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_SWITCH_RESP_DESC)));
                    model1.setRrn(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_RRN)));
                    model1.setSwitchApprovalCode(cursor.getString(cursor.getColumnIndex(UpdateMopModel.COLUMN_SWITCH_APP_CODE)));

                    models.add(model1);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When no row matches, models is empty and nothing is deleted; the id is an int, so
        // building the SQL this way adds only digits.
        if (!models.isEmpty()) {
            // Only the first match is removed, by primary key: if rows 3 and 7 both carry
            // transaction id T1 and row 3 comes back first, row 7 stays.
            db.execSQL("DELETE FROM " + UpdateMopModel.TABLE_NAME + " WHERE " + UpdateMopModel.COLUMN_ID + " = " + models.get(0).getId() + "");
        }
        db.close();

        // The result is false whether or not a row was deleted.
        return false;
    }

    //Delete all MOP data entries
    public int deleteAllMop() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties the updatemop table through the always-true clause "1" and returns the number of
        // rows removed.
        return db.delete(UpdateMopModel.TABLE_NAME, "1", null);

    }

}
