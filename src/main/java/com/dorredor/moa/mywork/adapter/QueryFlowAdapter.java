/*
 * Shows flow records in a list, one row per item, built from the notice_list_item layout. Each
 * row's text views are cached in a ViewHolder kept as the row's tag. Every element of the
 * inherited objList must be a FlowItem.
 */
package com.dorredor.moa.mywork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorredor.moa.R;
import com.dorredor.moa.adapter.CommonAdapter;
import com.dorredor.moa.mywork.beans.FlowItem;

import java.util.List;

public class QueryFlowAdapter extends CommonAdapter{

	public QueryFlowAdapter(Context con, List<?> objList) {
		super(con, objList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its views are looked up once. A recycled row hands back the
		// holder saved in its tag.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.notice_list_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvPerson = (TextView) convertView.findViewById(R.id.tv_who);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_when);
			holder.tvDateFeed = (TextView) convertView.findViewById(R.id.tv_when_feed);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Any element that is not a FlowItem throws ClassCastException here.
		FlowItem item = ((FlowItem) objList.get(position));
		holder.tvTitle.setText(item.getFlowName());
		holder.tvDate.setText(item.getFlowTime());
		holder.tvPerson.setText(item.getFlowLaunch());
		// This is set on every bind, so a recycled row never shows the feed date.
		holder.tvDateFeed.setVisibility(View.GONE);
		return convertView;
	}
}
