/*
 * Stores receipts in the USER_RECEIPT table of LOYALTY_DB.db and reads them back by rrn; each row
 * has a propic text column alongside the transaction fields. As in LastTransactionUpdateTable, the
 * handle is a static field set by open(), which must run before the static lookups, insertEntry or
 * deleteEntry. getSinlgeEntry flattens a whole row into one pipe-delimited string. Both lookups
 * return "NOT EXIST" when no row has the given rrn.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lantavel.loyaltyapp.loyalty_database.db.MyDatabase;

public class ReceiptTable {
    /**
     * Nothing makes rrn unique, so inserting the same rrn twice keeps both rows, and the lookups
     * read whichever row the cursor returns first.
     */
    public static String USER_RECEIPT_TABLE = "create table USER_RECEIPT( " +
            "propic VARCHAR," +
            "rrn text," +
            "email  text," +
            "phoneno  text," +
            "transaction_name text," +
            "amount text," +
            "merchant_name text," +
            "cardno text," +
            "authcode text," +
            "card_name text," +
            "merchant_id text);";
    private final Context context;
    public static SQLiteDatabase db;
    private MyDatabase myDatabase;

    public ReceiptTable(Context ctx) {
        this.context = ctx;
        myDatabase = new MyDatabase(context, "LOYALTY_DB.db",null,1);
    }

    /**
     * Returns propic from the first row with this rrn. A stored null comes back as null, which
     * differs from the "NOT EXIST" sentinel used when no row matches.
     */
    public static String getPictureString(String rrn){
        String[] args=new String[1];
        args[0]= rrn;
        Cursor resultcursor=db.query("USER_RECEIPT",null," rrn=?",args,null, null, null);
        if(resultcursor.getCount()<1) {
            resultcursor.close();
            return "NOT EXIST";
        }
        resultcursor.moveToFirst();
        String data=resultcursor.getString(resultcursor.getColumnIndex("propic"));
        resultcursor.close();
        return data;
    }

    /**
     * Joins ten columns in a fixed order with "|". For example, rrn 123 and amount 10.00 give
     * "123|<email>|<phone>|<name>|10.00|..." with the remaining fields after. A null column is
     * concatenated as the text "null", and a field containing "|" shifts every later field for a
     * caller that splits on it.
     */
    public static String getSinlgeEntry(String rrn)
    {
        String[] args=new String[1];
        args[0]= rrn;
        Cursor resultcursor=db.query("USER_RECEIPT",null," rrn=?",args,null, null, null);
        if(resultcursor.getCount()<1) {
            resultcursor.close();
            return "NOT EXIST";
        }
        resultcursor.moveToFirst();
        String rrn1=resultcursor.getString(resultcursor.getColumnIndex("rrn"));
        String email=resultcursor.getString(resultcursor.getColumnIndex("email"));
        String phoneno=resultcursor.getString(resultcursor.getColumnIndex("phoneno"));
        String transaction_name=resultcursor.getString(resultcursor.getColumnIndex("transaction_name"));
        String amount=resultcursor.getString(resultcursor.getColumnIndex("amount"));


        String merchant_name=resultcursor.getString(resultcursor.getColumnIndex("merchant_name"));
        String cardno=resultcursor.getString(resultcursor.getColumnIndex("cardno"));
        String authcode=resultcursor.getString(resultcursor.getColumnIndex("authcode"));
        String card_name=resultcursor.getString(resultcursor.getColumnIndex("card_name"));
        String merchant_id=resultcursor.getString(resultcursor.getColumnIndex("merchant_id"));

        resultcursor.close();
        return rrn1+"|"+email+"|"+phoneno+"|"+transaction_name+"|"+amount+"|"
                +merchant_name+"|"+ cardno+ "|"+authcode+"|"+ card_name+"|"+merchant_id;

    }

    /**
     * Assigns this class's own static handle, which is a separate field from
     * LastTransactionUpdateTable.db even though both open the same file.
     */
    public ReceiptTable open() {
        db = myDatabase.getWritableDatabase();
        return this;
    }

    public void close() {
        db.close();
    }
    public SQLiteDatabase getDatabaseInstance()
    {
        return db;
    }

    public void insertEntry(String propic,
                            String rrn,
                            String email,
                            String phoneno,
                            String transaction_name,
                            String amount,
                            String merchant_name,
                            String cardno,
                            String authcode,
                            String card_name,
                            String merchant_id)
    {
        ContentValues cv = new ContentValues();

        // Runs before anything is stored: propic must be non-null and at least five characters
        // long, or substring throws and no row is inserted.
        Log.e("SUCC propic ",""+propic.substring(0,5));
        cv.put("propic", propic);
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
        db.insert("USER_RECEIPT", null, cv);
    }

    /**
     * Removes all rows for this rrn and returns the count, where 0 means nothing matched.
     */
    public int deleteEntry(String rrn)
    {
        Log.e("ID",""+rrn);
        String where="rrn=?";
        String[] whereArgs = {rrn};
        return 	db.delete("USER_RECEIPT",where, whereArgs);
    }


}
