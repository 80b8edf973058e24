/*
 * Reads and deletes TravelItem rows through the handle inherited from DBDao. Rows can be filtered
 * by status, trip id in xc_id, company_id and is_upload, and sorted by begin_time.
 * findXCListByTime filters by date in Java after the query. A DbException is printed and
 * swallowed, and the method's default value is returned.
 */
package com.dorredor.moa.mywork.dao;

import android.content.Context;
import android.text.TextUtils;

import com.dorredor.moa.mywork.beans.TravelItem;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class TravelDao extends DBDao {

	public TravelDao( Context con ) {
		super( con );
	}

	public TravelItem getFirst(){
		TravelItem travelItem = null;
		try {
			Selector selector = Selector.from(TravelItem.class );
			// The descending order makes findFirst return the trip with the greatest begin_time.
			// getBeginTime returns text, so this order matches time order only when every value
			// uses the same fixed format.
			selector.orderBy("begin_time",true);
			travelItem = db.findFirst( selector );
		} catch (DbException e) {
			e.printStackTrace();
		}
		return travelItem;
	}
	
	/** 
	 * 获取本地行程记录的行程列表
	 */ 
	public List<TravelItem> getRecordingTravels() {
		// If the query throws, the method returns this empty list. A successful call returns
		// whatever findAll gives back.
		List<TravelItem> list = new ArrayList<>();
		Selector selector = Selector.from( TravelItem.class );
		selector.where("status", "=", "record");
		selector.orderBy( "begin_time" ,true);
		try {
			list = db.findAll( selector );
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 获取本地行程记录中的第一条行程
	 */
	public TravelItem getRecordingFirstTravel(){
		List<TravelItem> list = new ArrayList<>();
		Selector selector = Selector.from( TravelItem.class );
		// Selector builds the same query whatever order these two calls are made in. It returns
		// the recording trip with the greatest begin_time, or null.
		selector.orderBy( "begin_time" ,true);
		selector.where("status", "=", "record");
		try {
			list = db.findAll( selector );
		} catch (DbException e) {
			e.printStackTrace();
		}
		if( list!=null && list.size()>0 ){
			return list.get(0);
		}
		else
			return null;
	}
	
	/** 
	 * @param travelItem 删除行程对象
	 */ 
	public void delTravelItem(TravelItem travelItem) {
		try {
			// The row to delete is found by the object's id.
			db.delete( travelItem );
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 
	 * @param id 行程id
	 */ 
	public TravelItem getTravelById(String id) {
	
		TravelItem travelItem = null;
		try {
			Selector selector = Selector.from(TravelItem.class );
			// This runs the same query as findXC.
			selector.where("xc_id", "=", id);
			travelItem = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return travelItem;
	}

	/** 
	 * @param xcId 行程id
	 */ 
	public TravelItem findXC(String xcId) {
		TravelItem item = null;
		try {
			Selector selector = Selector.from(TravelItem.class );
			selector.where("xc_id", "=", xcId);
			item = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return item;
	}

	/** 
	 * @param status 行程状态
	 */ 
	public List<TravelItem> findXCList(String status) {
		List<TravelItem> list = null;
		try {
			Selector selector = Selector.from(TravelItem.class );
			selector.where("status", "=", status);
			list = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/** 
	 * @param companyId 公司id，为空时不按公司过滤
	 */ 
	public List<TravelItem> findXCListNotUpload(String companyId) {
		List<TravelItem> list = null;
		try {
			Selector selector = Selector.from(TravelItem.class );
			// A null or empty companyId skips the company filter. Otherwise both conditions must
			// match.
			if( TextUtils.isEmpty(companyId)){
				selector.where("is_upload", "=", TravelItem.notUpload);
			}else{
				selector.where("company_id", "=", companyId).and("is_upload", "=", TravelItem.notUpload);
			}
			list = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/** 
	 * 按开始日期区间筛选非记录中的行程，无数据时返回null
	 */ 
	public List<TravelItem> findXCListByTime(String start_time,String end_time,String companyId,String isUpload) {
		
		// When the query returns no rows the method returns null. When rows exist but none fall in
		// the range, it returns an empty list.
		List<TravelItem> newItems = new ArrayList<>();
		
		try {
			Selector selector = Selector.from(TravelItem.class );
			if( !TextUtils.isEmpty(companyId)){
				// Trips with status record are left out in both cases.
				selector.where("company_id", "=", companyId).and("is_upload", "=", isUpload).and("status", "!=", "record");
			}
			else
			{
				selector.where("is_upload", "=", isUpload).and("status", "!=", "record");
			}
			List<TravelItem> list = db.findAll(selector);
			if( list==null || list.size()==0 ){
				newItems = null;
			}else{
				for( int i=0;i<list.size();i++ ){
					TravelItem travelItem = list.get(i);
					String begintime = travelItem.getBeginTime();
					// Every stored begin time must contain a space. Without one, substring(0, -1)
					// throws StringIndexOutOfBoundsException, which the DbException handler does
					// not catch.
					begintime  = begintime.substring(0, begintime.indexOf(" ")); 
					// The bounds are compared with the date part as text and include both ends.
					// The bounds must therefore use the same zero-padded format as the stored
					// date, or the text order will not match the date order.
					if( start_time.compareTo( begintime )<=0&&end_time.compareTo(begintime)>=0){
						newItems.add( travelItem );
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return newItems;
	}
	
	public List<TravelItem> findAllXCList(String companyId) {
		List<TravelItem> list = null;
		try {
			Selector selector = Selector.from(TravelItem.class );
			if( !TextUtils.isEmpty(companyId)){
				selector.where("company_id", "=", companyId);
			}
			// Trips come back with the latest begin_time first, with or without the company
			// filter.
			selector.orderBy("begin_time",true );
			list = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 
	 * @param obj
	 * @param xcId 行程id
	 */ 
	public void updateXC(Object obj, String xcId) {
		try {
			// The row is found by obj's id, and all of its mapped columns are written.
			db.update(obj);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
