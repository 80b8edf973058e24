/*
 * Stores per-company menu records in table_menu, where one company can have several rows with
 * different version numbers. jsonToBean turns JSON into a Menu, and insertMenuItem appends it as a
 * new row. getItem and firstInMenuByCompanyId read the row or rows holding that company's highest
 * version. firstInMenuByCompanyId also marks that row, so it reports true only once.
 */
package com.dorredor.moa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.beans.Menu;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 这个类管理数据库
 *
 */
public class DBManagerMenu {
	@SuppressWarnings("unused")
	private MyDatabaseHelper helper;
	private SQLiteDatabase db;

	public DBManagerMenu (Context context) {
		helper = MyDatabaseHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	public Menu jsonToBean(JSONObject js) {
		Menu menu = new Menu();
		// If a key is missing, getString or getInt throws, and the catch returns the Menu with
		// only the fields set before that key.
		try {
			menu.setCompanyId(js.getString("companyId"));
			menu.setMenu(js.getString("menu"));
			menu.setVersion(js.getInt("version"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return menu;
	}
	
	/** 
     * 菜单表插入一条数据
     *  
     * @param item 
     */  
	public void insertMenuItem(Menu item) {
		insertMenuData(db, item);
	}
	
	/** 
     * 向表table_menu插入一条数据
     *  
     * @param db 
     */  
    public void insertMenuData(SQLiteDatabase db,Menu item) {  
        db.execSQL("INSERT INTO table_menu VALUES (null,?,?,?,?,?,?)",  
                new Object[] { item.getCompanyId(), item.getVersion(), item.getMenu(), item.getFirstIn(), item.getExt1(), item.getExt2()});  
    }  
    
    /**
	 * 更新公司的菜单内容及版本
	 * @param item
	 */
	public void updateMenuContentByCompanyId (Menu item) {
		ContentValues cv = new ContentValues();  
        cv.put("menu", item.getMenu());  
        cv.put("version", item.getVersion());  
        // Updates every row of that company, across all versions, not just the newest.
        db.update("table_menu", cv, "company_id = ?", new String[] {item.getCompanyId()});  
	}
    
    public Menu getItem(String companyId) {
    	ArrayList<Menu> list = new ArrayList<Menu>();
    	Menu item = new Menu();
		Cursor cursor = queryTheCursorByCompanyId(companyId);
		// The same Menu object is filled on each pass. If several rows share the top version, the
		// result holds the last row read; with no rows the method returns null.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				item.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
				item.setMenu(cursor.getString(cursor.getColumnIndex("menu")));
				item.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
				list.add(item);
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		return list.size() > 0? list.get(0):null;
	}
	
	/**
	 * 查询消息
	 * @return  返回Cursor
	 * id,titles,type,time,msg
	 */
	public Cursor queryTheCursor() {
		// Reads table_message, not table_menu. time is a VARCHAR, so DESC sorts it as text.
		Cursor c = db
				.rawQuery(
						"select id,titles,type,time,msg from table_message ORDER BY time DESC",
						null);
		return c;
	}
	
	/**
	 * 根据公司id查询最新版本的菜单
	 * @return  返回Cursor
	 * id,company_id,version,menu,firstIn,ext1,ext2
	 */
	public Cursor queryTheCursorByCompanyId(String companyId) {
		Cursor c = db
				.rawQuery(
						"select id,company_id,version,menu,firstIn,ext1,ext2"
						+ " from table_menu where company_id=? and (version=(select max(version) from table_menu where company_id=?)) ",
						new String[] { companyId ,companyId});  
		return c;
	}
	
	public boolean firstInMenuByCompanyId() {
		boolean state = false;
		Cursor c = queryTheCursorByCompanyId(CommonData.companyId);
		try{
			if(c!=null){
				if(c.moveToFirst()){
					Menu item = new Menu();
					String firstIn = c.getString(c.getColumnIndex("firstIn"));
					int id = c.getInt(c.getColumnIndex("id"));
					// An empty or null firstIn means the flag is not set yet. It is then set to
					// "1" and true is returned, so the next call on the same row returns false.
					if(TextUtils.isEmpty(firstIn)){
						firstIn="1";
						updateMenuByIdFirstIn(id,firstIn);
						state =true;
					}
					else{
						state = false;
					}
				}
			}
		}catch(Exception e){
			state =false;
		}
		finally{
			c.close();
		}
		
		return state;
	}
	
	//更新菜单的firstIn
	private void updateMenuByIdFirstIn(int id, String firstIn) {
		ContentValues cv = new ContentValues();  
		cv.put("firstIn", firstIn);  
		db.update("table_menu", cv, "id = ?", new String[] { String.valueOf(id) });  
	}
	
	

	
}
