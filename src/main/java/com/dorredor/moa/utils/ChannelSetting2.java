/*
 * Builds the current company's channel list from its stored menu JSON and saves and reads it
 * through DBManager. All of it is scoped to CommonData.companyId, which is read at each call, so
 * it must be set first. initChannel loads the company's Menu through DBManagerMenu and flattens it
 * with makeChannelList. updateMenuByCompanyId rebuilds the list from a new menu, carries over each
 * stored channel's selected flag, then replaces the company's rows. The two query methods copy
 * cursor rows into ChannelItem objects and close the cursor.
 */
package com.dorredor.moa.utils;

import android.content.Context;
import android.database.Cursor;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.beans.Menu;
import com.dorredor.moa.beans.SecondMenuItem;
import com.dorredor.moa.db.DBManager;
import com.dorredor.moa.db.DBManagerMenu;
import com.example.slidingmenuwangyi.bean.ChannelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelSetting2 {

	DBManager dbManager;
	ArrayList<ChannelItem> channelList;
	Context context; 
	public ChannelSetting2(Context context) {
		this.context = context;
		dbManager = new DBManager(context.getApplicationContext());
	}
	
	public ChannelSetting2(ArrayList<ChannelItem> Channels,Context context){
		this.context = context;
		dbManager = new DBManager(context.getApplicationContext());	
		this.channelList = Channels;
	}
	
	public void saveChannelList(ArrayList<ChannelItem> lst,int selected){
		// A null or empty list writes nothing, so existing rows stay as they are.
		if(lst!=null && lst.size()>0){
			dbManager.insertChannelList(lst, selected);
		}
	}
	
	public	void updateChannelList(ArrayList<ChannelItem> lst){
		if(lst!=null &&lst.size()>0){
			dbManager.updateChannelListByCompanyId(lst);
		}
	}
	
	public void deleteChannelList(){
		dbManager.deleteData();
	}
	
	public  ArrayList<ChannelItem> initChannel(){
		ArrayList<ChannelItem> channelList = new ArrayList<ChannelItem>();
		// Any failure, such as no stored menu for the company, is swallowed here and yields an
		// empty list.
		try{
			DBManagerMenu menuManager = new DBManagerMenu(context);
			Menu menu = menuManager.getItem(CommonData.companyId);
			channelList = makeChannelList(menu);
		}catch(Exception e){
		}

		return channelList;
	}
	private	ArrayList<ChannelItem> makeChannelList(Menu menu){
		
		ArrayList<ChannelItem> channelList = new ArrayList<ChannelItem>();
		try{
			JSONArray res = null;
			// If menu is null, res stays null, so res.length() throws and the catch below returns
			// an empty list.
			if(menu!=null){
				res = new JSONArray(menu.getMenu());
			}

			for(int k=0; k<res.length();k++){
				JSONObject m = res.getJSONObject(k);;
				if (!m.has("menu")) continue; // apponly 项没有 menu,不生成频道
				JSONObject menu_obj = m.getJSONObject("menu");
				JSONArray ma = menu_obj.getJSONArray("button");
				
				int button_len = ma.length();
				// Buttons index the first dimension (size 3) and sub_buttons the second (size 5).
				// A menu with more entries throws ArrayIndexOutOfBoundsException, and the catch
				// returns the channels added before that point.
				String[][] menuname = new String[3][5];
				ArrayList<SecondMenuItem> secondmenulist = new ArrayList<SecondMenuItem>();
				for(int j=0; j<button_len; j++){
					JSONObject oo = ma.getJSONObject(j);
	
					
					// Display top menu
					menuname[j][0] = oo.getString("name");
					
					// Display submenu in drop down list (for those who have sub_button)
					if (oo.has("sub_button")){
						// Each sub_button becomes its own channel and the parent button adds none.
						// So a button with two sub_buttons gives two channels. Every new channel
						// starts with selected 0.
						JSONArray submenu_array = oo.getJSONArray("sub_button");
						for(int sub_item_id=0; sub_item_id<submenu_array.length(); sub_item_id++){
							JSONObject one_submenu= submenu_array.getJSONObject(sub_item_id);
							menuname[j][sub_item_id]=one_submenu.getString("name");
							SecondMenuItem sl = new SecondMenuItem();
							sl.setMenuTitle(menuname[j][sub_item_id]);
							sl.setUrl(one_submenu.getString("url"));
							secondmenulist.add(sl);
							ChannelItem channelItem = new ChannelItem();
							channelItem.setName(menuname[j][sub_item_id]);
							channelItem.setSelected(0);
							channelItem.setUrl(one_submenu.getString("url"));
							channelItem.setKey(one_submenu.getString("key"));
							channelItem.setCompanyId(CommonData.companyId);
							channelList.add(channelItem);
						}
					}	
					else{
						// A button without sub_button is itself a channel and needs its own url
						// and key; a missing field throws and ends parsing.
						menuname[j][0] = oo.getString("name");
	 					SecondMenuItem sl = new SecondMenuItem();
						sl.setMenuTitle(menuname[j][0]);
						sl.setUrl(oo.getString("url"));
						secondmenulist.add(sl);
						ChannelItem channelItem = new ChannelItem();
						channelItem.setName(menuname[j][0]);
						channelItem.setSelected(0);
						channelItem.setUrl(oo.getString("url"));
						channelItem.setKey(oo.getString("key"));
						channelItem.setCompanyId(CommonData.companyId);
						channelList.add(channelItem);
					}
					secondmenulist.clear();
				}
			}	

		}catch(Exception e){

		}
		return channelList;
	}
	
	/**
	 * 获取对应分类下的所有频道名称
	 * @param selecte
	 * @return
	 */
	public ArrayList<ChannelItem> getChannelSelected(int selecte){
		Cursor c = dbManager.queryTheCursor(selecte,CommonData.companyId);
		ArrayList<ChannelItem> list = new ArrayList<ChannelItem>();
		// The loop runs getCount times and calls moveToNext after each row, so every row the query
		// returned is read in order.
		if(c.moveToFirst()){
			for(int i=0;i<c.getCount();i++){
				ChannelItem ci = new ChannelItem();
				// Columns are looked up by name, so these names must match the channel table's
				// columns.
				ci.setId(c.getInt(c.getColumnIndex("id")));
				ci.setName(c.getString(c.getColumnIndex("name")));
				ci.setOrderId(c.getInt(c.getColumnIndex("orderId")));
				ci.setSelected(c.getInt(c.getColumnIndex("selected")));
				ci.setUrl(c.getString(c.getColumnIndex("url")));
				ci.setKey(c.getString(c.getColumnIndex("key")));
				ci.setCompanyId(c.getString(c.getColumnIndex("companyId")));
				list.add(ci);
				c.moveToNext();
			}		
		}
		c.close();
		return list;
	}
	
	//根据公司ID查找
	public ArrayList<ChannelItem> getChannelAllByCompanyId(){
		Cursor c = dbManager.querytheCursorByCompanyId(CommonData.companyId);
		ArrayList<ChannelItem> list = new ArrayList<ChannelItem>();
		if(c.moveToFirst()){
			for(int i=0;i<c.getCount();i++){
				ChannelItem ci = new ChannelItem();
				ci.setId(c.getInt(c.getColumnIndex("id")));
				ci.setName(c.getString(c.getColumnIndex("name")));
				ci.setOrderId(c.getInt(c.getColumnIndex("orderId")));
				ci.setSelected(c.getInt(c.getColumnIndex("selected")));
				ci.setUrl(c.getString(c.getColumnIndex("url")));	
				ci.setKey(c.getString(c.getColumnIndex("key")));
				ci.setCompanyId(c.getString(c.getColumnIndex("companyId")));
				list.add(ci);
				c.moveToNext();
			}		
		}
		c.close();
		return list;
	}
	
	
	public void updateMenuByCompanyId(Menu menu){
		ArrayList<ChannelItem> list = getChannelAllByCompanyId();
		ArrayList<ChannelItem> menuChannels = makeChannelList(menu);
		int len1 = list.size();
		int len2 = menuChannels.size();
		// Each new channel takes the selected value of the first stored channel with the same key
		// and name. For example, stored {key "a", name "News", selected 1} turns the new {key "a",
		// name "News"} from 0 into 1. A renamed channel finds no match and stays 0.
		for(int i=0; i<len2; i++){
			ChannelItem item = menuChannels.get(i);
			String key = item.getKey();
			for(int j=0; j<len1; j++){
				ChannelItem dbItem = list.get(j);
				if((dbItem.getKey().equals(key))
					&& (dbItem.getName().equals(item.getName()))
					){
					menuChannels.get(i).setSelected(dbItem.getSelected());
					break;
				}
			}
		}
		
		// Deleting before inserting makes the table match the new menu exactly: channels missing
		// from it are dropped and new ones are added.
		dbManager.deleteByCompanyId(CommonData.companyId);
		dbManager.insertChannelList(menuChannels);
		
	}
}
