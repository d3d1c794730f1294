/*
 * Holds the loyalty program definitions in PROG_DEFINATION: type, description, visit and value
 * targets, a program code and a from/to date range. Rows are written through
 * insertProgramDefination, createProgram or updateProgram and looked up by code, description or
 * id. Like the other table classes it keeps a static helper set by its constructor and works
 * through MyDatabase.s_db, which open(), the getters and several writers reassign before use.
 */
package com.lantavel.loyaltyapp.loyalty_database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantavel.loyaltyapp.loyalty_database.db.MyDatabase;

import java.util.HashMap;
import java.util.Set;

public class ProgramDefination {
	
	public static final String KEY_ID = "id";
	public static final String KEY_PROGTYPE = "progtype";
	public static final String KEY_PROGDESC = "progdesc";
	public static final String KEY_VISIT = "visit";
	public static final String KEY_VALUE = "value";
	public static final String KEY_FROMDATE = "fromdate";
	public static final String KEY_TODATE = "todate";
	public static final String KEY_PROGCODE = "progcode";
	
	/**
	 * progcode is the key that updateProgram, deleteProgram and getProgramDetail match on, but the
	 * schema does not make it unique, so those calls touch every row that shares a code.
	 */
	public static String PROGRAM_DEFINATION_TABLE = "create table "
			+ " PROG_DEFINATION(" + " " + KEY_ID
			+ " integer primary key autoincrement," + " " + KEY_PROGTYPE
			+ " text NOT NULL," + " " + KEY_PROGDESC + " text NOT NULL,"
			+ " " + KEY_VISIT + " int," + " " + KEY_VALUE + " int," + " "+KEY_PROGCODE+" text Not null, "
			+ " "+KEY_FROMDATE+ " text NOT NULL," + " " + KEY_TODATE + " text NOT NULL);";

	private final Context context;

	/**
	 * Static, so the latest constructor call decides which helper the static methods use; a static
	 * method called before any constructor finds it null.
	 */
	private static MyDatabase myDatabase;

