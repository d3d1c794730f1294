/*
 * Reads the database schema from assets/database.xml with a SAX TableHandler into DataBaseParams.
 * It also saves the list of table names in the private SharedPreferences file "tables_info" and
 * reads it back, so that a later upgrade can compare the old set of tables with the configured
 * one. Names are stored as a count plus one key per index.
 */
package com.tormerix.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.tormerix.database.exception.BwDatabaseException;
import com.tormerix.log.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DataBaseConfig {
	private SharedPreferences tables;
	private SharedPreferences.Editor editor;
	/**
	 * The count key holds how many names were saved; the index keys tables_0 to tables_(count-1)
	 * hold the names.
	 */
	private static final String TABLENUM = "tables_num";
	private static final String TABLEINDEX = "tables_";
	private Context context;

	public DataBaseConfig(Context context){
		this.context = context;
		tables = context.getSharedPreferences("tables_info", context.MODE_PRIVATE);
		editor = tables.edit();
	}

	public List<String> getoldTables(){
		List<String> oldTables = new ArrayList<String>();
		int tablenum = tables.getInt(TABLENUM, 0);
		for(int i = 0 ; i < tablenum ; i++){
			// A missing index key yields the placeholder "unknow" instead of null.
			oldTables.add(tables.getString(TABLEINDEX+i, "unknow"));
		}
		return oldTables;
	}

	public void backTables(List<TableConfig> tables){
		LogUtil.si(DataBaseConfig.class, "保存老数据库结构");
		LogUtil.si(DataBaseConfig.class, "Save the old database structure.");
		// A null or empty list writes nothing, so the previously saved names stay. A shorter list
		// lowers the count, so old higher-index keys remain stored but unread; for example, after
		// saving 3 names and then 2, tables_2 is still present but ignored.
		if(tables != null && tables.size() > 0){
			LogUtil.si(DataBaseConfig.class, "保存老数据库结构");
			LogUtil.si(DataBaseConfig.class, "Save the old database structure.");
			editor.putInt(TABLENUM, tables.size());
			for(int i = 0 ; i < tables.size() ; i++){
				editor.putString(TABLEINDEX+i, tables.get(i).getTableName());
			}
		}
		// commit writes synchronously and runs even when nothing was put.
		editor.commit();
	}

	public DataBaseParams readDatabaseTable(){
		LogUtil.si(DataBaseConfig.class,"readDatabaseTable");
		DataBaseParams parmas = new DataBaseParams();
		TableHandler handler = null;
		InputStream is = null;
		AssetManager assetManager = null;
		try{
			assetManager = context.getResources().getAssets();
			is = assetManager.open("database.xml");
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			handler = new TableHandler();
			xmlReader.setContentHandler(handler);
			xmlReader.parse(new InputSource(new InputStreamReader(is,"UTF-8")));

			parmas.setDatabase_name(handler.getDatabaseName());
			parmas.setVersion(handler.getVersion());
			parmas.setDefault_table(handler.getDefaultTable());
			parmas.setmTableList(handler.getTables());
			is.close();
		}catch (Exception e) {
			e.printStackTrace();
			// Any failure, from a missing asset to a parse error, becomes this exception. It is
			// thrown without a throws clause, so BwDatabaseException is unchecked.
			throw new BwDatabaseException("Error reading database tables.");
		}
		return parmas;
	}
}
