/*
 * SAX handler that turns the database XML into a list of TableConfig objects plus the database
 * name, version and default table. startDocument starts an empty list. A Database element sets the
 * database-level values. Each table element creates a current TableConfig, and field elements
 * append to it. When the table element closes, it is added to the list. Callers read the results
 * through the getters after parsing.
 */
package com.tormerix.database;

import com.tormerix.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TableHandler extends DefaultHandler {
    private List<TableConfig> mTables;
    private String mDatabaseName = "";
    /**
     * Stays 1 unless a Database element supplies a version.
     */
    private int version = 1;
    private String defaultTable = "";
    private TableConfig table;

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Adds the current table when its element closes, after its nested fields have been
        // appended.
        if (TableConfig.TABLE.equals(qName)) {
            mTables.add(table);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {

        if (TableConfig.DATABASE.equals(qName)) {
            mDatabaseName = attributes.getValue(TableConfig.NAME);
            // Integer.parseInt throws NumberFormatException when the version attribute is absent
            // or not numeric, and that ends the parse.
            version = Integer.parseInt(attributes.getValue(TableConfig.VERSION));
            defaultTable = attributes.getValue(
                    TableConfig.DEFAULTTABLE);
            LogUtil.si(TableHandler.class, "mDatabaseName = " + mDatabaseName);
        }else if (TableConfig.TABLE.equals(qName)) {
            table = new TableConfig(attributes.getValue(TableConfig.NAME));

            LogUtil.si(TableHandler.class, "table name = "
                    + attributes.getValue(TableConfig.NAME));

            String primarykey = attributes.getValue(TableConfig.PRIMARYKEY);
            table.setTablePrimaryKey(primarykey);

            LogUtil.si(TableHandler.class, "table primarykey = " + primarykey);
        } else if (TableConfig.FILED.equals(qName)) {
            try {
                String filedName = attributes.getValue(TableConfig.FILED_NAME);

                LogUtil.si(getClass(), "filed = " + filedName);

                // Attaches the field to the table started most recently, so field elements must
                // come after a table element.
                table.addTableFileds(filedName);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startDocument() {
        // Each parse starts with a fresh list, so reusing the handler drops earlier tables; before
        // any parse getTables returns null.
        mTables = new ArrayList<TableConfig>();
    }


    public List<TableConfig> getTables() {
        return mTables;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public int getVersion() {
        return version;
    }

    /**
     * These setters override whatever the parse stored.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public String getDefaultTable() {
        return defaultTable;
    }

    public void setDefaultTable(String defaultTable) {
        this.defaultTable = defaultTable;
    }

}
