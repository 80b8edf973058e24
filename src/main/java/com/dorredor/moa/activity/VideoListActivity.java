/*
 * Lists video files for browsing, playback and deletion, either from a folder tree under external
 * storage or, when the starting intent carries a non-empty xc_id, from database rows stored for
 * that id. The field list backs the adapter, and every folder step, date filter or delete replaces
 * or edits it and then hands it to the adapter again, so that list positions and rows stay in
 * step. A tap goes up a level, opens a folder, or starts VideoPlayerActivity for a video name, and
 * a long press deletes one file after a confirm dialog. The bulk delete works on a background
 * thread and returns the reloaded folder to the main thread through MyHandler. initView must run
 * before initData, because initData attaches the adapter to the ListView that initView looks up.
 */
package com.dorredor.moa.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.adapter.VideoAdapter;
import com.dorredor.moa.beans.XcVideo;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.utils.FileUtils;
import com.dorredor.moa.utils.FileUtils.FileData;
import com.dorredor.moa.view.CustomDialog;
import com.example.ffmpegtest.VideoPlayerActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VideoListActivity extends BaseActivity {
	Context context = this;
	String TAG = "VideoListActivity";

	ListView listView;
	VideoAdapter adapter;
	/**
	 * Read from the intent in initView; a non-empty value switches the screen to database mode
	 * with no date filter or bulk delete.
	 */
	String xc_id;
	// 按时间过滤对应的视频资料变量
	int mYear, mMonth, mDay;
	Button btn, delete;
	/**
	 * Root folder for folder mode; it ends with a separator.
	 */
	String localPath = Environment.getExternalStorageDirectory()
			+ File.separator + "boyu" + File.separator + "video"
			+ File.separator;
	/**
	 * Shared backing data for the adapter; click handlers index it by row position, so it must
	 * always be the list last given to the adapter.
	 */
	ArrayList<FileData> list;
	final int DATE_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_list);
		initView();
		initData();
	}

	/**
	 * 方法描述：createDialog方法, 创建Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Reached through showDialog(DATE_DIALOG); the picker starts on the current mYear, mMonth
		// and mDay, which initView sets to today.
		switch (id) {
		case DATE_DIALOG:

			// 第一个参数是context
			// 第二个参数是一个事件监听器,在选择完日期以后会调用他的onDateSet方法，我们之前写到方法，在这些参数传递进去以后就和这个监听器关联了,所以成了他的一部分
			// 第三个,四个，五个参数分别是我们指定的初始的值，以后就显示我们指定的初始的值了.
			return new DatePickerDialog(VideoListActivity.this, mdateListener,
					mYear, mMonth, mDay);
		}
		return null;
	}

	// 此方法要动态的变化，所以单独做一个函数
	// 这个地方需要注意，mMonth+1是因为我们的月份是从0开始的，我们习惯是从1开始的
	public void display() {
		// Builds a zero-padded yyyy-MM-dd key, e.g. month index 2 and day 5 give "-03-05" after
		// the year, then replaces the list with the files FileUtils returns for that key.
		String month = "";
		if (mMonth + 1 < 10) {
			month = "0" + (mMonth + 1);
		} else {
			month = "" + (mMonth + 1);
		}
		String day = "";
		if (mDay < 10) {
			day = "0" + mDay;
		} else {
			day = "" + mDay;
		}
		String date = new StringBuffer().append(mYear).append("-").append(month)
				.append("-").append(day).toString();
		Log.e(TAG, date);
		FileUtils futil = new FileUtils();
		list = futil.getFileListByDate(localPath, date);
		adapter.setList(context, list);
		adapter.notifyDataSetChanged();
	}

	// 动态初始化变化的日期
	private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
		// 方法描述 ：OnDateSetListener 当时间选择好了以后就会调用此方法，同时把此时选择的值传递进来供我们使用
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			display();
		}
	};
	MyHandler handler;

	private void initView() {
		init();
		setFragTitle("视频列表", "返回", "");
		// Created before any button can start the bulk delete, which posts its result to this
		// handler.
		handler = new MyHandler(this);
		xc_id = getIntent().getStringExtra("xc_id");
		btn = (Button) findViewById(R.id.dateChoose);
		delete = (Button) findViewById(R.id.delete);
		// In database mode the date and bulk delete buttons are hidden and get no listeners.
		if (!TextUtils.isEmpty(xc_id)) {
			btn.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		} else {
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					showDialog(DATE_DIALOG);

				}
			});
			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final CustomDialog dialog = new CustomDialog(context,
							R.style.MyDialog);
					dialog.setMessage("确定将一个月以前的所有视频全部删除吗?");
					dialog.setButton("确定", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							new Thread(new Runnable() {

								@Override
								public void run() {

									ArrayList<String> fileDatas = new ArrayList<String>();
									// The cut-off is the first day of the current month; a name
									// whose part before the first underscore is a zero-padded date
									// from an earlier month, such as "yyyy-06-30" against
									// "yyyy-07-01", sorts lower as a string and is picked.
									SimpleDateFormat df = new SimpleDateFormat(
											"yyyy-MM");// 设置日期格式
									// 当月第一天，早于此日期的视频被删除
									String curTime = df.format(new Date())
											+ "-01";

									for (int i = 0; i < list.size(); i++) {
										// Entries with no underscore have no date prefix to
										// compare and are kept.
										if (!list.get(i).fileName
												.contains("_")) {
											continue;
										}
										String filedate = list.get(i).fileName
												.substring(
														0,
														list.get(i).fileName
																.indexOf("_"));
										if (filedate.compareTo(curTime) < 0) {
											fileDatas.add(list.get(i).filePath);
										}
									}
									// If nothing matched, nothing is deleted and no message is
									// sent, so the shown list stays as it is.
									if (fileDatas != null
											&& fileDatas.size() > 0) {
										FileUtils.deleteListFile(fileDatas);
										// Reloads the whole folder, not the date-filtered view.
										// This runs on the worker thread, so the new list is
										// posted as message 1000 and swapped in on the main thread.
										handler.sendMessage(handler.obtainMessage(1000,
												FileUtils.getFileList(localPath)));
									}
								}
							}).start();
							// The dialog closes at once while the worker thread may still be
							// deleting.
							dialog.dismiss();
						}
					});
					dialog.setButton2("取消", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		}
		// Today's date is the picker's starting value.
		Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR); // 获取当前年份
		mMonth = ca.get(Calendar.MONTH);// 获取当前月份
		mDay = ca.get(Calendar.DAY_OF_MONTH);// 获取日
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				FileUtils futil = new FileUtils();
				// The row is resolved before the dialog opens, so the confirm handler deletes that
				// file even if list is replaced meanwhile.
				final FileData fileData = list.get(position);
				final String path = fileData.filePath;
				final CustomDialog dialog = new CustomDialog(context,
						R.style.MyDialog);
				dialog.setMessage("确定删除当前视频吗?");
				dialog.setButton("确定", new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Existence is checked after the delete, so a file is dropped from a
						// folder or date list only if it is really gone.
						FileUtils.deleteFile(path);
						// 当前列表(文件夹或日期)只去掉删除了的文件；
						// 行程(xc_id)列表保留该行，显示为已删除
						if (TextUtils.isEmpty(xc_id) && !new File(path).exists()) {
							list.remove(fileData);
						}
						adapter.setList(context, list);
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
				dialog.setButton2("取消", new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.show();
				// 已处理长按，不再触发单击
				return true;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards a tap on an empty list before indexing it.
				if (list.size() == 0) {
					return;
				}
				FileData fileData = list.get(position);
				FileUtils futil = new FileUtils();
				// Going up strips the last character of the entry's path and cuts at the last
				// slash, e.g. "/a/b/c/" becomes "/a/b/c", lastIndexOf gives 4, and the result is
				// "/a/b".
				if (fileData.fileName.equals("返回上级")) {
					String idpatht = fileData.filePath.substring(0,
							fileData.filePath.length() - 1);
					int len = idpatht.lastIndexOf("/");
					String upath = idpatht.substring(0, len);
					list = futil.getFileList(upath);
					adapter.setList(context, list);
					adapter.notifyDataSetChanged();
				} else if (fileData.fileName.toLowerCase().contains(".mp4")
						|| fileData.fileName.toLowerCase().contains(".ts")
						|| fileData.fileName.toLowerCase().contains(".wmv")
						|| fileData.fileName.toLowerCase().contains(".avi")
						|| fileData.fileName.toLowerCase().contains(".mov")
						|| fileData.fileName.toLowerCase().contains(".mpg")
						|| fileData.fileName.toLowerCase().contains(".flv")) {
					File f = new File(fileData.filePath);
					// Database rows can outlive their files, so the path is checked before
					// playback.
					if (!f.exists()) {
						Toast.makeText(getApplicationContext(),
								"该文件不存在,您已经删除了", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent i = new Intent();
					i.putExtra("video", fileData.filePath);
					i.putExtra("xc_id", xc_id);
					i.setClass(context, VideoPlayerActivity.class);
					startActivity(i);
				} else {
					// Any other entry is treated as a folder to open; this local variable shadows
					// the localPath root field.
					String localPath = fileData.filePath;
					list = futil.getFileList(localPath);
					adapter.setList(context, list);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initData() {
		if (!TextUtils.isEmpty(xc_id)) {
			DBDao dao = new DBDao(getApplicationContext());
			List<XcVideo> videolist = dao.selectWhere(XcVideo.class, "xc_id",
					xc_id);
			// list is still null on first start, so it is created here before the rows are added.
			if (list == null) {
				list = new ArrayList<FileData>();
			}

			for (int i = 0; i < videolist.size(); i++) {
				FileData itemData = new FileData();
				itemData.filePath = videolist.get(i).getPath();
				itemData.fileName = videolist.get(i).getName();
				list.add(itemData);
			}
			adapter = new VideoAdapter(context, list);
			listView.setAdapter(adapter);
		} else {
			FileUtils futil = new FileUtils();
			list = futil.getFileList(localPath);
			adapter = new VideoAdapter(context, list);
			listView.setAdapter(adapter);
		}

	}

	/**
	 * Static, holding the activity only weakly, so a pending message does not keep a closed screen
	 * alive; messages that arrive after the activity is collected are dropped.
	 */
	static class MyHandler extends android.os.Handler {

		WeakReference<VideoListActivity> mActivity;

		public MyHandler(VideoListActivity activity) {
			mActivity = new WeakReference<VideoListActivity>(activity);
		}

		public void handleMessage(android.os.Message msg) {
			if (mActivity.get() != null) {
				switch (msg.what) {
				case 1000:
					// For what 1000, obj is the ArrayList of FileData the worker thread built from
					// the root folder.
					mActivity.get().list = (ArrayList<FileData>) msg.obj;
					mActivity.get().adapter.setList(mActivity.get().context, mActivity.get().list);
					mActivity.get().adapter.notifyDataSetChanged();
					break;
				}
			}
		};
	};

}
