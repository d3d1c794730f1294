/*
 * Holds one table definition read from the database XML: its name, its primary key and its field
 * names in the order they were added. The string constants are the element and attribute names
 * TableHandler matches while parsing.
 */
package com.tormerix.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableConfig implements Serializable {


    private static final long serialVersionUID = 1L;

    public static final String DATABASE = "Database";
    public static final String TABLE = "table";
    public static final String NAME = "name";
    public static final String PRIMARYKEY = "primaryKey";
    /**
     * Table and field elements both take their name from the same "name" attribute.
     */
    public static final String FILED = "field";
    public static final String FILED_NAME = "name";
    public static final String FILED_MAXLEN = "maxlen";
    public static final String VERSION = "version";
    public static final String DEFAULTTABLE = "defaultTable";


    /**
     * Holds only the field name; addTableFileds writes that package-private field directly.
     */
    public static class FieldDetail implements Serializable {
        private static final long serialVersionUID = 1L;

        String fieldName;

    }

    // 数据库中的表名
    private String mName;
    // 主键
    private String mPrimaryKey;
    // 存放字段详细的泛型集合
    private List<FieldDetail> mFields = new ArrayList<FieldDetail>();

    public TableConfig(String name) {
        this.mName = name;
    }

    public void setTableName(String name) {
        this.mName = name;
    }

    public String getTableName() {
        return this.mName;
    }

    public void setTablePrimaryKey(String primarykey) {
        this.mPrimaryKey = primarykey;
    }

    public String getTablePrimaryKey() {
        return this.mPrimaryKey;
    }

    /**
     * Appends in call order with no duplicate check, so a repeated name appears twice.
     */
    public void addTableFileds(String fieldName) {
        FieldDetail fieldDetail = new FieldDetail();
        fieldDetail.fieldName = fieldName;

        mFields.add(fieldDetail);
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this table's fields.
     */
    public List<FieldDetail> getTableFileds() {
        return mFields;
    }

    /**
     * Copies the names into a new list in field order: fields id and title give ["id", "title"].
     */
    public List<String> getColumsName() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < mFields.size(); i++) {
            list.add(mFields.get(i).fieldName);
        }
        return list;
    }

}
