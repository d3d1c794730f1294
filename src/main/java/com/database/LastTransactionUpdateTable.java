/*
 * Wraps the LAST_TRANSACTION table in LOYALTY_DB.db: it holds the CREATE statement, opens a
 * writable handle, and inserts, updates, deletes and looks up rows. The handle lives in a static
 * field, so open() on some instance must run before the static lookups or any write, and close()
 * closes it for every user of this class. All columns are stored as text. Lookups return the
 * sentinel "NOT EXIST" instead of null when nothing matches. Delete is keyed by rrn, while update
 * and the single-entry lookup are keyed by terminal_id.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lantavel.loyaltyapp.loyalty_database.db.MyDatabase;

public class LastTransactionUpdateTable {
    /**
     * Every column holds text (VARCHAR gets text affinity in SQLite) and there is no primary key,
     * so repeated inserts with the same rrn or terminal_id add duplicate rows.
     */
    public static String LAST_TRANSACTION_DETAILS_TABLE = "create table LAST_TRANSACTION( " +
            "terminal_id VARCHAR," +
            "rrn text," +
            "email  text," +
            "phoneno  text," +
            "transaction_name text," +
            "amount text," +
            "merchant_name text," +
            "cardno text," +
            "authcode text," +
            "card_name text," +
            "merchant_id text," +
            "transaction_status text);";
    private final Context context;
    /**
     * Shared by all instances and the static methods; it stays null until open() runs, and each
     * later open() replaces it.
     */
    public static SQLiteDatabase db;
    private MyDatabase myDatabase;

    public LastTransactionUpdateTable(Context ctx) {
        this.context = ctx;
        myDatabase = new MyDatabase(context, "LOYALTY_DB.db",null,1);
    }

    /**
     * Reads propic from the first row whose rrn matches. It returns "NOT EXIST" when no row
     * matches and also when the result set has no propic column, checked before moveToFirst.
     */
    public static String getPictureString(String rrn){
        String[] args=new String[1];
        args[0]= rrn;
        Cursor resultcursor=db.query("LAST_TRANSACTION",null," rrn=?",args,null, null, null);
        if(resultcursor.getCount()<1) {
            resultcursor.close();
            return "NOT EXIST";
        }
        int index=resultcursor.getColumnIndex("propic");
        if(index<0) {
            resultcursor.close();
            return "NOT EXIST";
        }
        resultcursor.moveToFirst();
        String data=resultcursor.getString(index);
        resultcursor.close();
        return data;
    }

    /**
     * The argument is matched against terminal_id, not rrn. The method returns that first row's
     * terminal_id, which equals the argument, so in effect it is an existence check with "NOT
     * EXIST" for no match.
     */
    public static String getSinlgeEntry(String rrn)
    {
        String[] args=new String[1];
        args[0]= rrn;
        Cursor resultcursor=db.query("LAST_TRANSACTION",null," terminal_id=?",args,null, null, null);
        if(resultcursor.getCount()<1) {
            resultcursor.close();
            return "NOT EXIST";
        }
        resultcursor.moveToFirst();
        String terminal = resultcursor.getString(resultcursor.getColumnIndex("terminal_id"));
        resultcursor.close();
        return terminal;

    }

    /**
     * Assigns the static handle that every query and write uses, so it must precede them; it
     * returns this for chaining, as in new LastTransactionUpdateTable(ctx).open().
     */
    public LastTransactionUpdateTable open() {
        db = myDatabase.getWritableDatabase();
        return this;
    }

    /**
     * Closes the shared static handle, so other instances and the static lookups cannot use it
     * until open() runs again.
     */
    public void close() {
        db.close();
    }
    public SQLiteDatabase getDatabaseInstance()
    {
        return db;
    }

    public void insertEntry(String terminal_id,
                            String rrn,
                            String email,
                            String phoneno,
                            String transaction_name,
                            String amount,
                            String merchant_name,
                            String cardno,
                            String authcode,
                            String card_name,
                            String merchant_id,
                            String transaction_status)
    {
        ContentValues cv = new ContentValues();
        cv.put("terminal_id", terminal_id);
        cv.put("rrn", rrn);
        cv.put("email",email);
        cv.put("phoneno", phoneno);
        cv.put("transaction_name",transaction_name);
        cv.put("amount", amount);
        cv.put("merchant_name", merchant_name);
        cv.put("cardno", cardno);
        cv.put("authcode", authcode);
        cv.put("card_name", card_name);
        cv.put("merchant_id", merchant_id);
        cv.put("transaction_status", transaction_status);
        // The row id returned by insert, or -1 on failure, is discarded, so callers are not told
        // when an insert fails.
        db.insert("LAST_TRANSACTION", null, cv);
    }

    /**
     * Deletes every row with this rrn and returns how many were removed, or 0 when none matched.
     */
    public int deleteEntry(String rrn)
    {
        Log.e("ID",""+rrn);
        String where="rrn=?";
        String[] whereArgs = {rrn};
        return 	db.delete("LAST_TRANSACTION",where, whereArgs);
    }
    public void updateEntry(String terminal_id,
                            String rrn,
                            String email,
                            String phoneno,
                            String transaction_name,
                            String amount,
                            String merchant_name,
                            String cardno,
                            String authcode,
                            String card_name,
                            String merchant_id,
                            String transaction_status) {
        ContentValues cv = new ContentValues();
        cv.put("terminal_id", terminal_id);
        cv.put("rrn", rrn);
        cv.put("email",email);
        cv.put("phoneno", phoneno);
        cv.put("transaction_name",transaction_name);
        cv.put("amount", amount);
        cv.put("merchant_name", merchant_name);
        cv.put("cardno", cardno);
        cv.put("authcode", authcode);
        cv.put("card_name", card_name);
        cv.put("merchant_id", merchant_id);
        cv.put("transaction_status", transaction_status);
        // Rewrites all twelve columns of every row whose terminal_id matches. No row is created
        // when none matches, and the affected-row count is discarded.
        db.update("LAST_TRANSACTION", cv, "terminal_id" + " = ?", new String[]{terminal_id});

    }



}
