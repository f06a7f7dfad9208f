/*
 * Static wrappers over ORMLite DAOs taken from DatabaseHelper, covering create, update, delete and
 * query for any entity class. None of them let a SQLException escape: the count-returning methods
 * yield 0 and the builder- or list-returning methods yield null. Only insert, deleteWhere,
 * queryAll and queryByFields are synchronized, all on the DbOperations class.
 */
package com.cn21.android.news.database;

import com.cn21.android.news.model.SearchEntity;
import com.cn21.android.news.utils.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public final class DbOperations {

	@SuppressWarnings("unchecked")
	public static synchronized <T> int insert(T obj) {
		int nCode = 0;
		try {
			// The DAO is chosen from obj's runtime class, so passing a subclass instance looks up
			// that subclass's DAO rather than its parent's.
			Dao<T, Integer> dao = DatabaseHelper.getInstance().daoOf((Class<T>) obj.getClass());
			// ORMLite's create returns the number of rows inserted, normally 1, and this method
			// returns 0 when it fails.
			nCode = dao.create(obj);
		} catch (SQLException e) {
			Logger.debug("DBAccessor", e.getMessage());
		}
		
		return nCode;
	}

	@SuppressWarnings("unchecked")
	public static <T> int update2(T obj) {
		int nCode = 0;
		try {
			Dao<T, Integer> dao = DatabaseHelper.getInstance().daoOf((Class<T>) obj.getClass());
			// Matches the row by the object's id and returns the rows changed. An object whose id
			// is not yet stored gives 0.
			nCode = dao.update(obj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nCode;
	}

	@SuppressWarnings("unchecked")
	public static <T> int delete2(T obj) {
		int nCode = 0;
		try {
			Dao<T, Integer> dao = DatabaseHelper.getInstance().daoOf((Class<T>) obj.getClass());
			nCode = dao.delete(obj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nCode;
	}

	public static synchronized <T> int deleteWhere(Class<T> cls, Where<T, Integer> where) {

		int nCode = 0;
		try {
			// The caller's Where is attached to a fresh DeleteBuilder. It is meant to come from
			// newDeleteWhere for the same class, filled in with conditions before this call.
			DeleteBuilder<T, Integer> builder = DatabaseHelper.getInstance().daoOf(cls).deleteBuilder();
			builder.setWhere(where);
			nCode = builder.delete();
		} catch (SQLException e) {
			Logger.debug("DBAccessor", e.getMessage());
		}

		return nCode;
	}

	public static <T> int deleteAll(Class<T> cls) {
		int nCode = 0;
		try {
			DeleteBuilder<T, Integer> builder = DatabaseHelper.getInstance().daoOf(cls).deleteBuilder();
			// No where clause is set, so every row of cls's table is deleted and the count is
			// returned.
			nCode = builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nCode;
	}

	public static void clearSearchHistory() {
		deleteAll(SearchEntity.class);
	}


	public static <T> Where<T, Integer> newDeleteWhere(Class<T> cls) {
		Where<T, Integer> where = null;

		try {
			// The returned Where belongs to a builder that is then dropped. The caller adds
			// conditions and passes the Where to deleteWhere, which runs it.
			DeleteBuilder<T, Integer> builder = DatabaseHelper.getInstance().daoOf(cls).deleteBuilder();
			where = builder.where();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return where;
	}

	public static <T> QueryBuilder<T, Integer> newQueryBuilder(Class<T> cls) {
		QueryBuilder<T, Integer> builder = null;
		try {
			builder = DatabaseHelper.getInstance().daoOf(cls).queryBuilder();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return builder;
	}

	public static synchronized <T> List<T> queryAll(Class<T> cls) {
		List<T> list = null;
		try {
			Dao<T, Integer> dao = DatabaseHelper.getInstance().daoOf(cls);
			// Returns null, not an empty list, when the query fails, so callers must check for
			// null.
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static synchronized <T> List<T> queryByFields(Class<T> cls, Map<String, Object> map) {
		List<T> entityList = null;
		try {
			Dao<T, Integer> entityDao = DatabaseHelper.getInstance().daoOf(cls);
			// Map keys are column names, and each value must equal that column. ORMLite binds the
			// values as query arguments, and the conditions are ANDed together.
			entityList = entityDao.queryForFieldValuesArgs(map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entityList;
	}
}
