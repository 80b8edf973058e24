/*
 * Reads and writes channel rows in table_diyicon through one writable database taken from the
 * shared MyDatabaseHelper instance. Rows go in either inside one transaction through add, or one
 * at a time through insertChannelItem and insertDiyIconData. The list helpers first stamp each
 * item's list position as orderId and the current CommonData.companyId. Methods that return a
 * Cursor leave closing it to the caller, while query() reads and closes its own cursor.
 */
package com.dorredor.moa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorredor.moa.CommonData;
import com.example.slidingmenuwangyi.bean.ChannelItem;

import java.util.ArrayList;

/**
 * 这个类管理数据库
 *
 */
public class DBManager {
	private MyDatabaseHelper helper;
	private SQLiteDatabase db;

	public DBManager (Context context) {
		helper = MyDatabaseHelper.getInstance(context.getApplicationContext());
		db = helper.getWritableDatabase();
	}

	/**
	 * 添加频道
	 * 
	 * @param channelList
	 */
	public void add(ArrayList<ChannelItem> channelList) {
		// 采用事务处理，确保数据完整性
		db.beginTransaction(); // 开始事务
		try {
			for (ChannelItem channel : channelList) {
				// All eight values in the table's column order, as insertDiyIconData gives them.
				db.execSQL("insert into table_diyicon values(null,?,?,?,?,?,?,?,?)",
						new Object[] { channel.getName(), channel.getOrderId(),
						channel.getSelected(), channel.getUrl(), channel.getType(),
						channel.getIsDelete(), channel.getKey(), channel.getCompanyId() });
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			// A failure is only printed and not rethrown. setTransactionSuccessful is then
			// skipped, so endTransaction rolls back every row of this call and the caller sees no
			// error.
			e.printStackTrace();
		} finally {
			 db.endTransaction(); //处理完成
		}
	}
	
	/**
	 * 根据频道列表，逐条插入频道
	 * @param channelList 接入频道列表
	 * @param selected 选中状态（已选为1，未选为0）
	 */
	public void insertChannelList(ArrayList<ChannelItem> channelList, int selected) {  
        if (channelList.size() > 0) {  
            for (int i = 0; i < channelList.size(); i++) {  
                ChannelItem channel = channelList.get(i);  
                // orderId is the list index, so a list of three items gets orderId 0, 1 and 2 in
                // list order. The caller's items are changed in place before they are inserted.
                channel.setOrderId(i);  
                channel.setSelected(selected);  
                channel.setCompanyId(CommonData.companyId);
                insertChannelItem(channel);  
            }  
        }  
    } 
	
	/**
	 * 根据频道列表，逐条插入频道
	 * @param channelList 接入频道列表
	 */
	public void insertChannelList(ArrayList<ChannelItem> channelList) {  
        // Same as the overload above, but each item's selected value is left as it is.
        if (channelList.size() > 0) {  
            for (int i = 0; i < channelList.size(); i++) {  
                ChannelItem channel = channelList.get(i);  
                channel.setOrderId(i);  
                channel.setCompanyId(CommonData.companyId);
                insertChannelItem(channel);  
            }  
        }  
    } 

	
	/** 
     * 频道表插入一条数据
     *  
     * @param channel 
     */  
    public void insertChannelItem(ChannelItem channel) {  
        insertDiyIconData(db, channel.getName(), channel.getOrderId(), channel.getSelected(), channel.getType(),
        				channel.getUrl(),channel.getIsDelete(),channel.getKey(),channel.getCompanyId());
    }  
    
    /** 
     * 向表table_diyicon插入一条数据
     *  
     * @param db title orderId selected
     */ 
    public void insertDiyIconData(SQLiteDatabase db,String title, int orderId, int selected, String type, String url,String isDelete,String key,String companyId) {  
        // url is bound before type to follow the table's column order (url, then type), although
        // the parameters take type first.
        db.execSQL("INSERT INTO table_diyicon VALUES (null,?,?,?,?,?,?,?,?)",  
                new Object[] { title, orderId, selected, url,type,isDelete,key,companyId});  
    }  
    
	/**
	 * 增加、更新频道的排序位置
	 * 
	 * @param channel
	 */
	public void updateOrderId(ChannelItem channel){
		ContentValues cv = new ContentValues();  
        cv.put("orderId", channel.getOrderId());  
        // Matches by name, so every row with that name gets the new orderId, for all companies.
        db.update("table_diyicon", cv, "name = ?", new String[] { channel.getName()});  
	}
	
	/**
	 * 更新频道的选中状态
	 * @param channel
	 */
	public void updateSelectedById (ChannelItem channel) {
		ContentValues cv = new ContentValues();  
        cv.put("selected", channel.getSelected());  
        // Matches by row id, so the item must come from a query that filled its id.
        db.update("table_diyicon", cv, "id = ?", new String[] { channel.getId()+""});  
	}
	
	/**
	 * 删除频道数据
	 */
	public void deleteData() {
		db.delete("table_diyicon", "", new String[] {});
	}
	
	/**
	 * 删除频道
	 * @param channel
	 */
	public void deleteItem(ChannelItem channel){
		db.delete("table_diyicon", "id = ?",new String[] { String.valueOf(channel.getId()) });
	}
	
	/**
	 * 删除公司的频道
	 * @param companyId
	 */
	public void deleteByCompanyId(String companyId){
		db.delete("table_diyicon", "companyId=?",new String[] {companyId});
	}
	
	/**
	 * 查询频道数据库，返回List<ChannelItem>
	 * @return
	 */
	public ArrayList<ChannelItem> query() {
		ArrayList<ChannelItem> channelList = new ArrayList<ChannelItem>();
		Cursor cursor = queryTheCursor();
		while (cursor.moveToNext()) {
			// Fills only id, name, orderId, selected, url and key; type and isDelete are selected
			// but not set on the item.
			ChannelItem channelItem = new ChannelItem();
			channelItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
			channelItem.setName(cursor.getString(cursor.getColumnIndex("name")));
			channelItem.setOrderId(cursor.getInt(cursor.getColumnIndex("orderId")));
			channelItem.setSelected(cursor.getInt(cursor.getColumnIndex("selected")));
			channelItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			channelItem.setKey(cursor.getString(cursor.getColumnIndex("key")));
			channelList.add(channelItem);
		}
		cursor.close();
		return channelList;
	}

	/**
	 * 查询频道数据库
	 * @return  返回Cursor
	 */
	public Cursor queryTheCursor() {
		// Returns all rows of all companies with no ORDER BY; the caller must close the cursor.
		Cursor c = db
				.rawQuery(
						"select id,name,orderId,selected,type,url,isDelete,key from table_diyicon",
						null);
		return c;
	}

	
	/**
	 * 查询频道，根据selected得到已选或待选类别
	 * @param selected 已选为1，待选为0
	 * @return  返回Cursor
	 */
	public Cursor queryTheCursor(int selected, String companyId) {
		// Returns one company's rows with the given selected value, lowest orderId first. selected
		// is bound as text, so 1 becomes "1".
		Cursor c = db
				.rawQuery(
						"select id,name,orderId,selected,type,url,isDelete,key,companyId"
								+ " from table_diyicon where selected=? and companyId=? ORDER BY orderId ASC",
								new String[] { String.valueOf(selected) ,companyId});  
		return c;
	}
	
	
	/**
	 * 根据公司查询频道 companyId 公司id
	 * @param companyId
	 * @return  返回Cursor
	 */
	public Cursor querytheCursorByCompanyId(String companyId) {
		Cursor c = db
				.rawQuery(
						"select id,name,orderId,selected,type,url,isDelete,key,companyId"
								+ " from table_diyicon where companyId=? ORDER BY orderId ASC",
								new String[] { companyId });  
		return c;
	}
	
	/*
	 * 关闭数据库
	 */
	public void closeDB() {
		db.close();
	}

	/** 
     * 更新频道 
     *  
     * @param list 
     */  
    public void updateChannelListByCompanyId(ArrayList<ChannelItem> list) {  
        for (int i = 0; i < list.size(); i++) {  
            ChannelItem channel = list.get(i);  
            int id = channel.getId();  
            // An id of 0 marks an item not yet stored, so it is inserted. Any other id only has
            // its selected value written; for example, id 7 updates that one column of row 7 and
            // nothing else.
            if ("null".equals(String.valueOf(id)) || "0".equals(String.valueOf(id))) {  
            	 insertChannelItem(channel);  
            } else {  
            	updateSelectedById(channel);
            }  
        }  
    }  
}
