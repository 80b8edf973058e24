/*
 * Collects a titled item of one of three kinds (photo, voice or text) and uploads it with the
 * staff id. The spinner sets type and shows one panel. A photo arrives through onActivityResult
 * into photoFile, and a voice clip comes from startRecord/stopRecord into mRecAudioFile. Save
 * checks that the chosen kind has its data, builds RequestParams for it, and passes them to
 * sendPostMethod, whose outcome comes back in onSucc or onFail. util is non-null only between
 * startRecord and stopRecord or onDestroy, and playback uses a separate AudioPlayer.
 */
package com.dorredor.moa.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.HttpActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.BitmapUtils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.view.AlertDialogGetMedia;
import com.belnolix.weathersp.explorer.utils.FileUtil;
import com.lidroid.xutils.http.RequestParams;
import com.renrevan.utils.AudioPlayer;
import com.renrevan.utils.AudioRecorder2Mp3Util;

import java.io.File;

public class ActivityInspirationCollect extends HttpActivity {

	Spinner spinner;
	/**
	 * Holds "image", "voice" or "text" as set by the spinner, and stays "" until the first
	 * selection event.
	 */
	private String type = "";
	Button btnStartRecord, btnStopRecord, btnPlay, btnPause, btnStop, btnSave;
	LinearLayout llPhoto, llAudio, llText;
	EditText etTitle, etContent;
	ImageView imgPhoto;

