/*
 * Defines the saletrnstatus table, an auto-assigned id plus one TEXT status column, and a bean for
 * one row, which DatabaseHelper uses to insert and read the status.
 */
package com.repository.model;

public class SaleTransactionStatusModel {

    public static final String TABLE_NAME = "saletrnstatus";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TASK_STATUS = "taskstatus";

    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_TASK_STATUS + " TEXT"
                    + ");";

    private int id;
    /**
     * Package-private, unlike id, so classes in this package can read and write it without the
     * accessors.
     */
    String taskStatus;

    public SaleTransactionStatusModel() {
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

}
