/*
 * Reads and writes LbsPointItem rows, mostly picking them by trip id in the xc_id column, through
 * the handle inherited from DBDao. A DbException is printed, and the method returns null or does
 * nothing. Some methods write back only the is_upload column, so the upload state can be changed
 * without rewriting the rest of a point.
 */
package com.dorredor.moa.mywork.dao;

import android.content.Context;

import com.dorredor.moa.mywork.beans.LbsPointItem;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/** 
 * 定位点的数据库操作
 */ 
public class LbsPointDao extends DBDao {

	public LbsPointDao( Context con ) {
		super( con );
	}
	
	/** 
	 * 获取上传失败的定位点，按时间倒序
	 * @param xcId 行程id
	 */ 
	public List<LbsPointItem> getLbsUploadFailList(String xcId) {
		// The method returns null if the query fails.
		List<LbsPointItem> items_return = null;
		Selector selector = Selector.from(LbsPointItem.class);
		selector.where("xc_id", "=",  xcId);
		// Only rows marked with the failure flag, value 1, are returned.
		selector.and("is_upload", "=",  LbsPointItem.LBS_POINT_UPLOAD_FLAG_FAIL);
		selector.orderBy( "time_stamp", true );
		try {
			items_return = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return items_return;
	}

	/** 
	 * @param xcId 行程id
	 */ 
	public List<LbsPointItem> getLbsListAll(String xcId) {
		
		List<LbsPointItem> items_return = null;
		Selector selector = Selector.from(LbsPointItem.class);
		// Points with latitude 1 or less, such as 0.0, are left out. The rest come oldest first,
		// because orderBy without a flag sorts in ascending order.
		selector.where("xc_id", "=", xcId).and("lat", ">",1);
		selector.orderBy( "time_stamp" );
		try {
			items_return = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return items_return;
	
	}

	/** 
	 * @param item 定位点对象
	 */ 
	public void saveLbs(LbsPointItem item) {
		try {
			db.save( item );
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 批量更新上传状态
	 */ 
	public void update( List<LbsPointItem> item ) {
		try {
			// Only the is_upload column is written, so other field changes on these objects are
			// not saved. Each item is matched to its row by id.
			db.updateAll(item,"is_upload");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 更新上传状态
	 */ 
	public void update( LbsPointItem item ) {
		try {
			// Only is_upload is written, and the row is matched by the item's id.
			db.update( item,"is_upload");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * @param lstLbs 保存定位点列表 
	 */ 
	public void saveAllLbs( List<LbsPointItem> lstLbs ){
		try {
			db.saveAll(lstLbs);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 删除行程的全部定位点
	 * @param id 行程id
	 */ 
	public void delete( String id ){
		try {
			db.delete( LbsPointItem.class, WhereBuilder.b("xc_id", "=", id) );
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 按行程id从表中获取最后一条数据
	 * @param xcId 行程id
	 */ 
	public LbsPointItem getLast(String xcId) {
		
		LbsPointItem lbsItem = null;
		Selector selector = Selector.from(LbsPointItem.class);
		WhereBuilder whereBuilder = WhereBuilder.b("xc_id", "=", xcId);
		selector.where(whereBuilder);
		// Sorting time_stamp in descending order makes findFirst return the newest point of the
		// trip, or null if the trip has none.
		selector.orderBy( "time_stamp",true );
		try {
			lbsItem = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lbsItem;
	}
	
	/** 
	 * 按行程id和定位点id获取数据
	 * @param xcId 行程id
	 * @param xcpId 定位点id
	 */ 
	public LbsPointItem getXCPById(String xcId,String xcpId ) {
		
		LbsPointItem lbsItem = null;
		Selector selector = Selector.from(LbsPointItem.class);
		// Both ids must match, so a point id that belongs to another trip gives null.
		WhereBuilder whereBuilder = WhereBuilder.b("xc_id", "=", xcId).and("id","=",xcpId);
		selector.where(whereBuilder);
		try {
			lbsItem = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lbsItem;
	}

	/** 
	 * 从表中获取第一条数据
	 */ 
	public LbsPointItem getFirst() {
		LbsPointItem lbsItem = null;
		try {
			// There is no filter or ordering, so the row returned follows the table's storage
			// order, not the collection time.
			lbsItem = db.findFirst(LbsPointItem.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lbsItem;
	}
	
	
}
