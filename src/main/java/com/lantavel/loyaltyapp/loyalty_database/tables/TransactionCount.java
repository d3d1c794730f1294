/*
 * Keeps one card count and one transaction count per program code in the TransactionCount table.
 * After a constructor call, open() sets MyDatabase.s_db. Inserts and queries use that handle,
 * while the two update methods fetch a writable one themselves and match rows by program code.
 */
package com.lantavel.loyaltyapp.loyalty_database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantavel.loyaltyapp.loyalty_database.db.MyDatabase;

public class TransactionCount {
	
	
	public static final String KEY_PROGCODE ="progcode";
	
	public static final String KEY_CARD_COUNT  ="cardcount";
	public static final String KEY_TRANSACTION_COUNT ="tranact_count";
	
	
	
	/**
	 * tranact_count is declared text, so an int put into it is stored as text and reads back as
	 * "7" through getString; progcode is declared int.
	 */
	public static String TRANSACTION_RECORD_TABLE = "create table "
			+ " TransactionCount("+"id integer primary key autoincrement,"
			+"progcode"+" int Not null,"
			+KEY_CARD_COUNT+" int Not null,"
			+KEY_TRANSACTION_COUNT+ " text Not null);";


	private final Context context;

	private static MyDatabase myDatabase;

	public TransactionCount(Context ctx) {
		this.context = ctx;
		myDatabase = new MyDatabase(context, MyDatabase.DATABASE_NAME,
				null, 1);
	}

	public static SQLiteDatabase getDatabaseInstance() {
		MyDatabase.s_db = myDatabase.getWritableDatabase();
		MyDatabase.s_db = myDatabase.getReadableDatabase();
		return MyDatabase.s_db;
	}


	/**
	 * Despite its name this adds a counts row for a program code; it returns the row id, or -1 if
	 * SQLite rejects the row.
	 */
	public static long insertProgramDefination(int card_count, int transact_count,
			String progcode) {

		ContentValues initialval = new ContentValues();

		initialval.put(KEY_PROGCODE, progcode);
		initialval.put(KEY_CARD_COUNT, card_count);
		initialval.put(KEY_TRANSACTION_COUNT, transact_count);
		
		return MyDatabase.s_db.insert("TransactionCount", null, initialval);

	}
	public static Cursor getTransacList(SQLiteDatabase database) {
		String columns[] = { KEY_PROGCODE,  KEY_CARD_COUNT, KEY_TRANSACTION_COUNT };
		Cursor c = MyDatabase.s_db.query("TransactionCount", columns, null, null, null,
				null, null, null);
		return c;
	}
	
	/**
	 * Card and transaction counts for one program code, one cursor row for each stored row that
	 * has that code.
	 */
	public static Cursor getParticular(SQLiteDatabase database,String p_no) {
		String columns[] = { KEY_CARD_COUNT, KEY_TRANSACTION_COUNT };
		Cursor c = MyDatabase.s_db.query("TransactionCount", columns, KEY_PROGCODE+"=?", new String[]{p_no}, null,
				null, null, null);
		return c;
	}
	/**
	 * Overwrites the transaction count on all rows with the code and returns how many changed;
	 * progcode is written back with its own value.
	 */
	public static long updateTransactionRecord(int tran_rec, String pro_code) {

		ContentValues initialval = new ContentValues();

		initialval.put(KEY_PROGCODE, pro_code);
		initialval.put(KEY_TRANSACTION_COUNT, tran_rec);
		
		MyDatabase.s_db = myDatabase.getWritableDatabase();

		return MyDatabase.s_db.update("TransactionCount", initialval,
				KEY_PROGCODE + "=?", new String[] { pro_code });

	}
	/**
	 * Same pattern as updateTransactionRecord, applied to the card count.
	 */
	public static long updateCardRecord(int card_rec, String pro_code) {

		ContentValues initialval = new ContentValues();

		initialval.put(KEY_PROGCODE, pro_code);
		initialval.put(KEY_CARD_COUNT, card_rec);
		
		MyDatabase.s_db = myDatabase.getWritableDatabase();

		return MyDatabase.s_db.update("TransactionCount", initialval,
				KEY_PROGCODE + "=?", new String[] { pro_code });

	}

	public SQLiteDatabase open() {
		MyDatabase.s_db = myDatabase.getWritableDatabase();
		MyDatabase.s_db = myDatabase.getReadableDatabase();
		return MyDatabase.s_db;
	}

	public void close() {
		MyDatabase.s_db.close();
	}


}
