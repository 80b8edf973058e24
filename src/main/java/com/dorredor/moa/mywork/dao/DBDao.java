/*
 * Opens one xUtils DbUtils handle to moa.db, schema version 3, in the CommonData.gFilePath
 * directory. The constructor opens it through onCreate, and subclasses use the db field directly.
 * Every method catches DbException and prints it. Queries then return null, and writes return as
 * if nothing happened, so callers cannot tell a failure from success and must check results for
 * null.
 */
package com.dorredor.moa.mywork.dao;

import android.content.Context;

import com.dorredor.moa.CommonData;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DBDao {

	/**
	 * This handle is shared with subclasses. It stays null if creation in onCreate failed. Every
	 * later call then throws NullPointerException, which the DbException handlers here do not
	 * catch.
	 */
	DbUtils db;
	public DbUtils.DaoConfig daoConfig ;
	public DBDao( Context con ){
		onCreate( con );
	}
	
	/**
	 * onCreate builds the config first and creates the handle from it. Any exception thrown on the
	 * way is printed and swallowed.
	 */
	public void onCreate(Context con) {
		try{
			daoConfig  = new DbUtils.DaoConfig( con );
			daoConfig.setDbName("moa.db");
			daoConfig.setDbVersion(3);
			daoConfig.setDbDir(CommonData.gFilePath);
			daoConfig.setDbUpgradeListener( new DbUtils.DbUpgradeListener(){

				@Override
				public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
					// Only a move from version 2 to version 3 adds the company_id column to
					// common_item. Any other pair of versions, for example 1 to 3, runs no
					// migration here.
					if( oldVersion == 2 && newVersion ==3 ){
						try {
							db.execNonQuery( "alter table common_item add column company_id text" );
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			});
			// The listener is set first: create runs it when it opens a database of an older version.
			// Only creates the handle when none exists, so a second call reuses the current db.
			if(db==null ){
				db= DbUtils.create( daoConfig );
			}
			// These two settings are applied on every call, including when an existing handle is
			// reused.
			db.configAllowTransaction(true);
			db.configDebug(true);
		}catch( Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * save and insert make the same call and differ only in their parameter type.
	 */
	public void save( Object obj ){
		try {
			db.save(obj);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public <E>void insert( E info ){
		try {
			db.save(info);
		} catch (DbException e) {
			e.getMessage();
			e.printStackTrace();
		}
	}

	public <E>void insertList( List<E> list ){
		try {
			db.saveAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both equality conditions are joined with AND. The result is null if the query failed.
	 */
	public <E> List<E> selectWhere( Class<E> clazz,String colName,Object colValue,String colName2,Object colValue2 ){
		List<E> result = null;
		try {	
			result = db.findAll( Selector.from( clazz ).where(colName, "=", colValue ).and(colName2, "=", colValue2));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public <E> List<E> selectWhere( Class<E> clazz,String colName,Object colValue ){
		List<E> result = null;
		try {	
			result = db.findAll( Selector.from( clazz ).where(colName, "=", colValue ) );
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The results are sorted by sortName in ascending order.
	 */
	public <E>List<E> selectWhereBySort( Class<E> clazz ,String colName,Object colValue,String sortName ){
		List<E> result = null;
		try {
			result = db.findAll( Selector.from( clazz ).where(colName, "=", colValue).orderBy( sortName) );
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * colValue is used as the SQL LIKE pattern exactly as given, so callers add the wildcards
	 * themselves. For example, "%abc%" matches any value containing abc, while "abc" with no
	 * wildcard matches only abc itself.
	 */
	public <E> List<E> selectListWhere( Class<E> clazz,String colName,Object colValue ){
		List<E> result = null;
		try {
			result = db.findAll( Selector.from( clazz ).where(colName, "like", colValue ) );
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public <E> List<E> selectListWhereBySort( Class<E> clazz ,String colName,Object colValue,String sortName ){
		List<E> result = null;
		try {
			result = db.findAll( Selector.from( clazz ).where(colName, "like", colValue).orderBy( sortName) );
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns one matching object, or null if there is no match or the query failed.
	 */
	public <E> E selectFirstWhere( Class<E> clazz ,String colName,Object colValue ){
		E result = null;
		try {
			result = db.findFirst( Selector.from( clazz ).where(colName, "=", colValue ) );
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * This method gives the same result as the three-argument deleteWhere, except that it accepts
	 * a value of any type rather than a String.
	 */
	public <E> void deleteByWhere( Class<E> clazz, String column, Object value ){
		try {
			db.delete( clazz, WhereBuilder.b(column, "=", value ));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public <E> void deleteAll( Class<E> clazz ){
		try {
			db.deleteAll( clazz );
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public <E> void deleteWhere(Class<E> clazz,String colName, String value1 ){
		try {
			WhereBuilder whereBuilder = WhereBuilder.b();	
			whereBuilder.expr(colName, "=",value1);
			db.delete( clazz,whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A row is deleted only when both columns match.
	 */
	public <E> void deleteWhere( Class<E> clazz,String colName,String value1,String colName2,String value2 ){
		try {
			WhereBuilder whereBuilder = WhereBuilder.b(); 
			whereBuilder.expr(colName, "=",value1).and(colName2, "=",value2);
			db.delete( clazz,whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns every row of the class's table, with no filter or ordering.
	 */
	public <E> List<E> select(Class<E> clazz ){
		List<E> result = null;
		try {
			result = db.findAll( clazz );
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The row to change is found by the object's id, and all mapped columns are written.
	 */
	public <E> void update( E info){
		try {
			db.update(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public <E> void updateList( List<E> list){
		try {
			db.updateAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
