/*
 * Stores which program each card is enrolled in, with its visit and value totals, in the ISSUANCE
 * table. A constructor call builds the helper, open() stores a writable handle in MyDatabase.s_db,
 * and the static methods then insert, update, look up or delete rows keyed by card number on that
 * handle. Look-ups read only the first matching row. They answer with a string: one field, several
 * fields joined by '|', or NOT EXISTS.
 */
package com.lantavel.loyaltyapp.loyalty_database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantavel.loyaltyapp.loyalty_database.db.MyDatabase;

public class Issuance {

	public static final String KEY_CUSTNAME = "customername";
	public static final String KEY_CARDNUMBER = "cardnumber";
	public static final String KEY_PROGRAMTYPE = "programtype";
	public static final String KEY_VISIT = "visit";
	public static final String KEY_VALUE = "value";
	public static final String KEY_ISREQUIRED = "isrequired";
	/**
	 * Created in MyDatabase.onCreate with the other loyalty tables.
	 */
	public static String ISSUANCE_TABLE = "create table ISSUANCE"
			+ " (id integer primary key autoincrement," + " "
			+ KEY_CUSTNAME + " text NOT NULL," + " " + KEY_CARDNUMBER
			+ " text NOT NULL," + " " + KEY_PROGRAMTYPE + " text NOT NULL,"
			+ " " + KEY_VISIT + " int," + " " + KEY_VALUE + " int," + " "
			+ KEY_ISREQUIRED + " text NOT NULL," + " FOREIGN KEY("
			+ KEY_PROGRAMTYPE + ") REFERENCES PROG_DEFINATION("
			+ ProgramDefination.KEY_PROGTYPE + ")" + ");";

	private final Context context;

	/**
	 * Static and replaced by each constructor call; deleteAll dereferences it, so an Issuance must
	 * have been built first.
	 */
	private static MyDatabase myDatabase;

	public Issuance(Context ctx) {
		this.context = ctx;
		myDatabase = new MyDatabase(context, MyDatabase.DATABASE_NAME,
				null, 1);
	}

	public static long insertIssuance(String customername, String cardNumber, String programtype,
			int visit, int value, String isrequired) {

		ContentValues initialval = new ContentValues();

		initialval.put(KEY_CUSTNAME, customername);
		initialval.put(KEY_CARDNUMBER, cardNumber);
		initialval.put(KEY_PROGRAMTYPE, programtype);
		initialval.put(KEY_VISIT, visit);
		initialval.put(KEY_VALUE, value);
		initialval.put(KEY_ISREQUIRED, isrequired);
		// Returns the new row id, or -1 if SQLite rejects the row, for example when a text
		// argument bound for a NOT NULL column is null.
		return MyDatabase.s_db.insert("ISSUANCE", null, initialval);

	}
	/**
	 * Despite the name this updates: it overwrites value on every row with the card number and
	 * returns how many rows changed, which is 0 when the card is unknown.
	 */
	public static long insertValue(int value,String cardNumber) {

		ContentValues initialval = new ContentValues();

		initialval.put(KEY_VALUE, value);
		return MyDatabase.s_db.update("ISSUANCE", initialval,
				KEY_CARDNUMBER + "=?", new String[] { cardNumber });		
		
	}
	public static long insertVisit(int visit,String cardNumber) {

		ContentValues initialval = new ContentValues();

		initialval.put(KEY_VISIT, visit);
		return MyDatabase.s_db.update("ISSUANCE", initialval,
				KEY_CARDNUMBER + "=?", new String[] { cardNumber });		
		
	}
	/**
	 * Sets both totals in one update statement, so no row is left with only one of them changed.
	 */
	public static long insertVisitValue(int visit, int value,String cardNumber) {

		ContentValues initialval = new ContentValues();

		initialval.put(KEY_VISIT, visit);
		initialval.put(KEY_VALUE, value);

		return MyDatabase.s_db.update("ISSUANCE", initialval,
				KEY_CARDNUMBER + "=?", new String[] { cardNumber });		
		
	}
	/**
	 * Answers with the program type of the first row for the card, or the marker NOT EXISTS when
	 * no row matches.
	 */
	public static String checkCard(String cardNumber) {

		Cursor c = MyDatabase.s_db.query("ISSUANCE", null, KEY_CARDNUMBER+ "=?",
				new String[] { cardNumber }, null, null, null);
		if (c.getCount() < 1) {
			c.close();
			return "NOT EXISTS";
		} else {
			c.moveToFirst();
			String programType = c.getString(c
					.getColumnIndex(KEY_PROGRAMTYPE));
			return programType;
		}
	}
	public static String getAllVisits(String cardNumber) {

		Cursor c = MyDatabase.s_db.query("ISSUANCE", null, KEY_CARDNUMBER+ "=?",
				new String[] { cardNumber }, null, null, null);
		if (c.getCount() < 1) {
			c.close();
			return "NOT EXISTS";
		} else {
			c.moveToFirst();
			String visit = c.getString(c
					.getColumnIndex(KEY_VISIT));
			
			return visit;
		}
	}
	public static String getAllValue(String cardNumber) {

		Cursor c = MyDatabase.s_db.query("ISSUANCE", null, KEY_CARDNUMBER+ "=?",
				new String[] { cardNumber }, null, null, null);
		if (c.getCount() < 1) {
			c.close();
			return "NOT EXISTS";
		} else {
			c.moveToFirst();
			String value = c.getString(c
					.getColumnIndex(KEY_VALUE));
			
			return value;
		}
	}
	/**
	 * Joins visit and value with '|', so visit 3 and value 50 give "3|50"; splitting on '|'
	 * recovers the two fields.
	 */
	public static String getAllVisitValue(String cardNumber) {

		Cursor c = MyDatabase.s_db.query("ISSUANCE", null, KEY_CARDNUMBER+ "=?",
				new String[] { cardNumber }, null, null, null);
		if (c.getCount() < 1) {
			c.close();
			return "NOT EXISTS";
		} else {
			c.moveToFirst();
			String visit = c.getString(c
					.getColumnIndex(KEY_VISIT));
			String value = c.getString(c
					.getColumnIndex(KEY_VALUE));
			
			return visit+"|"+value;
		}
	}
	
