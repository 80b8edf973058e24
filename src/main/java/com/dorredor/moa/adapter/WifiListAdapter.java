package com.dorredor.moa.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorredor.moa.R;

import java.util.List;

/**
 * Rows of a Wi-Fi scan: the network name and its signal level in dBm. getItem gives the
 * ScanResult.
 */
public class WifiListAdapter extends CommonAdapter {

	public WifiListAdapter(Context con, List<ScanResult> list) {
		super(con, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.wifi_item, parent, false);
		}
		ScanResult result = (ScanResult) objList.get(position);
		((TextView) convertView.findViewById(R.id.wifi_name)).setText(result.SSID);
		((TextView) convertView.findViewById(R.id.wifi_signal)).setText(result.level + "dBm");
		return convertView;
	}
}
