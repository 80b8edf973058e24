package com.dorredor.moa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorredor.moa.R;
import com.dorredor.moa.beans.MqttMessage;

import java.util.ArrayList;

/**
 * Rows of the push-message list (table_message): title and time. The list given here is kept, so
 * the screen refills it and calls notifyDataSetChanged.
 */
public class MqttMessageAdapter extends CommonAdapter {

	public MqttMessageAdapter(Context con, ArrayList<MqttMessage> list) {
		super(con, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.pulltorefresh_item, parent, false);
		}
		MqttMessage item = (MqttMessage) objList.get(position);
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(item.getTitles());
		((TextView) convertView.findViewById(R.id.tvTime)).setText(item.getTime());
		return convertView;
	}
}
