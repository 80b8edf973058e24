/*
 * Stores MqttMessage entries in table_message as titles, type, time and msg after an
 * auto-increment id. Rows come in one at a time through insertMessageItem, or as a batch through
 * addList. query() and getItem read rows back into MqttMessage objects and close their cursors,
 * while the queryTheCursor variants return open cursors for the caller to close.
 */
package com.dorredor.moa.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorredor.moa.beans.MqttMessage;

import java.util.ArrayList;

/**
 * 这个类管理数据库
 *
 */
public class DBManagerMessage {
	private MyDatabaseHelper helper;
	private SQLiteDatabase db;

	public DBManagerMessage (Context context) {
		helper = MyDatabaseHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * 添加消息列表
	 * 
	 * @param mList
	 */
	public void addList(ArrayList<MqttMessage> mList) {
		// 采用事务处理，确保数据完整性
		db.beginTransaction(); // 开始事务
		try {
			for (MqttMessage message : mList) {
				db.execSQL("insert into table_message values(null,?,?,?,?)",
						new Object[] { message.getTitles(), message.getType(),
								message.getTime(), message.getMsg()});
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			 db.endTransaction(); //处理完成
		}
	}


	/** 
     * 消息表插入一条数据
     *  
     * @param mMessage 
     */  
	public void insertMessageItem(MqttMessage mMessage) {
		insertMessageData(db, mMessage.getTitles(), mMessage.getType(),mMessage.getTime(),mMessage.getMsg());
	}
	
	/** 
     * 向表table_message插入一条数据
     *  
     * @param db 
     * @param titles 
     */  
    public void insertMessageData(SQLiteDatabase db, String titles, String type, String time , String msg) {  
        db.execSQL("INSERT INTO table_message VALUES (null,?,?,?,?)",  
                new Object[] { titles, type, time, msg});  
    }  
    
	/**
	 * 删除消息数据
	 */
	public void deleteData() {
		db.delete("table_message", "", new String[] {});
	}
	
	/**
	 * 删除消息
	 * @param mMessage
	 */
	public void deleteItem(MqttMessage mMessage){
		
		// Uses the id stored on the message object, so the item must have been read back from the
		// table.
		db.delete("table_message", "id = ?",new String[] { String.valueOf(mMessage.getId()) });
	}
	
	/**
	 * 查询消息表，返回List<MqttMessage>
	 * @return
	 */
	public ArrayList<MqttMessage> query() {
		ArrayList<MqttMessage> mList = new ArrayList<MqttMessage>();
		Cursor cursor = queryTheCursor();
		// Rows arrive newest first by their time text, and each id is read as a string.
		while (cursor.moveToNext()) {
			MqttMessage item = new MqttMessage();
			item.setId(cursor.getString(cursor.getColumnIndex("id")));
			item.setTitles(cursor.getString(cursor.getColumnIndex("titles")));
			item.setType(cursor.getString(cursor.getColumnIndex("type")));
			item.setTime(cursor.getString(cursor.getColumnIndex("time")));
			item.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
			
			mList.add(item);
		}
		cursor.close();
		return mList;
	}
	
	/**
	 * 根据条目id获取一个 mqtt message
	 * 
	 * @param id
	 */
	public MqttMessage getItem(int id) {
		MqttMessage item = new MqttMessage();
		// The int id is passed as text for the bound argument; for example, 12 becomes "12".
		Cursor c = queryTheCursor(id+"");
		if (c != null && c.moveToFirst()) {
			item.setId(c.getString(c.getColumnIndex("id")));
			item.setTitles(c.getString(c.getColumnIndex("titles")));
			item.setType(c.getString(c.getColumnIndex("type")));
			item.setTime(c.getString(c.getColumnIndex("time")));
			item.setMsg(c.getString(c.getColumnIndex("msg")));
		} 
		if (c != null) {
			c.close();
		}
		// When no row matches, an empty MqttMessage is returned rather than null.
		return item;
	}

	/**
	 * 查询消息
	 * @return  返回Cursor
	 */
	public Cursor queryTheCursor() {
		// The caller owns the returned cursor and must close it.
		Cursor c = db
				.rawQuery(
						"select id,titles,type,time,msg from table_message ORDER BY time DESC",
						null);
		return c;
	}

	
	/**
	 * 根据id查询消息
	 * 
	 * @param id
	 * @return  返回Cursor
	 */
	public Cursor queryTheCursor(String id) {
		Cursor c = db
				.rawQuery(
						"select id,titles,type,time,msg from table_message where id=?",
						new String[] { id });  
		return c;
	}
	/**
	 * 根据id查询message
	 * 
	 * @param num
	 * @return
	 */
	public Cursor queryTheCursorByNum(String num) {
		// Runs the same lookup as queryTheCursor(String); num is matched against the id column.
		Cursor curosr = db
				.rawQuery(
						"select id,titles,type,time,msg from table_message where id=?",
						new String[] { num });
		return curosr;
	}
	
	/*
	 * 关闭数据库
	 */
	public void closeDB() {
		db.close();
	}

	
}