	Context context = this;
	/**
	 * Set only in onActivityResult. A null value blocks an image upload at Save.
	 */
	File photoFile = null;
	File audioFile = null;
	/**
	 * Base path without an extension. getAudioName adds ".raw" or ".mp3" to it through
	 * mRecAudioPath.
	 */
	String audioPath = "";
	/**
	 * The mp3 file of the latest recording. It stays set after stopRecord so that Save can upload
	 * it.
	 */
	File mRecAudioFile = null;
	/**
	 * Selectors for getAudioName. Any value other than AudioTypeRaw gives the mp3 name.
	 */
	private static int AudioTypeRaw = 1;
	private static int AudioTypeMp3 = 2;
	AudioRecorder2Mp3Util util = null;
	private boolean canClean = false;
	private File mRecAudioPath = null;
	AudioPlayer audioPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inspiration_collect);
		initView();
	}

	private void initView() {
		init();
		setFragTitle("灵感采集", "返回", "");
		llPhoto = (LinearLayout) findViewById(R.id.llPhoto);
		llAudio = (LinearLayout) findViewById(R.id.llAudio);
		llText = (LinearLayout) findViewById(R.id.llText);
		etTitle = (EditText) findViewById(R.id.etTitle);
		spinner = (Spinner) findViewById(R.id.sp);
		btnSave = (Button) findViewById(R.id.btnSave);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		etContent = (EditText) findViewById(R.id.etContent);

		// audio
		btnStartRecord = (Button) findViewById(R.id.btnStartRecord);
		btnStopRecord = (Button) findViewById(R.id.btnStopRecord);
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPause = (Button) findViewById(R.id.btnPause);
		btnStop = (Button) findViewById(R.id.btnStop);

		btnSave.setOnClickListener(this);
		btnStartRecord.setOnClickListener(this);
		btnStopRecord.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnPause.setOnClickListener(this);
		btnStop.setOnClickListener(this);

		// 声明srping数据
		String[] mItems = { "图片", "语音", "文字" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, mItems);

		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);
		// Spring事件监听
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onNothingSelected(AdapterView<?> parent) {
			}

			// A Spinner also reports its initial position 0 once it is laid out, so type becomes
			// "image" and the photo panel shows without any user action.
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					type = "image";
					ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
					// Each time position 0 is chosen the listener is set again, replacing the
					// previous one. getPhoto receives the media directory, the name photo.jpg and
					// Code_TakePhoto, which onActivityResult matches.
					imgPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialogGetMedia alertDialog = new AlertDialogGetMedia(
									context);
							alertDialog.getPhoto(FileUtil.getMediaFilePath(),
									"photo.jpg", CommonData.Code_TakePhoto);
						}
					});
					// Exactly one of the three panels is visible after each selection.
					llPhoto.setVisibility(View.VISIBLE);
					llAudio.setVisibility(View.GONE);
					llText.setVisibility(View.GONE);
					break;
				case 1:
					type = "voice";
					llAudio.setVisibility(View.VISIBLE);
					llPhoto.setVisibility(View.GONE);
					llText.setVisibility(View.GONE);
					break;

				case 2:
					type = "text";
					llText.setVisibility(View.VISIBLE);
					llPhoto.setVisibility(View.GONE);
					llAudio.setVisibility(View.GONE);
					break;

				default:
					break;
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CommonData.Code_SelectFile:
			// Expects "filePath" and "fileType" extras. Only the type "photo" is taken, and any
			// exception, such as from missing extras, is swallowed with photoFile unchanged.
			if (resultCode == RESULT_OK && data != null) {
				try {
					XJLogUtils.logE("选择的文件"
							+ data.getExtras().getString("filePath"));
					String filePath = data.getExtras().getString("filePath");
					if (data.getExtras().getString("fileType").equals("photo")) {
						imageLoader.displayImage("file://" + filePath, imgPhoto);
						photoFile = new File(filePath);
					}
				} catch (Exception e) {
				}
			}
			break;
		case CommonData.Code_TakePhoto:
			XJLogUtils.logE("拍照返回");
			if (resultCode == RESULT_OK) {
				// Reads the same photo.jpg name that was passed to getPhoto.
				if (!TextUtils.isEmpty(FileUtil.getMediaFilePath())) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						options.inJustDecodeBounds = false;
						// Decodes at a quarter of the width and height. For example, a 4000x3000
						// photo becomes 1000x750. That smaller bitmap is then saved under the same
						// name, so the reduced file is the one uploaded.
						options.inSampleSize = 4;
						Bitmap bit = BitmapFactory
								.decodeFile(
										FileUtil.getMediaFilePath()
												+ "photo.jpg", options);
						String file = BitmapUtils.saveBitmap(context,
								FileUtil.getMediaFilePath(), "photo.jpg", bit);
						photoFile = new File(file);
						imageLoader.displayImage("file://" + file, imgPhoto);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Any result other than RESULT_OK shows a cancel toast and leaves photoFile as it
				// was.
				Toast.makeText(context, "用户取消", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSave:
			// A title is required for every type before any request is built.
			if (TextUtils.isEmpty(etTitle.getText().toString())) {
				Toast.makeText(context, "请先输入标题", Toast.LENGTH_SHORT).show();
			} else {
				String url = "";
				RequestParams params = new RequestParams();
				// staffId, title and type go in the query string for every type. Files are added
				// as body parameters.
				params.addQueryStringParameter("staffId", CommonData.staffId);
				params.addQueryStringParameter("title", etTitle.getText()
						.toString());
				params.addQueryStringParameter("type", type);
				switch (type) {
				case "image":
					if (photoFile == null) {
						Toast.makeText(context, "请先选择图片", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					params.addBodyParameter("imageFile", photoFile);
					url = CommonData.SERVER_MYWORK_PREFIX_URL
							+ "inspiration.action";
					break;
				case "text":
					String content = etContent.getText().toString();
					if (TextUtils.isEmpty(content)) {
						Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					url = CommonData.SERVER_MYWORK_PREFIX_URL
							+ "inspirationNofile.action";
					// The text kind posts to a different action and carries its content as a query
					// parameter rather than a file.
					params.addQueryStringParameter("text", content);
					break;
				case "voice":
					// A recording still running is stopped first, so its mp3 is complete.
					stopRecord();
					if (mRecAudioFile == null) {
						Toast.makeText(context, "请先录音", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					params.addBodyParameter("voiceFile", mRecAudioFile);
					url = CommonData.SERVER_MYWORK_PREFIX_URL
							+ "inspiration.action";
					break;

				default:
					break;
				}
				// The reply is handled in onSucc or onFail.
				sendPostMethod(url, params);
			}
			break;
		case R.id.btnStartRecord:
			startRecord();
			break;
		case R.id.btnStopRecord:
			stopRecord();
			break;
		case R.id.btnPlay:
			// A new player is built on each Play, and the previous one is released. Before any
			// recording, mRecAudioPath is null, so getAudioName catches the exception and returns "".
			if (audioPlayer != null) {
				audioPlayer.release();
			}
			audioPlayer = new AudioPlayer(context, getAudioName(AudioTypeMp3));
			break;
		case R.id.btnPause:
			if (audioPlayer != null) {
				audioPlayer.pause();
			}
			break;
		case R.id.btnStop:
			if (audioPlayer != null) {
				audioPlayer.stop();
			}
			break;
		default:
			break;
		}
	}

	private void startRecord() {
		// A new recorder and file name are made only when none is active. The start button is also
		// disabled while recording, so repeated presses do not replace it.
		if (util == null) {
			// Math.random() * 10000 + 1 cast to int gives 1 to 10000. For example, audio4821
			// yields audio4821.raw and audio4821.mp3.
			audioPath = FileUtil.getMediaFilePath() + "audio"
					+ (int) (Math.random() * 10000 + 1);
			// Must be set before the getAudioName calls just below, which read it.
			mRecAudioPath = new File(audioPath);
			util = new AudioRecorder2Mp3Util(null, getAudioName(AudioTypeRaw),
					getAudioName(AudioTypeMp3));
			mRecAudioFile = new File(getAudioName(AudioTypeMp3));
			Toast.makeText(context, "开始录音", Toast.LENGTH_SHORT).show();
			btnStartRecord.setTextColor(getResources().getColor(
					R.color.black_text));
			btnStartRecord.setClickable(false);
			XJLogUtils.logE("录音文件路径：     --》》"
					+ mRecAudioFile.getAbsolutePath());
		}
		if (canClean)
			util.cleanFile(3);
		util.startRecording();
	}

	private void stopRecord() {
		// nothing is being recorded
		if (util == null) {
			return;
		}
		Toast.makeText(this, "正在转换", Toast.LENGTH_SHORT).show();
		util.stopRecordingAndConvertFile();
		Toast.makeText(this, "ok", Toast.LENGTH_SHORT).show();
		// Deletes the raw file and keeps the mp3 that mRecAudioFile points to.
		util.cleanFile(AudioRecorder2Mp3Util.RAW);
		util.close();
		// Clearing util lets the next startRecord pick a new random name, which replaces
		// mRecAudioFile.
		util = null;
		// Restores the colour and clickability removed in startRecord.
		btnStartRecord.setTextColor(getResources().getColor(R.color.blueviolet));
		btnStartRecord.setClickable(true);
	}

	private String getAudioName(int type) {
		String result = "";
		try {
			if (type == AudioTypeRaw) {
				// Adds the extension to the absolute base path. For example, /m/audio17 becomes
				// /m/audio17.raw.
				result = mRecAudioPath.getAbsolutePath() + ".raw";
			} else {
				result = mRecAudioPath.getAbsolutePath() + ".mp3";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// A recording still running frees the microphone, and the player its decoder.
		if (util != null) {
			util.close();
			util = null;
		}
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void onSucc(String msg) {
		// The reply is unwrapped the same way as in AboutActivity and shown as a toast.
		String ret = AnalysisUtils.removeJsonP(msg);
		ret = AnalysisUtils.analysis(ret);
		Toast.makeText(context, ret, Toast.LENGTH_SHORT).show();
		XJLogUtils.logE(ret);
		// The progress display is dismissed in both onSucc and onFail.
		dismissProgress();
	}

	@Override
	public void onFail(String msg) {
		XJLogUtils.logE(msg);
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		dismissProgress();
	}
}
