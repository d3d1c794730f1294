/*
 * SQLiteOpenHelper whose schema comes from DataBaseParams. onCreate creates every configured table
 * and records the table names through DataBaseConfig. onUpgrade compares the recorded names with
 * the configured ones: it drops tables that are no longer configured and creates new ones. It
 * rebuilds each kept table by renaming it to a _temp copy, recreating it, copying the columns that
 * still match and dropping the copy, then records the new list. onCreate and onUpgrade rely on
 * params, config and tableconfig, which only the second constructor sets.
 */
package com.tormerix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormerix.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 * 
 */

@SuppressWarnings("static-access")
public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * These stay null when only the four-argument constructor is used.
	 */
	private DataBaseParams params = null;
	private DataBaseConfig config = null;
	private List<TableConfig> tableconfig = null;

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		LogUtil.si(DataBaseHelper.class, "实例化数据库:name = " + name + " version = " + version);
		LogUtil.si(DataBaseHelper.class, "Instantiated database:name = " + name + " version = " + version);
	}

	public DataBaseHelper(Context context, DataBaseParams params, DataBaseConfig config){
		this(context,params.getDatabase_name(),null,params.getVersion());
		this.params = params;
		this.config = config;
		tableconfig = params.getmTableList();
	}

	/**
	 * The closing parenthesis comes with the last field, which for a one-field table is the key.
	 */
	private void createTable(SQLiteDatabase db ,TableConfig tableconfig){
		LogUtil.si(DataBaseHelper.class, "createTable");
		StringBuilder sb = new StringBuilder("create table if not exists ");
		String tableName = tableconfig.getTableName();
		LogUtil.si(DataBaseHelper.class, "tableName = " + tableName);
		String primaryKey = tableconfig.getTablePrimaryKey();
		LogUtil.si(DataBaseHelper.class, "primaryKey = " + primaryKey);
		List<TableConfig.FieldDetail> filedList = tableconfig.getTableFileds();
		sb.append(tableName);
		sb.append("(");
		// the first field becomes the autoincrement primary key, the rest are TEXT columns
		for(int i = 0 ; i < filedList.size() ; i++){
			if(i == 0){
				sb.append(filedList.get(i).fieldName+" integer primary key autoincrement"+(filedList.size() == 1 ? ")" : ","));
			}
			else if(i == filedList.size() - 1){
				sb.append(filedList.get(i).fieldName+" TEXT)");
			}
			else{
				sb.append(filedList.get(i).fieldName+" TEXT,");
			}
				
		}
		// Example: the fields id, name and age on table T give "create table if not exists T(id
		// integer primary key autoincrement,name TEXT,age TEXT)". An empty field list leaves "T("
		// unclosed, and execSQL rejects it.
		String debug_sql = sb.toString();
		LogUtil.si(DataBaseHelper.class, debug_sql);
		db.execSQL(sb.toString());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.si(DataBaseHelper.class, "onCreate");
		if(params.getmTableList() != null){
			for(TableConfig tableconfig : params.getmTableList()){
				LogUtil.si(DataBaseHelper.class, "createTable....");
				createTable(db,tableconfig);
			}
			// Refers to the field set in the constructor, not the loop variable of the same name,
			// so the saved names are those of params.getmTableList().
			config.backTables(tableconfig);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.si(DataBaseHelper.class, "onUpgrade");
		LogUtil.si(DataBaseHelper.class, "old version = "+oldVersion+" new version = "+newVersion);
		List<TableConfig> newTDList = new ArrayList<TableConfig>();
		List<String> oldTDList = config.getoldTables();
		List<String> allNewTables = new ArrayList<String>();
		for(int i = 0 ; i < tableconfig.size() ; i++){
			allNewTables.add(tableconfig.get(i).getTableName());
		}
		LogUtil.si(DataBaseHelper.class, "比对新老数据库结构...");
		LogUtil.si(DataBaseHelper.class, "Comparing old and new database structure...");
		// Tables are matched by name only; kept tables are collected in the order they were saved,
		// using their new configuration.
		if(oldTDList.size() != 0){
			for(int i = 0 ; i < oldTDList.size() ; i++){
				LogUtil.si(DataBaseHelper.class, "老数据库名称 = " + oldTDList.get(i));
				LogUtil.si(DataBaseHelper.class, "The old database name = "+oldTDList.get(i));
				if(!allNewTables.contains(oldTDList.get(i))){
					LogUtil.si(DataBaseHelper.class, "新数据库不包含此老数据库，删除");
					LogUtil.si(DataBaseHelper.class, "The new database doesn't contain the old database，deleting");
					dropTable(db,oldTDList.get(i));
				}
				else{
					newTDList.add(tableconfig.get(allNewTables.indexOf(oldTDList.get(i))));
				}
			}
		}
		for(TableConfig tableConfig : tableconfig){
			LogUtil.si(DataBaseHelper.class, "新数据库名称 = " + tableConfig.getTableName());
			LogUtil.si(DataBaseHelper.class, "The new database name = " + tableConfig.getTableName());
			// Tables absent from the saved list are created fresh and are not part of the
			// migration below.
			if(!oldTDList.contains(tableConfig.getTableName())){
				LogUtil.si(DataBaseHelper.class, "老数据库不包含此新数据库，创建");
				LogUtil.si(DataBaseHelper.class, "The old database doesn't contain this new database，creating");
				createTable(db,tableConfig);
			}
		}
		// Each kept table is rebuilt inside its own transaction. The existing column names come
		// from the column metadata of a "select *" query.
		for(TableConfig tabledetail : newTDList){
			db.beginTransaction();
			String tableName = tabledetail.getTableName();
			StringBuilder sql = new StringBuilder("select * from ");
			sql.append(tableName);
			Cursor cursor = db.rawQuery(sql.toString(), null);
			List<String> columnsNames = new ArrayList<String>();
			for(String name : cursor.getColumnNames()){
				columnsNames.add(name);
			}
			//sql语句: 更改表名
			db.execSQL("alter table "+tableName+" rename to "+tableName+"_temp");
			//sql脚本 创建表
			createTable(db,tabledetail);
			List<String> list = tabledetail.getColumsName();
			// Values are copied by position, and each configured column missing from the old table
			// gets an empty string; for example, old columns id and name with configured id, name
			// and phone give "insert into T select id, name, '' from T_temp".
			StringBuilder migrationSql = new StringBuilder("insert into "+tableName+" select ");
			for(String columnsName : list){
				if(columnsNames.contains(columnsName)){
					migrationSql.append(columnsName+", ");
				}
				else{
					migrationSql.append("'', ");
				}
			}
			String sql_ = migrationSql.toString();
			// Removes the trailing ", " left after the last column.
			sql_ = sql_.substring(0,sql_.length()-2);
			sql_ = sql_ + " from "+tableName+"_temp";
			LogUtil.si(DataBaseHelper.class, "数据库迁移 sql = "+sql_);
			LogUtil.si(DataBaseHelper.class, "Database migration sql = "+sql_);
			db.execSQL(sql_);
			dropTable(db, tableName+"_temp");
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		// Saving the new names lets the next upgrade compare against this schema.
		config.backTables(tableconfig);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		LogUtil.si(DataBaseHelper.class, "onOpen");
		super.onOpen(db);
	}
	
	/**
	 * "if exists" makes dropping a table that is not there a no-op.
	 */
	public void dropTable(SQLiteDatabase db,String tableName){
		StringBuilder sb = new StringBuilder("drop table if exists ");
		sb.append(tableName);
		db.execSQL(sb.toString());
	}
}
