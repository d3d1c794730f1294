/*
 * Stores and loads BaseModel rows in one SQLite table through the shared DataBaseManager
 * singleton. Subclasses supply the row conversions in both directions: cursorToModel and
 * modelToValues. Callers must call init with a table name and key column first; every operation
 * except doSQL checks the init flag and throws BwDatabaseException otherwise. Exceptions raised
 * inside the try blocks are rethrown as BwDatabaseException with only the original message.
 * Queries return null, not an empty list, when no rows match.
 */
package com.tormerix.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.tormerix.database.DataBaseManager;
import com.tormerix.database.exception.BwDatabaseException;
import com.tormerix.database.model.BaseModel;
import com.tormerix.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDbManagerDao implements BaseDao<BaseModel> {
    protected DataBaseManager dbManager;
    /**
     * These defaults are never used by the CRUD methods, because each one refuses to run until
     * init has replaced them.
     */
    private String table_name = "transaction_data";
    private String primaryKey = "trace";
    /**
     * Guard checked by nearly every method; it is set only by init and is never reset.
     */
    private boolean init = false;

    /**
     * @param tableName  表名
     * @param primarykey 主键名
     */
    public void init(String tableName, String primarykey) {
        // dbManager is assigned only here, so init must run before any call that uses the manager.
        dbManager = DataBaseManager.getInstance();
        this.table_name = tableName;
        this.primaryKey = primarykey;
        this.init = true;
    }

    @Override
    public void deleteBy(String value) {
        if (init) {
            try {
                // The key value is bound as a selection argument, so quotes in it need no
                // escaping.
                dbManager.deleteData(table_name, primaryKey + " " + "=?", new String[]{value});
            } catch (Exception e) {
                throw new BwDatabaseException(e.getMessage());
            }

        } else {
            throw new BwDatabaseException("please init BaseDbManagerDao first!");
        }
    }

    @Override
    public List<BaseModel> queryAll() {
        if (init) {
            List<BaseModel> models = new ArrayList<BaseModel>();
            Cursor cursor = null;
            try {
                cursor = dbManager.queryAll(table_name);
                // A null or empty cursor gives null rather than an empty list, so callers must
                // check for null.
                if (cursor == null || cursor.getCount() == 0) {
                    return null;
                }
                // 将每一条数据封装成对应对象保存在一个集合中
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Rows are read by absolute position 0 to getCount()-1; with three rows,
                    // positions 0, 1 and 2 are visited, and the log numbers them 1 to 3.
                    cursor.moveToPosition(i);
                    BaseModel basemodel = cursorToModel(cursor);
                    // Each record is logged twice, once in Chinese and once in English.
                    LogUtil.si(getClass(), "查询到交易记录[" + (i + 1) + "]:" + basemodel.toString());
                    LogUtil.si(getClass(), "Query to the transaction records[" + (i + 1) + "]:" + basemodel.toString());
                    models.add(basemodel);

                }
                cursor.close();
            } catch (Exception e) {
                throw new BwDatabaseException(e.getMessage());
            }

            return models;
        } else {
            throw new BwDatabaseException("please init BaseDbManagerDao first!");
        }
    }

    @Override
    public BaseModel queryBy(String value) {

        if (init) {
            Cursor cursor = null;
            try {
                // Here the value is inlined instead of bound; sqlEscapeString quotes it and
                // doubles inner quotes, so O'Neil becomes 'O''Neil'.
                cursor = dbManager.queryBy(table_name, primaryKey + " = " + DatabaseUtils.sqlEscapeString(value));
                if (cursor == null) {
                    return null;
                }

                if (cursor.getCount() == 0) {
                    return null;
                }
                // No moveToPosition is called before this, so cursorToModel receives the cursor as
                // the manager returned it.
                BaseModel basemodel = cursorToModel(cursor);
                LogUtil.si(getClass(), "查询到单笔交易记录:" + basemodel.toString());
                LogUtil.si(getClass(), "Query to the single transaction records:" + basemodel.toString());
                cursor.close();
                return basemodel;
            } catch (Exception e) {
                throw new BwDatabaseException(e.getMessage());
            }
        } else {
            throw new BwDatabaseException("please init BaseDbManagerDao first!");
        }

    }

    /**
     * condition is used as the selection exactly as given, so any literals in it must already be
     * quoted or escaped by the caller.
     */
    public List<BaseModel> queryByCondition(String condition) {

        if (init) {
            List<BaseModel> models = new ArrayList<BaseModel>();
            Cursor cursor = null;
            try {
                cursor = dbManager.queryBy(table_name, condition);

                if (cursor == null) {
                    return null;
                }

                if (cursor.getCount() == 0) {
                    return null;
                }
                // 将每一条数据封装成对应对象保存在一个集合中
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    BaseModel basemodel = cursorToModel(cursor);
                    models.add(basemodel);
                }
                // Logging happens after the cursor has been fully read, first as a count and then
                // record by record.
                LogUtil.si(getClass(), "查询到" + models.size() + "笔交易记录:");
                LogUtil.si(getClass(), "Query to " + models.size() + " transaction record:");
                for (int i = 0; i < models.size(); i++) {
                    LogUtil.si(getClass(), "第" + (i + 1) + "笔交易数据:" + models.get(i).toString());
                    LogUtil.si(getClass(), "Number " + (i + 1) + " trading data:" + models.get(i).toString());
                }
                cursor.close();
            } catch (Exception e) {
                throw new BwDatabaseException(e.getMessage());
            }

            return models;

        }


        // Reached only when init is false, because the initialised branch always returns or
        // throws.
        throw new BwDatabaseException("please init BaseDbManagerDao first!");
    }

    @Override
    public void insert(BaseModel baseModel) {
        if (init) {
            try {
                // The column values come entirely from the subclass's modelToValues.
                dbManager.insertData(table_name, modelToValues(baseModel));
            } catch (Exception e) {
                throw new BwDatabaseException(e.getMessage());
            }
        } else {
            throw new BwDatabaseException("please init BaseDbManagerDao first!");
        }
    }

    @Override
    public void modifyBy(String value, BaseModel basemodel) {
        if (init) {
            try {
                // Rewrites every column that modelToValues supplies on the row or rows whose key
                // column equals value.
                dbManager.updataData(table_name, modelToValues(basemodel), primaryKey + " =?",
                        new String[]{value});
            } catch (Exception e) {
                throw new BwDatabaseException(e.getMessage());
            }
        } else {
            throw new BwDatabaseException("please init BaseDbManagerDao first!");
        }
    }

    public void modifyByCondition(String key, String value, BaseModel basemodel) {
        if (init) {
            try {
                // key is concatenated into the clause as a column name, while value is bound as an
                // argument.
                dbManager.updataData(table_name, modelToValues(basemodel), key + " =?",
                        new String[]{value});
            } catch (Exception e) {
                throw new BwDatabaseException(e.getMessage());
            }
        } else {
            throw new BwDatabaseException("please init BaseDbManagerDao first!");
        }
    }

    /**
     * where is a key value, not a clause: it selects rows by primaryKey, and only the single
     * column key is set to value.
     */
    public void modifyColum(String where, String key, String value) {
        if (init) {
            try {
                ContentValues values = new ContentValues();
                values.put(key, value);
                dbManager.updataData(table_name, values, primaryKey + " =?", new String[]{where});
            } catch (Exception e) {
                throw new BwDatabaseException(e.getMessage());
            }
        } else {
            throw new BwDatabaseException("please init BaseDbManagerDao first!");
        }
    }

    public void modifyColum(String where, ContentValues contentValues) {
        if (init) {
            try {
                // This overload takes where as a complete selection clause with no arguments, so
                // any literals must be embedded and escaped in it.
                dbManager.updataData(table_name, contentValues, where, null);
            } catch (Exception e) {
                throw new BwDatabaseException(e.getMessage());
            }
        } else {
            throw new BwDatabaseException("please init BaseDbManagerDao first!");
        }
    }

    @Override
    public void deleteAll() {
        if (init) {
            try {
                dbManager.deleteAll(table_name);
            } catch (Exception e) {
                throw new BwDatabaseException(e.getMessage());
            }
        } else {
            throw new BwDatabaseException("please init BaseDbManagerDao first!");
        }

    }

    /**
     * Runs arbitrary SQL directly and, unlike the other operations, does not check the init flag.
     */
    public void doSQL(String sql) {
        try {
            dbManager.execSQL(sql);
        } catch (Exception e) {
            throw new BwDatabaseException(e.getMessage());
        }
    }


    /**
     * Must build one model from the cursor's current or chosen row; queryAll and queryByCondition
     * call it once per positioned row.
     */
    protected abstract BaseModel cursorToModel(Cursor cursor);

    /**
     * Maps a model to column values; insert and both model-based update methods rely on it.
     */
    protected abstract ContentValues modelToValues(BaseModel basemodel);


}
