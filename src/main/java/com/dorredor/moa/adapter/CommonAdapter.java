/*
 * Base list adapter holding a context and an untyped list; subclasses supply getView and cast each
 * element themselves, while count, item and id (the position itself) come straight from the list.
 */
package com.dorredor.moa.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter  extends BaseAdapter {
	public Context con;
	public List<?> objList;
	
	public CommonAdapter(Context con,List<?> objList) {
		super();
		this.con=con;
		this.objList=objList;
	}

	public void setList(Context con,List<?> objList){
		this.con=con;
		this.objList=objList;
	}
	
	@Override
	public int getCount() {
		return objList.size();
	}

	@Override
	public Object getItem(int position) {
		return objList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
