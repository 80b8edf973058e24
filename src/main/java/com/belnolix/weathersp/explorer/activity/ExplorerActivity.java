/*
 * Lets the user browse external storage from a start folder chosen by the caller's
 * "fileRequestType" extra, and returns the picked file's path and type as the activity result.
 * onCreate reads the extras and calls one of the listing helpers, which set the shown entries, the
 * current directory and its parent together. Item clicks either descend into a directory or finish
 * with a file. The back key climbs one level using the same current and parent fields, so each
 * step must update them together with the adapter.
 */
package com.belnolix.weathersp.explorer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.XJLogUtils;
import com.belnolix.weathersp.explorer.adapter.FileExplorerAdapter;
import com.belnolix.weathersp.explorer.utils.FileUtil;
import com.belnolix.weathersp.explorer.utils.MyFileFilter;

import java.io.File;

public class ExplorerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = ExplorerActivity.class.getSimpleName();
	private Context context;
	private FileExplorerAdapter adapter;
	private TextView pathInfo;
	private ListView listView;
	/**
	 * Entries currently shown; click positions index into this array, so it is replaced each time
	 * the adapter is updated.
	 */
	private File[] listFiles;
	private File currentFile;
	private File parentFile;
	FileUtil fileUtil = new FileUtil();
	String fileRequestType = "";// 请求打开那种类型的文件 请求是视频 还是 。照片。
	String fileRequestName = "";// 请求打开名称的文件
	int requestCode = 0;// 请求的标识

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.explorer);
		this.context = this;
		initUI();

		// Any exception in this block is caught and ignored; one thrown before the last statement
		// leaves the list without a click listener.
		try {
			fileRequestType = getIntent().getExtras().getString("fileRequestType");
			fileRequestName = getIntent().getExtras().getString("fileRequestName");
			requestCode = getIntent().getExtras().getInt("requestCode");
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Only "video", "audio" and "photo" pick a start folder; any other value leaves
				// listFiles and currentFile unset.
				if (fileRequestType.equals("video")) {
					listFiles = getVideoListFiles();

				} else if (fileRequestType.equals("audio")) {
					listFiles = getAudioListFiles();
				} else if (fileRequestType.equals("photo")) {
					listFiles = getPhotoListFiles();
				}

				adapter = new FileExplorerAdapter(context, listFiles, listView);
				listView.setAdapter(adapter);
				pathInfo.setText(currentFile.getAbsolutePath());
			} else {
				Toast.makeText(context, getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
			}

			listView.setOnItemClickListener(this);

		} catch (Exception e) {

		}

	}

	/**
	 * Each start-folder helper also sets currentFile and parentFile, so the first back press lists
	 * the start folder's parent, e.g. external storage root for DCIM.
	 */
	private File[] getVideoListFiles() {
		File sdcardFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Video");
		listFiles = sdcardFile.listFiles(new MyFileFilter());
		currentFile = sdcardFile;
		parentFile = currentFile.getParentFile();
		listFiles = FileUtil.sort(listFiles);
		return listFiles;
	}

	private File[] getPhotoListFiles() {
		File sdcardFile = new File(Environment.getExternalStorageDirectory() + "/DCIM");
		listFiles = sdcardFile.listFiles(new MyFileFilter());
		currentFile = sdcardFile;
		parentFile = currentFile.getParentFile();
		listFiles = FileUtil.sort(listFiles);
		return listFiles;
	}

	/**
	 * Unlike the other helpers, it leaves currentFile and parentFile untouched.
	 */
	private File[] getListFiles() {
		File sdcardFile = Environment.getExternalStorageDirectory();
		listFiles = sdcardFile.listFiles(new MyFileFilter());
		listFiles = FileUtil.sort(listFiles);
		return listFiles;
	}

	private File[] getAudioListFiles() {
		File sdcardFile = new File(Environment.getExternalStorageDirectory() + "/Recorder");
		listFiles = sdcardFile.listFiles(new MyFileFilter());
		currentFile = sdcardFile;
		parentFile = currentFile.getParentFile();
		listFiles = FileUtil.sort(listFiles);
		return listFiles;
	}

	private void initUI() {
		init();
		setFragTitle("文件浏览", "返回", "");
		listView = (ListView) findViewById(R.id.listview);
		pathInfo = (TextView) findViewById(R.id.pathInfo);
		// onCreate overwrites this with the start folder once a listing succeeds.
		pathInfo.setText(FileUtil.getRootFilePath().toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		try {
			if (listFiles[position].isDirectory()) {

				// All reads of listFiles[position] must come before the array is replaced two
				// lines below, since position refers to the old listing.
				parentFile = listFiles[position].getParentFile();
				currentFile = listFiles[position].getAbsoluteFile();

				// The label grows one segment per level, e.g. ".../DCIM" becomes
				// ".../DCIM/Camera".
				pathInfo.append("/" + listFiles[position].getName());// 与上一个路径同级别的位置
				listFiles = listFiles[position].listFiles(new MyFileFilter());
				listFiles = FileUtil.sort(listFiles);
				adapter.update(listFiles);

			} else {// 否则就是文件类型
				// Only jpg, mp4, mp3 and amr add extras, and only jpg carries requestCode; other
				// extensions still return RESULT_OK with an empty intent.
				String prix = FileUtil.getFilePrefix(listFiles[position].getPath());// 取出前面是jpg还是mp4之类的
				Intent intentFile = new Intent();
				if (prix.equals("jpg")) {
					intentFile.putExtra("filePath", listFiles[position].getPath());// 照片路径
					intentFile.putExtra("fileType", "photo");
					intentFile.putExtra("requestCode", this.requestCode);
				} else if (prix.equals("mp4")) {
					intentFile.putExtra("filePath", listFiles[position].getPath());
					intentFile.putExtra("fileType", "video");
				} else if (prix.equals("mp3") || prix.equals("amr")) {
					intentFile.putExtra("filePath", listFiles[position].getPath());// 声音路径
					intentFile.putExtra("fileType", "audio");
				}
				this.setResult(RESULT_OK, intentFile);
				XJLogUtils.logE("选择文件的路径" + listFiles[position].getPath());
				finish();

			}

		} catch (Exception e) {

		}

	}

	/**
	 * Never assigned here, so it stays 0 and back navigation selects the first row.
	 */
	private int location;

	// 处理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back closes the screen when there is no current folder, at "/" (empty name), or
				// at a folder named mnt.
				if (currentFile == null || currentFile.getName().equals("") || currentFile.getName().equals("mnt")) {
					this.finish();
					return true;
				}
				// Lists the parent before moving up: from /sdcard/DCIM/Camera with parent
				// /sdcard/DCIM, this shows DCIM, then curPath is trimmed to /sdcard/DCIM and the
				// parent becomes /sdcard.
				listFiles = parentFile.listFiles(new MyFileFilter());
				listFiles = FileUtil.sort(listFiles);
				adapter.update(listFiles);
				String curPath = currentFile.getAbsolutePath();
				XJLogUtils.logE("当前目录" + curPath);
				XJLogUtils.logE("根目录" + FileUtil.getRootFilePath());
				// Returns result code 1000 with the path; the steps below still run after finish
				// is requested.
				if (curPath.equals(FileUtil.getRootFilePath())) {
					Intent intentFile = new Intent();
					intentFile.putExtra("file", curPath);
					this.setResult(1000, intentFile);
					finish();
				}
				int index = curPath.lastIndexOf("/");
				curPath = curPath.substring(0, index);
				pathInfo.setText(curPath);
				currentFile = new File(curPath);
				// keep the parent in step so the next back press goes up one more level
				parentFile = currentFile.getParentFile();

				// Restores the list scroll state kept in the adapter's static field, if any.
				if (FileExplorerAdapter.state != null) {
					listView.setAdapter(adapter);
					listView.onRestoreInstanceState(FileExplorerAdapter.state);
				}
				listView.setAdapter(adapter);
				listView.setSelection(location);
				adapter.notifyDataSetChanged();
				Log.d(TAG, "back location:" + location + " back state:" + FileExplorerAdapter.state);

			}
		} catch (Exception e) {

		}
		// Every key is reported as handled, not only back.
		return true;
	}

}
