/*
 * Opens moa.db at schema version 6 through SQLiteOpenHelper and hands one shared instance to the
 * DB manager classes. A new database runs onCreate, which builds table_diyicon, table_message and
 * table_menu directly in their latest layout. An older file runs onUpgrade instead, which migrates
 * table_diyicon step by step and adds table_menu.
 */
package com.dorredor.moa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {
	private final static int DATABASE_VERSION = 6;
	private final static String DATABASE_NAME = "moa.db";
	/**
	 * Created on the first getInstance call and then returned to every later caller.
	 */
	private static MyDatabaseHelper mInstance = null;
	final String CREATE_TABLE_DIYICON="CREATE TABLE table_diyicon (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR,  orderId integer, selected integer,url VARCHAR,type VARCHAR,isDelete VARCHAR,key VARCHAR,companyId VARCHAR)";
	final String CREATE_TABLE_Message="CREATE TABLE table_message (id INTEGER PRIMARY KEY AUTOINCREMENT, titles VARCHAR,  type VARCHAR, time VARCHAR,msg VARCHAR)";
	final String CREATE_TABLE_MENU="CREATE TABLE table_menu (id INTEGER PRIMARY KEY AUTOINCREMENT,company_id VARCHAR, version integer,menu VARCHAR,firstIn VARCHAR,ext1 VARCHAR,ext2 VARCHAR)";
	Context context;
	DBManager dbManager;
	
	public static MyDatabaseHelper getInstance(Context con) {
		if (mInstance == null) {
			// Keeps the application context rather than the caller's, since the static instance
			// outlives any one screen.
			mInstance = new MyDatabaseHelper(con.getApplicationContext());
		}
		return mInstance;
	}
 
	public MyDatabaseHelper (Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context=context;
	}
	
	//onCreate会在一开始创造数据库时调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		// An exception in any CREATE statement is printed and not rethrown, and the statements
		// after it do not run.
		try{
			db.execSQL(CREATE_TABLE_DIYICON);  
			db.execSQL(CREATE_TABLE_Message);  
			db.execSQL(CREATE_TABLE_MENU);  
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    /**
     * Each block tests oldVersion, so the steps after the old version run in turn: a version 2
     * database gets the version 3, 4 and 6 steps, a version 5 one the version 6 step only.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//升级到版本3时，上班签到和打卡转变为一个签到签退，下班签退删去
		if(oldVersion<3){
			// Reads only the four columns that exist before version 6. Rows are updated or deleted
			// by id while the cursor walks the table.
			Cursor c = db.rawQuery("select id,name,orderId,selected from table_diyicon", null);
			 while (c.moveToNext()) {
				 if("上班签到".equals(c.getString(c.getColumnIndex("name")))||"打卡".equals(c.getString(c.getColumnIndex("name")))){
					String id = c.getString(c.getColumnIndex("id"));
					ContentValues cv = new ContentValues();  
					cv.put("name", "签到签退");  
					db.update("table_diyicon", cv, "id=?", new String[] {id});  
				 }
				 if("下班签退".equals(c.getString(c.getColumnIndex("name")))){
					 String id = c.getString(c.getColumnIndex("id"));
					 db.delete("table_diyicon", "id = ?",new String[] { String.valueOf(id)});
				 }
			 }
			 c.close();
		}
		//升级到版本4时，增加以下项目
		if(oldVersion<4){
			// Each insert gives four values, matching the four columns the table has before the
			// version 6 step. That step must stay after this one, or the value count would not
			// match the column count. The eight rows take orderId 43 to 50, with selected 0.
			db.execSQL("insert into table_diyicon values(null,?,?,?)",
					new Object[] { "入职登记", 43 ,0});
			db.execSQL("insert into table_diyicon values(null,?,?,?)",
					new Object[] { "录用审批", 44 ,0});
			db.execSQL("insert into table_diyicon values(null,?,?,?)",
					new Object[] { "调薪调岗", 45 ,0});
			db.execSQL("insert into table_diyicon values(null,?,?,?)",
					new Object[] { "工作交接", 46 ,0});
			db.execSQL("insert into table_diyicon values(null,?,?,?)",
					new Object[] { "我的项目日志", 47 ,0});
			db.execSQL("insert into table_diyicon values(null,?,?,?)",
					new Object[] { "创建项目日志", 48 ,0});
			db.execSQL("insert into table_diyicon values(null,?,?,?)",
					new Object[] { "我的周报", 49 ,0});
			db.execSQL("insert into table_diyicon values(null,?,?,?)",
					new Object[] { "新建周报", 50 ,0});
		}
		if(oldVersion<6){
			//table_diyicon增加url,type,isDelete,key,companyId字段,增加table_menu表
			String ADD_COLUMNS = "ALTER TABLE table_diyicon ADD url VARCHAR";
			db.execSQL(ADD_COLUMNS);
			ADD_COLUMNS="ALTER TABLE table_diyicon ADD type VARCHAR";
			db.execSQL(ADD_COLUMNS);
			ADD_COLUMNS="ALTER TABLE table_diyicon ADD isDelete VARCHAR";
			db.execSQL(ADD_COLUMNS);
			ADD_COLUMNS="ALTER TABLE table_diyicon ADD key VARCHAR";
			db.execSQL(ADD_COLUMNS);
			ADD_COLUMNS="ALTER TABLE table_diyicon ADD companyId VARCHAR";
			db.execSQL(ADD_COLUMNS);
			// Rows that existed before this step, including the version 4 rows, get null in the
			// new columns. Queries filtered by companyId therefore do not return them.
			db.execSQL(CREATE_TABLE_MENU);
		}
		//when adding diyicon in new version,set orderId more than 42
	}
		    
	// 判断某张表是否存在
	private boolean IsTableExist(SQLiteDatabase db,String table) {
		boolean isTableExist = true;
		//查找表名为table的记录,判断table表是否存在
		Cursor c=db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
		// If the count query returns no row, the method still returns true; only a count of 0
		// returns false.
		if(c.moveToNext()){
			int count = c.getInt(0);
			if ( count == 0){
				isTableExist=false;
			}
		}
		c.close();
		return isTableExist;
	}

}