	/**
	 * Answers programtype|visit|value for the card; for type Gold, visit 4 and value 20 the result
	 * is "Gold|4|20", with visit read as an int.
	 */
	public static String getProType(String cardNumber) {

		Cursor c = MyDatabase.s_db.query("ISSUANCE", null, KEY_CARDNUMBER+ "=?",
				new String[] { cardNumber }, null, null, null);
		if (c.getCount() < 1) {
			c.close();
			return "NOT EXISTS";
		} else {
			c.moveToFirst();
			String programType = c.getString(c
					.getColumnIndex(KEY_PROGRAMTYPE));
			int visit = c.getInt(c
					.getColumnIndex(KEY_VISIT));
			String value = c.getString(c
					.getColumnIndex(KEY_VALUE));
			c.close();
			return programType+"|"+visit+"|"+value;
		}
	}
	/**
	 * Fetches a writable handle first, which reopens the database if s_db had been closed, then
	 * removes every row for the card.
	 */
	public static void deleteAll(String cardNumber){
		MyDatabase.s_db = myDatabase.getWritableDatabase();
		 MyDatabase.s_db.delete("ISSUANCE", KEY_CARDNUMBER+ "=?",
		            new String[] { cardNumber }); 
		 
		 
	}
	public Issuance open() {
		MyDatabase.s_db = myDatabase.getWritableDatabase();

		return this;

	}

	/**
	 * Closes the shared handle, which the other table classes also use.
	 */
	public void close() {
		MyDatabase.s_db.close();
	}

	public SQLiteDatabase getDatabaseInstance() {
		return MyDatabase.s_db;
	}

	/**
	 * Cursor over every issuance row; the caller must close it.
	 */
	public Cursor getInfo() {
		String[] columns = new String[] { KEY_CUSTNAME, KEY_CARDNUMBER,
				KEY_PROGRAMTYPE, KEY_VISIT, KEY_VALUE, KEY_ISREQUIRED };
		Cursor c = MyDatabase.s_db.query("ISSUANCE", columns, null, null, null, null,
				null, null);
		return c;
	}
}
