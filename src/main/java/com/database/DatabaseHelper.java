/*
 * Keeps three tables in one local SQLite database: saved reversal data, MOP update records and
 * sale transaction status. Each insert method opens a writable connection, copies the model's
 * getters into ContentValues, inserts one row, closes the connection and returns the new row id.
 * Read methods map rows back onto fresh models by column name; the single-row getters use only the
 * first row the query returns. Delete methods clear a whole table, except deleteSingleMOPByID,
 * which finds rows by transaction id and removes one of them by primary key. Raising the version
 * number drops and recreates every table, so all stored rows are lost.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.repository.model.SaleTransactionStatusModel;
import com.repository.model.UpdateMopModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Both constructors use the same database name and version, so every instance works on the
        // same file and tables.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DatabaseHelper(Context context, String TABLE_NAME) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Only this constructor sets TABLE_NAME; the no-table constructor leaves it as the empty
        // string.
        this.TABLE_NAME = TABLE_NAME;
    }

    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "notification_db";

    // Table Name
    private String TABLE_NAME = "";

    /**
     * SQLiteOpenHelper calls this once, when the database file is first created; every id
     * autoincrements and every other column is stored as TEXT.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create tables
        db.execSQL("CREATE TABLE reversaldata(id INTEGER PRIMARY KEY AUTOINCREMENT,reversalflag TEXT,reversalicc TEXT,reversaltrack TEXT,reversalsave TEXT,reversaltranid TEXT);");
        db.execSQL("CREATE TABLE updatemop(id INTEGER PRIMARY KEY AUTOINCREMENT,tranid TEXT,cardno TEXT,terminalid TEXT,swrespcode TEXT,swrespdesc TEXT,rrn TEXT,swappcode TEXT);");
        db.execSQL("CREATE TABLE saletrnstatus(id INTEGER PRIMARY KEY AUTOINCREMENT,taskstatus TEXT);");
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is lower than DATABASE_VERSION, for
     * example 4 against 5; IF EXISTS lets the drops succeed even when a table is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS reversaldata");
        db.execSQL("DROP TABLE IF EXISTS updatemop");
        db.execSQL("DROP TABLE IF EXISTS saletrnstatus");

        // create new tables
        onCreate(db);
    }


    // Inserting sale transaction status
    public long insertSaleTranStatus(SaleTransactionStatusModel saleTransactionStatusModel) {
        // Stays 0 when an exception is thrown before the insert runs, while SQLiteDatabase.insert
        // itself returns -1 on failure, so callers can see either value as an error.
        long id = 0;
        try {
            // The first call may create or upgrade the database file, which runs onCreate or
            // onUpgrade before the insert.
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("taskstatus", saleTransactionStatusModel.getTaskStatus());

            // Inserting Row
            id = db.insert("saletrnstatus", null, values);
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;

    }

    /**
     * Writes the seven MOP fields into updatemop; the id column is assigned by AUTOINCREMENT and
     * not taken from the model.
     */
    public long insertMopData(UpdateMopModel updateMopModel) {
        long id = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("tranid", updateMopModel.getTransactionId());
            values.put("cardno", updateMopModel.getCardNo());
            values.put("terminalid", updateMopModel.getTerminalId());
            values.put("swrespcode", updateMopModel.getSwitchRespCode());
            values.put("swrespdesc", updateMopModel.getSwitchRespDesc());
            values.put("rrn", updateMopModel.getRrn());
            values.put("swappcode", updateMopModel.getSwitchApprovalCode());

            // Inserting Row
            id = db.insert("updatemop", null, values);
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;

    }

    /**
     * Writes the five reversal fields into reversaldata under the same open, insert, close pattern
     * as the other inserts.
     */
    public long insertReversal(ReversalDataModel reversalDataModel) {
        long id = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("reversalflag", reversalDataModel.getReversalflag());
            values.put("reversalicc", reversalDataModel.getReversaliccdata());
            values.put("reversaltrack", reversalDataModel.getReversaltrackdata());
            values.put("reversalsave", reversalDataModel.getReversalsavedata());
            values.put("reversaltranid", reversalDataModel.getReversaltranid());


            // Inserting Row
            id = db.insert("reversaldata", null, values);
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;

    }

    public List<UpdateMopModel> getAllMOPData() {
        // The list is created as the first step inside try, so if reading fails partway the rows
        // read so far are still returned: a failure on the third row returns the two rows already
        // added.
        List<UpdateMopModel> updateMopModelList = null;
        try {
            updateMopModelList = new ArrayList<UpdateMopModel>();
            String selectQuery = "SELECT  * FROM updatemop";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // On an empty table moveToFirst is false and an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    UpdateMopModel updateMopModel = new UpdateMopModel();
                    // Columns are looked up by name, so the mapping does not depend on the column
                    // order that SELECT * returns.
                    updateMopModel.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    updateMopModel.setTransactionId(cursor.getString(cursor
                            .getColumnIndex("tranid")));
                    updateMopModel.setCardNo(cursor.getString(cursor
                            .getColumnIndex("cardno")));
                    updateMopModel.setTerminalId(cursor.getString(cursor
                            .getColumnIndex("terminalid")));
                    updateMopModel.setSwitchRespCode(cursor.getString(cursor
                            .getColumnIndex("swrespcode")));
                    updateMopModel.setSwitchRespDesc(cursor.getString(cursor
                            .getColumnIndex("swrespdesc")));
                    updateMopModel.setRrn(cursor.getString(cursor
                            .getColumnIndex("rrn")));
                    updateMopModel.setSwitchApprovalCode(cursor.getString(cursor
                            .getColumnIndex("swappcode")));

                    updateMopModelList.add(updateMopModel);
                } while (cursor.moveToNext());
            }
            db.close();
            return updateMopModelList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateMopModelList;
    }


    /**
     * Copies only the first row the unordered query returns; on an empty table or an error the
     * caller gets a new model that has no field set.
     */
    public UpdateMopModel getMopData() {
        UpdateMopModel updateMopModel = new UpdateMopModel();
        String selectQuery = "SELECT  * FROM updatemop";
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                updateMopModel.setId(cursor.getInt(cursor
                        .getColumnIndex("id")));
                updateMopModel.setTransactionId(cursor.getString(cursor
                        .getColumnIndex("tranid")));
                updateMopModel.setCardNo(cursor.getString(cursor
                        .getColumnIndex("cardno")));
                updateMopModel.setTerminalId(cursor.getString(cursor
                        .getColumnIndex("terminalid")));
                updateMopModel.setSwitchRespCode(cursor.getString(cursor
                        .getColumnIndex("swrespcode")));
                updateMopModel.setSwitchRespDesc(cursor.getString(cursor
                        .getColumnIndex("swrespdesc")));
                updateMopModel.setRrn(cursor.getString(cursor
                        .getColumnIndex("rrn")));
                updateMopModel.setSwitchApprovalCode(cursor.getString(cursor
                        .getColumnIndex("swappcode")));
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateMopModel;
    }

    /**
     * Maps every reversaldata row to a ReversalDataModel in cursor order; an empty table gives an
     * empty list, and a failure midway returns the rows read so far.
     */
    public List<ReversalDataModel> getAllReversalData() {
        List<ReversalDataModel> reversalDataModelList = null;
        try {
            reversalDataModelList = new ArrayList<ReversalDataModel>();
            String selectQuery = "SELECT  * FROM reversaldata";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    ReversalDataModel reversalDataModel = new ReversalDataModel();
                    reversalDataModel.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    reversalDataModel.setReversalflag(cursor.getString(cursor
                            .getColumnIndex("reversalflag")));
                    reversalDataModel.setReversaliccdata(cursor.getString(cursor
                            .getColumnIndex("reversalicc")));
                    reversalDataModel.setReversaltrackdata(cursor.getString(cursor
                            .getColumnIndex("reversaltrack")));
                    reversalDataModel.setReversalsavedata(cursor.getString(cursor
                            .getColumnIndex("reversalsave")));
                    reversalDataModel.setReversaltranid(cursor.getString(cursor
                            .getColumnIndex("reversaltranid")));
                    reversalDataModelList.add(reversalDataModel);
                } while (cursor.moveToNext());
            }
            db.close();
            return reversalDataModelList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reversalDataModelList;
    }

    /**
     * Each insertSaleTranStatus call adds a new row, so this reflects the first row the unordered
     * query returns, not the latest insert, unless the table was cleared first.
     */
    public SaleTransactionStatusModel getSaleTransactionStatus() {

        SaleTransactionStatusModel saleTransactionStatusModel = new SaleTransactionStatusModel();
        String selectQuery = "SELECT  * FROM saletrnstatus";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                saleTransactionStatusModel.setId(cursor.getInt(cursor
                        .getColumnIndex("id")));
                saleTransactionStatusModel.setTaskStatus(cursor.getString(cursor
                        .getColumnIndex("taskstatus")));

            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saleTransactionStatusModel;
    }

    // Deleting all sale transaction status rows
    public int deleteAllSaleTransactionStatus() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" matches every row, and passing it makes delete return the number of
        // rows removed rather than 0.
        return db.delete("saletrnstatus", "1", null);

    }

    // Deleting all reversal rows
    public int deleteAllReversalData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears every reversal row and returns how many were removed.
        return db.delete("reversaldata", "1", null);

    }

    // Deleting the first MOP row with the model's transaction id
    public boolean deleteSingleMOPByID(UpdateMopModel updateMopModel) {
        // The connection is opened outside the try block, so a failure to open propagates to the
        // caller instead of being caught.
        SQLiteDatabase db = this.getWritableDatabase();
        List<UpdateMopModel> updateMopModelList = null;
        try {

            updateMopModelList = new ArrayList<UpdateMopModel>();
            String selectQuery = "SELECT  * FROM updatemop where tranid=?";
            // The transaction id is bound as a query argument; String.valueOf turns a null id into
            // the text "null", which is then matched against tranid.
            Cursor cursor = db.rawQuery(selectQuery,
                    new String[]{String.valueOf(updateMopModel.getTransactionId())});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    UpdateMopModel updateMopModel1 = new UpdateMopModel();
                    updateMopModel1.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    updateMopModel1.setTransactionId(cursor.getString(cursor
                            .getColumnIndex("tranid")));
                    updateMopModel1.setCardNo(cursor.getString(cursor
                            .getColumnIndex("cardno")));
                    updateMopModel1.setTerminalId(cursor.getString(cursor
                            .getColumnIndex("terminalid")));
                    updateMopModel1.setSwitchRespCode(cursor.getString(cursor
                            .getColumnIndex("swrespcode")));
                    updateMopModel1.setSwitchRespDesc(cursor.getString(cursor
                            .getColumnIndex("swrespdesc")));
                    updateMopModel1.setRrn(cursor.getString(cursor
                            .getColumnIndex("rrn")));
                    updateMopModel1.setSwitchApprovalCode(cursor.getString(cursor
                            .getColumnIndex("swappcode")));

                    updateMopModelList.add(updateMopModel1);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the row at index 0 is deleted: with two matching rows whose ids are 4 and 7, the
        // one returned first by the cursor is removed and the other stays.
        if (!updateMopModelList.isEmpty()) {
            // The id is an int, so it is concatenated straight into the statement without quotes.
            db.execSQL("DELETE FROM updatemop WHERE id = " + updateMopModelList.get(0).getId() + "");
        }
        db.close();
        return false;
    }

    // Deleting all MOP rows
    public int deleteAllMop() {

        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every updatemop row and returns the count, using the same "1" clause as the
        // other delete-all methods.
        return db.delete("updatemop", "1", null);


    }
}
