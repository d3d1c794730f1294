/*
 * Defines the reversaldata table's name, column names and CREATE statement, which DatabaseHelper
 * uses to build the schema and map rows, together with a plain bean holding one row's values.
 */
package com.repository.model;

public class ReversalDataModel {

    public static final String TABLE_NAME = "reversaldata";

    public static final String COLUMN_ID = "id";
    /**
     * Changing any of these strings renames a column only in newly created databases; existing
     * ones keep the old names until DatabaseHelper's version changes and onUpgrade recreates the
     * table.
     */
    public static final String COLUMN_REVERSAL_FLAG = "reversalfalg";
    public static final String COLUMN_REVERSALTAGS_ICCDATAVALUE = "reversalicc";
    public static final String COLUMN_REVERSALTAGS_KSN_TRACK_VALUE = "reversaltrack";
    public static final String COLUMN_REVERSAL_SAVED_DATA = "reversalsave";
    public static final String COLUMN_REVERSAL_TRN_ID = "reversaltranid";


    /**
     * AUTOINCREMENT makes SQLite assign increasing ids that are not reused after deletes; the five
     * TEXT columns have no constraints, so they accept NULL and duplicates.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_REVERSAL_FLAG + " TEXT,"
                    + COLUMN_REVERSALTAGS_ICCDATAVALUE + " TEXT,"
                    + COLUMN_REVERSALTAGS_KSN_TRACK_VALUE + " TEXT,"
                    + COLUMN_REVERSAL_SAVED_DATA + " TEXT,"
                    + COLUMN_REVERSAL_TRN_ID + " TEXT"
                    + ");";

    /**
     * Stays 0 until setId copies the database-assigned value; inserts do not write it.
     */
    private int id;
    private int isRead;
    private String reversalfalg;
    private String reversaliccdata;
    private String reversaltrackdata;
    private String reversalsavedata;
    private String reversaltranid;

    public String getReversalfalg() {
        return reversalfalg;
    }

    public void setReversalfalg(String reversalfalg) {
        this.reversalfalg = reversalfalg;
    }

    public String getReversaliccdata() {
        return reversaliccdata;
    }

    public void setReversaliccdata(String reversaliccdata) {
        this.reversaliccdata = reversaliccdata;
    }

    public String getReversaltrackdata() {
        return reversaltrackdata;
    }

    public void setReversaltrackdata(String reversaltrackdata) {
        this.reversaltrackdata = reversaltrackdata;
    }

    public String getReversalsavedata() {
        return reversalsavedata;
    }

    public void setReversalsavedata(String reversalsavedata) {
        this.reversalsavedata = reversalsavedata;
    }

    /**
     * No-argument constructor that DatabaseHelper calls before filling the fields from a cursor
     * row.
     */
    public ReversalDataModel() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReversaltranid() {
        return reversaltranid;
    }

    public void setReversaltranid(String reversaltranid) {
        this.reversaltranid = reversaltranid;
    }
}
