/*
 * A plain holder with no logic. The getters return the stored objects themselves, so the table
 * list a caller receives is the same list, not a copy.
 */
package com.tormerix.database;

import java.util.List;

/**
 * The database described by assets/database.xml: file name, schema version, default table and
 * the tables.
 */
public class DataBaseParams {
	private String database_name;
	/**
	 * Stays 0, as the name, table and list stay null, until a setter runs.
	 */
	private int version;
	private String default_table;
	private List<TableConfig> mTableList;

	public String getDatabase_name() {
		return database_name;
	}

	public void setDatabase_name(String database_name) {
		this.database_name = database_name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getDefault_table() {
		return default_table;
	}

	public void setDefault_table(String default_table) {
		this.default_table = default_table;
	}

	public List<TableConfig> getmTableList() {
		return mTableList;
	}

	public void setmTableList(List<TableConfig> mTableList) {
		this.mTableList = mTableList;
	}
}
