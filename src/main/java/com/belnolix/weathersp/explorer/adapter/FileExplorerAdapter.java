/*
 * Feeds a ListView with one row per file, choosing the icon from whether the entry is a folder and
 * otherwise from its lowercase extension via FileUtil.getFilePrefix. The list view is held only so
 * that update can save its scroll state into the static state field before swapping the array and
 * calling notifyDataSetChanged. A null array becomes an empty one in both the constructor and
 * update, so getCount then returns 0.
 */
package com.belnolix.weathersp.explorer.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolix.weathersp.explorer.utils.FileUtil;
import com.dorredor.moa.R;

import java.io.File;

/**
 * Rows of the file picker: an icon (folder, picture, media or other file) and the name.
 */
public class FileExplorerAdapter extends BaseAdapter {

	/** Scroll state of the list taken when the shown folder was last replaced (update). */
	public static Parcelable state;

	private Context context;
	private File[] files;
	private ListView listView;

	public FileExplorerAdapter(Context context, File[] files, ListView listView) {
		this.context = context;
		this.files = files == null ? new File[0] : files;
		this.listView = listView;
	}

	/** Shows another folder's entries. */
	public void update(File[] files) {
		// This is taken before the array is replaced, so it records the scroll position in the
		// folder being left. The field is static and shared by every instance.
		state = listView.onSaveInstanceState();
		this.files = files == null ? new File[0] : files;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.length;
	}

	@Override
	public Object getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView is reused as is, and both of its fields are set again below.
			// attachToRoot is false because the list adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
		}
		File file = files[position];
		ImageView icon = (ImageView) convertView.findViewById(R.id.file_icon);
		TextView name = (TextView) convertView.findViewById(R.id.file_name);
		name.setText(file.getName());
		String prefix = FileUtil.getFilePrefix(file.getPath());
		// The folder test comes first, so a folder named "x.jpg" still gets the folder icon. A
		// file "a.MP3" gives prefix "mp3" and the media icon.
		if (file.isDirectory()) {
			icon.setImageResource(R.drawable.folder);
		} else if (prefix.equals("jpg")) {
			icon.setImageResource(R.drawable.format_picture);
		} else if (prefix.equals("mp4") || prefix.equals("mp3") || prefix.equals("amr")) {
			icon.setImageResource(R.drawable.format_media);
		} else {
			icon.setImageResource(R.drawable.file);
		}
		return convertView;
	}
}
