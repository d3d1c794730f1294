/*
 * Defines the one SQLite file that the loyalty tables share. On first open it runs each table
 * class's CREATE statement, and on a version change it drops those tables and recreates them.
 * Table classes build helpers over it and store the open handle in the static s_db, which their
 * static methods then use.
 */
package com.lantavel.loyaltyapp.loyalty_database.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.database.LastTransactionUpdateTable;
import com.database.ReceiptTable;
import com.lantavel.loyaltyapp.loyalty_database.tables.Issuance;
import com.lantavel.loyaltyapp.loyalty_database.tables.ProgramDefination;
import com.lantavel.loyaltyapp.loyalty_database.tables.TransactionCount;

public class MyDatabase extends SQLiteOpenHelper {
	/**
	 * Assigned by the table classes' open and getter methods and read by all of their static
	 * queries, so one of those methods must have run first.
	 */
	public static SQLiteDatabase s_db;

	public static final String DATABASE_NAME = "LOYALTY_DB.db";
	public static final int DATABASE_VERSION = 1;
	
	public MyDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// If a CREATE fails, control jumps to the catch and the statements after it do not run;
		// the error is only printed and the helper still finishes creation.
		try {
			
			db.execSQL(ProgramDefination.PROGRAM_DEFINATION_TABLE);
			db.execSQL(TransactionCount.TRANSACTION_RECORD_TABLE);
			db.execSQL(Issuance.ISSUANCE_TABLE);
			db.execSQL(ReceiptTable.USER_RECEIPT_TABLE);
			db.execSQL(LastTransactionUpdateTable.LAST_TRANSACTION_DETAILS_TABLE);
				
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS PROG_DEFINATION");
		db.execSQL("DROP TABLE IF EXISTS TransactionCount");
		db.execSQL("DROP TABLE IF EXISTS ISSUANCE");
		db.execSQL("DROP TABLE IF EXISTS USER_RECEIPT");
		db.execSQL("DROP TABLE IF EXISTS LAST_TRANSACTION");
		// Every upgrade drops all the tables and rebuilds them empty, so stored data does not
		// survive a version change.
		onCreate(db);
	}
	

}
