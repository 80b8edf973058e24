/*
 * Lists and removes the NeedUploadItem rows, using the handle inherited from DBDao.
 */
package com.dorredor.moa.mywork.dao;

import android.content.Context;

import com.dorredor.moa.mywork.beans.NeedUploadItem;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class UploadFailDao extends DBDao {

	public UploadFailDao( Context con ) {
		super( con );
	}

	/**
	 * The row to delete is found by the item's id. A failure is only printed.
	 */
	public void delNeedUploadItem(NeedUploadItem needUploadItem) {
		try {
			db.delete( needUploadItem );
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<NeedUploadItem> findNeedUploadList() {
		List<NeedUploadItem> list = null;
		try {
			Selector selector = Selector.from(NeedUploadItem.class );
			// There is no filter, so every stored row is returned. The result is null if the query
			// failed.
			list = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
}
