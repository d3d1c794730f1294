/*
 * Every lookup, update and delete takes the key as a String, whatever the column's type.
 */
package com.tormerix.database.dao;

import java.util.List;

/**
 * Row access by primary key over one table.
 */
public interface BaseDao<T> {

	void deleteBy(String value);

	List<T> queryAll();

	T queryBy(String value);

	void insert(T model);

	void modifyBy(String value, T model);

	void deleteAll();
}
