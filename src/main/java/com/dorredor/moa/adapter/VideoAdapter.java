/*
 * Lists FileUtils.FileData entries as single-line rows and marks each by whether its file still
 * exists on disk. A present file shows its name in black; a missing one shows the name followed by
 * a deleted marker in grey.
 */
package com.dorredor.moa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorredor.moa.R;
import com.dorredor.moa.utils.FileUtils;

import java.io.File;
import java.util.List;

public class VideoAdapter extends CommonAdapter {

	public VideoAdapter(Context con, List<?> objList) {
		super(con, objList);
	}
	 /**
	  * Kept in the row's tag so a recycled row skips the findViewById lookup.
	  */
	 class ViewHolder  {
		TextView title;
	 };
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater layout = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layout.inflate(R.layout.video_adapter_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileUtils.FileData video = (FileUtils.FileData) objList.get(position);
		try {
			String fileName = video.fileName;
			// Rows with an empty name are left unchanged, so a recycled row keeps whatever text it
			// showed before.
			if (!TextUtils.isEmpty(fileName)) { 
				// 检测文件是否存在,显示不同的内容
				File f = new File(video.filePath);
				if (f.exists()) {
					holder.title.setText(fileName);
					holder.title.setTextColor(con.getResources().getColor(R.color.black));
				} else { 
					holder.title.setText(fileName+"  已删除 ...");
					holder.title.setTextColor(con.getResources().getColor(R.color.grey)); 
				}
			}
		} catch (Exception e) {
			// Any failure, such as new File throwing NullPointerException on a null filePath, is
			// printed and the row returned as it stands.
			e.printStackTrace();
		}
		return convertView;
	}

}