	public ProgramDefination(Context ctx) {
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
	 * Returns the new row id, or -1 when SQLite rejects the row; a null text argument for a NOT
	 * NULL column gives -1.
	 */
	public static long insertProgramDefination(String programtype,
			String progdesc, int visit, float value, String fromdate,
			String todate, String progcode) {

		ContentValues initialval = new ContentValues();

		initialval.put(KEY_PROGTYPE, programtype);
		initialval.put(KEY_PROGDESC, progdesc);
		initialval.put(KEY_VISIT, visit);
		initialval.put(KEY_VALUE, value);
		initialval.put(KEY_FROMDATE, fromdate);
		initialval.put(KEY_TODATE, todate);
		initialval.put(KEY_PROGCODE, progcode);
		return MyDatabase.s_db.insert("PROG_DEFINATION", null, initialval);

	}

	/**
	 * Stores a program the host created, as the create screens hold it: visits and value as
	 * typed (the value with the locale's decimal separator).
	 */
	public long createProgram(String programtype, String progdesc, String visit, String value,
			String fromdate, String todate, String progcode) {
		// Visit " 3 " parses to 3 and value "12,5" becomes 12.5f after the comma is swapped for a
		// dot; text that does not parse throws NumberFormatException.
		return insertProgramDefination(programtype, progdesc, Integer.parseInt(visit.trim()),
				Float.parseFloat(value.trim().replace(',', '.')), fromdate, todate, progcode);
	}

	/**
	 * Every value is stored as its toString() text, so column types come only from SQLite's column
	 * affinity; a null map value throws on toString().
	 */
	public static void insert(HashMap<String, Object> hmap, String tableName) {
		MyDatabase.s_db = myDatabase.getWritableDatabase();
		Set<?> set = hmap.keySet();
		ContentValues cV = new ContentValues();
		for (Object str : set) {
			cV.put(str.toString(), hmap.get(str.toString()).toString());
		}
		MyDatabase.s_db.insert(tableName, null, cV);

	}

	/**
	 * Distinct lookup by primary key; the cursor comes back already moved to its first row, and it
	 * has zero rows when nothing matches.
	 */
	public static Cursor getUser(long rowId) {

		Cursor mCursor = MyDatabase.s_db.query(true, "PROG_DEFINATION", new String[] {

				KEY_PROGTYPE, KEY_VISIT, KEY_VALUE, KEY_PROGDESC }, KEY_ID + "="
				+ rowId, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Matches the id column, not a user name, and answers progtype|visit|value|progdesc, such as
	 * "Visit|5|100|Lunch offer" for a five-visit program; it answers NOT EXISTS when the id is
	 * absent.
	 */
	public static String checkUsername(String username) {

		Cursor c = MyDatabase.s_db.query("PROG_DEFINATION", null, KEY_ID + "=?",
				new String[] { username }, null, null, null);
		if (c.getCount() < 1) {
			c.close();
			return "NOT EXISTS";
		} else {
			c.moveToFirst();
			String progType = c.getString(c.getColumnIndex(KEY_PROGTYPE));
			int visit = c.getInt(c.getColumnIndex(KEY_VISIT));
			String value = c.getString(c.getColumnIndex(KEY_VALUE));
			String progdesc = c.getString(c.getColumnIndex(KEY_PROGDESC));
			
			c.close();
			return progType + "|" + visit + "|" + value + "|" + progdesc;

		}

	}

	public static Cursor displayProgram(SQLiteDatabase database) {
		String columns[] = { KEY_PROGTYPE, KEY_PROGDESC, KEY_PROGCODE };
		Cursor c = MyDatabase.s_db.query("PROG_DEFINATION", columns, null, null, null,
				null, null);
		return c;
	}
	public static Cursor getProgramDetail(SQLiteDatabase database, String programcode) {
		String columns[] = { KEY_PROGTYPE, KEY_PROGDESC, KEY_VALUE, KEY_VISIT, KEY_PROGCODE,KEY_TODATE,KEY_FROMDATE };
		Cursor c = MyDatabase.s_db.query("PROG_DEFINATION", columns,  KEY_PROGCODE+ "=?",
				new String[] { programcode }, null, null, null);
		return c;
	}
	
	/**
	 * Finds a program by its description and answers type|description from the first match.
	 */
	public static String getProType(String progdesc) {

		Cursor c = MyDatabase.s_db.query("PROG_DEFINATION", null, KEY_PROGDESC+ "=?",
				new String[] { progdesc }, null, null, null);
		if (c.getCount() < 1) {
			c.close();
			return "NOT EXISTS";
		} else {
			c.moveToFirst();
			String programType = c.getString(c
					.getColumnIndex(KEY_PROGTYPE));
			String progDesc = c.getString(c
					.getColumnIndex(KEY_PROGDESC));
						
			return programType+"|"+progDesc;
		}
	}
	/**
	 * The table name goes into the SQL text as it is given, so it must be the plain name of an
	 * existing table.
	 */
	public static Cursor getAllData(String tableName){
		MyDatabase.s_db = myDatabase.getWritableDatabase();
	return  MyDatabase.s_db.rawQuery("Select * from " + tableName, null);
	}
	public static Cursor getProDescCount(SQLiteDatabase database) {
		String columns[] = { KEY_PROGDESC };
		Cursor c = MyDatabase.s_db.query("PROG_DEFINATION", columns, null, null, null,
				null, null);
		return c;
	}
	public static Cursor checkProgramCode(String program_code){
	Cursor cursor=	MyDatabase.s_db.query("PROG_DEFINATION", null, KEY_PROGCODE+ "=?",
				new String[] { program_code }, null, null, null);
		return cursor;
	}

	/**
	 * Returns the shared handle after opening it; this also prepares the static methods that read
	 * MyDatabase.s_db directly.
	 */
	public SQLiteDatabase open() {
		MyDatabase.s_db = myDatabase.getWritableDatabase();
		MyDatabase.s_db = myDatabase.getReadableDatabase();
		return MyDatabase.s_db;
	}

	public void close() {
		MyDatabase.s_db.close();
	}
	
	public Cursor getInfo() {
		String[] columns = new String[] { KEY_PROGTYPE, KEY_PROGDESC,
				KEY_VISIT, KEY_VALUE, KEY_FROMDATE, KEY_TODATE };
		Cursor c = MyDatabase.s_db.query("PROG_DEFINATION", columns, null, null, null,
				null, null, null);
		return c;
	}
	public Cursor display(SQLiteDatabase database){
		String columns[] = { KEY_PROGDESC, KEY_FROMDATE , KEY_TODATE,
				KEY_PROGCODE,KEY_TODATE};
		Cursor c = MyDatabase.s_db.query("PROG_DEFINATION", columns, null,
				null, null, null, null);
		return c;
		
	}

	public void deleteProgram(String programcode) {
		MyDatabase.s_db = myDatabase.getWritableDatabase();
		 MyDatabase.s_db.delete("PROG_DEFINATION", KEY_PROGCODE+ "=?",
	            new String[] { programcode });  
		 
	}
	/**
	 * Matches on progcode and rewrites all columns of those rows; returns the number of rows
	 * changed, which is 0 when the code is unknown.
	 */
	public long updateProgram(String programtype,
			String progdesc, int visit, float value, String fromdate,
			String todate, String progcode) {

		ContentValues initialval = new ContentValues();

		initialval.put(KEY_PROGTYPE, programtype);
		initialval.put(KEY_PROGDESC, progdesc);
		initialval.put(KEY_VISIT, visit);
		initialval.put(KEY_VALUE, value);
		initialval.put(KEY_FROMDATE, fromdate);
		initialval.put(KEY_TODATE, todate);
		initialval.put(KEY_PROGCODE, progcode);
		
		MyDatabase.s_db = myDatabase.getWritableDatabase();

		return MyDatabase.s_db.update("PROG_DEFINATION", initialval,
				KEY_PROGCODE + "=?", new String[] { progcode });

	}

}
