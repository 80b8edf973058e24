/*
 * Fills the rows of a notice list. Each row view is inflated once, and its four text views are
 * cached in a ViewHolder stored as the view's tag, so recycled views reuse that holder. Data is
 * bound only while type is 0: entries are then read as NoticeItem objects, and the title is drawn
 * normal or bold depending on the item's sync flag.
 */
package com.dorredor.moa.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorredor.moa.R;
import com.dorredor.moa.adapter.CommonAdapter;
import com.dorredor.moa.company.beans.NoticeItem;

import java.util.List;

public class NoticeListAdapter extends CommonAdapter {

	/**
	 * Stays 0 unless setType changes it. getView binds text only for 0, so with TYPE_YJZL or any
	 * other value the row view comes back without new text.
	 */
	private int type=0;
	public static final int TYPE_YJZL=1;
	
	public void setType(int type) {
		this.type = type;
	}
	
	public NoticeListAdapter(Context con, List<?> objList) {
		super(con, objList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater _LayoutInflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = _LayoutInflater.inflate(R.layout.notice_list_item,null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvPerson = (TextView) convertView.findViewById(R.id.tv_who);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_when);
			holder.tvDateFeed = (TextView) convertView.findViewById(R.id.tv_when_feed);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(type==0){
			NoticeItem info = (NoticeItem) objList.get(position);
			holder.tvTitle.setText(info.getTitle());
			holder.tvDate.setText(info.getTime());
			holder.tvPerson.setText(info.getFabu());
			holder.tvDateFeed.setVisibility(View.GONE);
			// getSynchronization must not return null, because equals is called on its result.
			if(info.getSynchronization().equals(NoticeItem.FLAG_NOT_SYNCH)){
				holder.tvTitle.setTextAppearance(con,R.style.normalText);
			}else{
				holder.tvTitle.setTextAppearance(con,R.style.boldText);
			}
		}
		return convertView;

	}
	

}
