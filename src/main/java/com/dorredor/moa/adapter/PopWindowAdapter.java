/*
 * Inflates each dropdown row from adapter_popwindow, reusing a given convertView, and sets its
 * title to the description of the TypeBean at that position.
 */
package com.dorredor.moa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorredor.moa.R;
import com.dorredor.moa.beans.TypeBean;

import java.util.ArrayList;

/**
 * Rows of the reward-type dropdown: one TypeBean a row, showing its description.
 */
public class PopWindowAdapter extends CommonAdapter {

	public PopWindowAdapter(Context con, ArrayList<?> objList) {
		super(con, objList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.adapter_popwindow, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		// The cast requires every entry of objList to be a TypeBean; any other type throws
		// ClassCastException here.
		tvTitle.setText(((TypeBean) objList.get(position)).getDesciption());
		return convertView;
	}
}
