/*
 * Shows TravelItem records as rows with a start time, a start position and a checkbox, colored by
 * upload status. Ticking the box flips the item's check flag and writes it at once through
 * TravelDao; tapping the row opens ChangeCarParamsActivity with the record's xc_id. For uploaded
 * records the row tap needs a network connection, and the checkbox appears only when the boolean
 * preference SAVE_xc_UPLOAD_VIDEO_FILE read through AndroidUtils is true.
 */
package com.dorredor.moa.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorredor.moa.R;
import com.dorredor.moa.activity.ChangeCarParamsActivity;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.NetUtils;
import com.dorredor.moa.utils.XJLogUtils;

import java.util.HashMap;
import java.util.List;

public class XCRecordAdapter extends CommonAdapter {

	public XCRecordAdapter(Context con, List<?> objList) {
		super(con, objList);
	}

	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	/**
	 * Per-row view cache stored in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		CheckBox cb;
		TextView tvStartTime;
		TextView tvStartPos;
		LinearLayout ll_record;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.xcrecord_adapter_item, null);
			holder = new ViewHolder();
			holder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
			holder.tvStartPos = (TextView) convertView.findViewById(R.id.tvStartPos);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.ll_record = (LinearLayout) convertView.findViewById(R.id.ll_record);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so both click listeners can capture it; each bind installs new listeners,
		// so a recycled row acts on the record it currently shows.
		final TravelItem item = (TravelItem) objList.get(position);
		try {
			String begintime = item.getBeginTime();
			if (!TextUtils.isEmpty(begintime)) {
				holder.tvStartTime.setText(begintime);
			}
			// Null means never uploaded and turns the start time red; a value equal to
			// TravelItem.IsUpload turns both lines green; any other value turns both lines red.
			if (item.getIsUpload() == null) { // 空为没上传过
				holder.tvStartTime.setTextColor(con.getResources().getColor(R.color.red));
			} else if (item.getIsUpload().equals(TravelItem.IsUpload)) {
				holder.tvStartTime.setTextColor(con.getResources().getColor(R.color.green));
				holder.tvStartPos.setTextColor(con.getResources().getColor(R.color.green));
			} else {
				holder.tvStartTime.setTextColor(con.getResources().getColor(R.color.red));
				holder.tvStartPos.setTextColor(con.getResources().getColor(R.color.red));
			}

			String startPos = item.getBeginPos();
			if (!TextUtils.isEmpty(startPos)) {
				holder.tvStartPos.setVisibility(View.VISIBLE);
				holder.tvStartPos.setText(startPos);
			} else {
				holder.tvStartPos.setText(""); // a recycled row keeps no other record's position
			}
			// Uploaded records show the checkbox only when the preference is on; every other
			// record always shows it with its stored check state.
			if (item.getIsUpload() != null && item.getIsUpload().equals(TravelItem.IsUpload)) {
				if (AndroidUtils.getIns().getBP(con, "SAVE_xc_UPLOAD_VIDEO_FILE")) {
					holder.cb.setVisibility(View.VISIBLE);
					holder.cb.setChecked(item.isCheck());
				} else { 
					holder.cb.setVisibility(View.GONE); 
				}

			} else {
				holder.cb.setVisibility(View.VISIBLE);
				holder.cb.setChecked(item.isCheck());
			}
			

			holder.cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the flag: a checked item becomes unchecked and the reverse.
					boolean isCheck = item.isCheck();
					if (isCheck) {
						isCheck = false;
					} else {
						isCheck = true;
					}
					item.setCheck(isCheck);
					// A new TravelDao per click persists the flipped flag immediately, so the
					// check state outlives this list.
					TravelDao dao = new TravelDao(con);
					dao.update(item);
					XJLogUtils.logE(item.toString());
				}
			});
			
			//跳转到详情
			holder.ll_record.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Uploaded records open their details only when online; records not yet
					// uploaded open them without any network check.
					if(item.getIsUpload() != null && item.getIsUpload().equals(TravelItem.IsUpload)){
						//加判断网络是否可以用
						if(NetUtils.isNetworkConnected(con)){
							// The flag lets startActivity work when con is not an Activity
							// context.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(con, ChangeCarParamsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("xc_id", item.getXc_id());
							intent.putExtras(bundle);
							con.startActivity(intent);
						}else{
							// Offline taps on an uploaded record only show a short prompt to
							// connect before browsing.
							Toast.makeText(con, "请联网后再浏览", Toast.LENGTH_SHORT).show();
						}
					}else{
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(con, ChangeCarParamsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("xc_id", item.getXc_id());
						intent.putExtras(bundle);
						con.startActivity(intent);
						
					}
					
				}
			});

		} catch (Exception e) {
			// Any failure while binding is printed and the partly bound row is still returned.
			e.printStackTrace();
		}
		return convertView;
	}

}
