/*
 * Describes the reversaldata table through constants for its name, its column names and its CREATE
 * statement, plus a bean with a getter and setter for the id and each text column. The constants
 * are compile-time strings, so a database helper can use CREATE_TABLE without an instance. The
 * bean's id, flag, track, ICC, saved-data and transaction-id fields line up with the table's six
 * columns.
 */
package com.database;

public class ReversalDataModel {

    // Table name
    public static final String TABLE_NAME = "reversaldata";

    // Table columns names
    public static final String COLUMN_ID = "id";

    /**
     * The CREATE statement puts these after id in the order flag, ICC, track, saved data,
     * transaction id, which differs from the declaration order here; any code reading columns by
     * position must follow the statement.
     */
    public static final String COLUMN_REVERSALTAGS_KSN_TRACK_VALUE="reversaltrack";
    public static final String COLUMN_REVERSALTAGS_ICCDATAVALUE="reversalicc";
    public static final String COLUMN_REVERSAL_FLAG="reversalflag";
    public static final String COLUMN_REVERSAL_SAVED_DATA="reversalsave";
    public static final String COLUMN_REVERSAL_TRN_ID="reversaltranid";
    /**
     * Holds the value of the AUTOINCREMENT id column, which SQLite assigns on insert rather than
     * taking it from the caller.
     */
    private int id;
    private String reversalflag;
    private String reversaltrackdata;
    private String reversalsavedata;
    private String reversaliccdata;

    private String reversaltranid;
    private int isRead;

    public String getReversalflag() {
        return reversalflag;
    }

    public void setReversalflag(String reversalflag) {
        this.reversalflag = reversalflag;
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


    // Create table SQL query
    public static final String CREATE_TABLE =
            "CREATE TABLE " +TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_REVERSAL_FLAG + " TEXT,"
                    +COLUMN_REVERSALTAGS_ICCDATAVALUE + " TEXT,"
                    +COLUMN_REVERSALTAGS_KSN_TRACK_VALUE+ " TEXT,"
                    +COLUMN_REVERSAL_SAVED_DATA+ " TEXT,"
                    +COLUMN_REVERSAL_TRN_ID+ " TEXT"

                    + ");";



}
