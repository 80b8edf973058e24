/*
 * Records camera preview frames into video files through native encoder methods, while a Baidu map
 * shows the position that a location service broadcasts. onResume builds the views, map,
 * listeners, receiver and notification, then opens the camera. When the surface changes, the trip
 * status from the launching intent decides whether startRecord opens a file with initial and
 * attaches the preview callback. Each frame is handed to a StreamTask that calls encode and
 * switches to a new file once the returned value passes filesize * 60. pauseRecord and onPause
 * detach the callback and flush then close the file. isRecording, mCamera, filename, traveItem and
 * mStreamTask are shared by the UI thread, the background encode task and the pause thread.
 */
package com.example.ffmpegtest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.change.skin.annotation.IChangeSkinListener;
import com.dorredor.moa.R;
import com.dorredor.moa.activity.RecordSettingActivity;
import com.dorredor.moa.beans.XcVideo;
import com.dorredor.moa.map.OfflineDemo;
import com.dorredor.moa.mywork.NewCarRecordEndActivity;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.mywork.dao.LbsPointDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.FileUtils;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.utils.XcCarUtils;
import com.dorredor.moa.view.CustomDialog;
import com.example.ffmpegtest.utils.VideoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_video_record)
public class MainActivity extends Activity implements OnClickListener,
		SensorEventListener, IChangeSkinListener {
	private static final String TAG = "MainActivity";
	/**
	 * Holds the activity itself so the anonymous listeners below can pass it where a Context is
	 * needed.
	 */
	Context context = this;
	@ViewInject(R.id.record_button)
	@ChangeSkin(name = "btn_bg.png")
	private Button btnRecord;
	@ViewInject(R.id.stop_button)
	@ChangeSkin(name = "btn_bg.png")
	private Button btnRecordStop;
	@ViewInject(R.id.setting_button)
	@ChangeSkin(name = "btn_bg.png")
	private Button mSettingButton;
	@ViewInject(R.id.btnOffline)
	@ChangeSkin(name = "btn_bg.png")
	private Button btnOffline;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;

	/**
	 * Most recent encode task; the preview callback checks its status so that at most one frame is
	 * being encoded at a time.
	 */
	private StreamTask mStreamTask;

	/**
	 * True while an encoder file is taken to be open. onResume sets it, onPause flushes and closes
	 * when it is set, and the stop path of pauseRecord and a low-space file switch clear it.
	 */
	private boolean isRecording = true;
	/**
	 * Path of the current video segment; getNextVideoName derives the next segment's path from it.
	 */
	private String filename;
	/**
	 * Per-file size setting from VideoUtils; StreamTask switches files when encode returns more
	 * than filesize * 60, and 0 makes startRecord refuse to start.
	 */
	int filesize = 0;
	int code;
	/**
	 * Read from a preference in initCamera; when false the video layout is hidden and no preview
	 * callback or surface callbacks are set up.
	 */
	boolean enable_record_video = true;
	RadioGroup.OnCheckedChangeListener radioButtonListener;

	/************** 地图 **********************************/
	LinearLayout ll_videoView; // 是否显示视频预览布局
	@ViewInject(R.id.tvLocError)
	TextView tvLocError;
	@ChangeSkin(name = "btn_bg.png")
	@ViewInject(R.id.btnRequestLoc)
	Button requestLocButton;
	TextView tvAddr;
	TextView current_time_textview;
	/**
	 * Last coordinates from the location broadcast, reused by the orientation handler and passed
	 * to the end screen.
	 */
	double lastLon, lastLat;
	MapView mMapView;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;
	private Receiver receiver;
	private MyLocationData locData;
	private float mCurrentAccracy;
	/**
	 * Cleared on the first location broadcast so that its log line is written only once.
	 */
	boolean isFirstLoc = true;
	BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * Registered with the location client in initMap, but both callbacks are empty, so the map
	 * position comes only from Receiver.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	private SensorManager mSensorManager;// 方向传感
	/**
	 * Heading from the previous sensor event; onSensorChanged compares each new value with it.
	 */
	private Double lastX = 0.0; // 方向传感
	private int mCurrentDirection = 0; // 方向传感
	ImageView iv_sw;
	/**
	 * Toggled by the iv_sw image to hide or show both control panels.
	 */
	boolean fullSrceen = false;
	LinearLayout ll_control, ll_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before content is set, which happens later when
		// initView injects the annotated layout.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//初次使用时，没有获取到上一次位置信息，请求一次
		XcCarUtils.getInstance().sendMessage2LocalService(getApplicationContext(),
				"getLastLoc");
		// 本次行程，停止按钮在预览开始前也要用到
		traveItem = getIntent().getParcelableExtra("intent_flag_xc");
	}

	/**
	 * The two flags passed to pauseRecord: true only detaches the frame callback, false also
	 * pauses the trip and closes the file.
	 */
	boolean control_record_start = true;
	boolean control_record_stop = false;
	/**
	 * Created in initView; createNotifycation uses it, so initView has to run before that call in
	 * onResume.
	 */
	TravelDao travelDao;
	TravelItem traveItem;
	protected LbsPointDao lbsDao;

	static {
		// The native methods at the end of the class bind to these libraries, so they are loaded
		// once per class, with encode last, before any of those methods can run.
		System.loadLibrary("avutil-54");
		System.loadLibrary("swresample-1");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swscale-3");
		System.loadLibrary("postproc-53");
		System.loadLibrary("avfilter-5");
		System.loadLibrary("avdevice-56");
		System.loadLibrary("encode");// 调用动态链接库的名字
	}

	/**
	 * Asks the DAO for trips still recording and, when there is at least one, posts an ongoing
	 * notification that the user cannot swipe away. With an empty list nothing is posted and
	 * nothing is cancelled.
	 */
	private void createNotifycation() {
		Intent mainIntent = new Intent(this, MainActivity.class);// this
																	// current
																	// activiti
		List<TravelItem> listTravels = travelDao.getRecordingTravels();

		if (listTravels.size() > 0) {
			// Only the first recording trip is put into the intent; any others are ignored.
			TravelItem travelItem = listTravels.get(0);
			mainIntent.putExtra("intent_flag_xc", travelItem); // 带值
			//查找 系统 通知服务
			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			//创建通知
			Notification notification = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(false)
					.setOngoing(true)
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setContentTitle("您还有行车记录正在进行中")
					.setContentText(
							"").build();
			// Id 3 is the same one that destroryNotifacation cancels, so the two must stay equal.
			mNotificationManager.notify(3, notification);
		}

	}

	private void destroryNotifacation() {
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling an id that has no notification posted has no effect, so this is harmless when
		// createNotifycation found no trip.
		mNotificationManager.cancel(3);
	}

	/**
	 * Wires the buttons. The offline map and settings buttons pause with control_record_start,
	 * which leaves isRecording set, so onPause, run when the new activity covers this one, flushes
	 * and closes the file.
	 */
	private void initListener() {

		// 点击离线地图按钮
		btnOffline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 离线地图
				pauseRecord(control_record_start);
				Intent intent = new Intent();
				intent.setClass(context, OfflineDemo.class);
				startActivity(intent);
			}
		});
		// 点击定位按钮
		OnClickListener btnClickListener = new OnClickListener() {
			public void onClick(View v) {
				switch (mCurrentMode) {
				case NORMAL:
					requestLocButton.setText("跟随");
					mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
					mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
							mCurrentMode, true, mCurrentMarker));

					MapStatus.Builder builder = new MapStatus.Builder();
					builder.overlook(0);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory
							.newMapStatus(builder.build()));
					break;
				case COMPASS:
					requestLocButton.setText("普通");
					mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
					mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
							mCurrentMode, true, mCurrentMarker));

					MapStatus.Builder builder1 = new MapStatus.Builder();
					builder1.overlook(0);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory
							.newMapStatus(builder1.build()));
					break;
				case FOLLOWING:
					requestLocButton.setText("罗盘");
					mCurrentMode = MyLocationConfiguration.LocationMode.COMPASS;
					mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
							mCurrentMode, true, mCurrentMarker));
					break;
				default:
					break;
				}
			}
		};
		requestLocButton.setOnClickListener(btnClickListener);

		btnRecordStop.setOnClickListener(new OnClickListener() {
			// Stopping needs confirmation. On confirm, the trip object is filled in before
			// startActivity2End puts it into the intent, so every setter must run before that
			// call.
			public void onClick(View v) {
				final CustomDialog custom = new CustomDialog(context,
						R.style.MyDialog);
				custom.setMessage("您确认要停止本次记录吗");
				custom.setButton("确定", new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						custom.dismiss();

						// Uses the stop path so the current file is flushed and closed and the
						// service is told to pause before the stop message follows.
						pauseRecord(control_record_stop);
						
						//需要发出一个停止记录的广播
						XcCarUtils.getInstance().sendMessage2LocalService(getApplicationContext(),
								"stop");
						String strAddr = tvAddr.getText().toString();
						// Receiver replaces an empty address with a placeholder, so after the
						// first broadcast this text is never empty; before it, the end position is
						// left unset.
						if (!TextUtils.isEmpty(strAddr)) {
							traveItem.setEndPos(strAddr);
						}

						// 关闭前台运行通知
                        XcCarUtils.getInstance().sendMessage2LocalService(getApplicationContext(),
                                "stop_notification");

						try {
							// 单位是秒
							traveItem.setRuntime(getTime());
						} catch (Exception e) {
							e.printStackTrace();
						}
						traveItem.setStatus("stop");
						traveItem.setEndTime(DateUtils.getIns().getStrDateTime());
						
						// Both buttons are disabled so a second tap cannot pause or restart while
						// the end screen opens.
						btnRecordStop.setEnabled(false);
						btnRecord.setEnabled(false);
						destroryNotifacation();// 关闭notifcation

						startActivity2End();
					}
				});
				custom.setButton2("取消", new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						custom.dismiss();
					}
				});
				custom.show();

			}
		});
		mSettingButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pauseRecord(control_record_start);
				Intent intent = new Intent();
				intent.setClass(context, RecordSettingActivity.class);
				startActivity(intent);
			}
		});
		btnRecord.setOnClickListener(new OnClickListener() {
			// Ignored while the camera is null, which is the case after a failed preview start.
			// Otherwise isRecording decides between pausing and starting a new file.
			public void onClick(View arg0) {
				if (mCamera != null) {
					if (isRecording) {
						pauseRecord(control_record_stop);
					} else {
						startRecord();
					}
				}
			}
		});

	}

	/**
	 * Parses the trip's begin time and the current time string with DateUtils and returns
	 * getSecond of the two, which the stop handler treats as seconds. When parsing fails it
	 * returns 0.
	 */
	private int getTime() {
		int runSec = 0;
		try {
			Date bData = DateUtils.getIns().forStr2DateTime(
					traveItem.getBeginTime());
			Date eData = DateUtils.getIns().forStr2DateTime(
					DateUtils.getIns().getStrDateTime());
			runSec = DateUtils.getIns().getSecond(bData, eData);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return runSec;

	}

	/**
	 * Starts the location client with GPS, bd09ll coordinates and a 1000 ms scan span, then sets
	 * the default FOLLOWING mode to match the button text. The map position itself is set by
	 * Receiver and onSensorChanged.
	 */
	private void initMap() {

		mSensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		mMapView = (MapView) this.findViewById(R.id.bmapView);
		// 获取地图控制器
		mBaiduMap = mMapView.getMap();
		// 地图显示我的位置
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 设置默认点击地图按钮的模式
		requestLocButton.setText("跟随");
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		// 设置定位方式(FOLLOWING/COMPASS/NORMAL)
		mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode,
				true, mCurrentMarker));

		MapStatus.Builder builder = new MapStatus.Builder();
		builder.overlook(0);
		// 设置地图状态改变 状态（比如俯视角度）
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		// 设置定位数据(FOLLOWING/COMPASS/NORMAL))方式
		mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode,
				true, mCurrentMarker));

	}

	private void initView() {
		// Must run first: it fills every @ViewInject field that the lines below use.
		ViewUtils.inject(this);
		/**
		 * 换肤管理
		 */
		ChangeSkinConfig skinConf = new ChangeSkinConfig();
		skinConf.init(context);
		ChangeSkinUtils skinUtils = new ChangeSkinUtils();
		skinUtils.changSkin(this, this);
		// Registers this activity for skin changes, which calls atferChange; onDestroy removes it.
		skinUtils.addChangeListener(this);
		btnRecord.setBackground(ChangeSkinUtils.getAssetBit(context, "btn_bg.png"));
		btnRecordStop.setBackground(ChangeSkinUtils.getAssetBit(context, "btn_bg.png"));
		mSettingButton.setBackground(ChangeSkinUtils.getAssetBit(context, "btn_bg.png"));
		btnOffline.setBackground(ChangeSkinUtils.getAssetBit(context, "btn_bg.png"));
		requestLocButton.setBackground(ChangeSkinUtils.getAssetBit(context, "btn_bg.png"));

		tvAddr = (TextView) findViewById(R.id.tvAddr);

		current_time_textview = (TextView) findViewById(R.id.tvTime);
		iv_sw = (ImageView) findViewById(R.id.iv_sw);
		iv_sw.setOnClickListener(this);

		ll_control = (LinearLayout) findViewById(R.id.ll_control);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);

		// Created before initCamera and before onResume calls createNotifycation, both of which
		// may read trip data.
		travelDao = new TravelDao(this);
		initCamera();
	}

	private void initCamera() {
		// With video disabled in the preference, no surface callback runs, so the trip is checked
		// here and the service is told to record positions.
		ll_videoView = (LinearLayout) findViewById(R.id.ll_video_view);
		enable_record_video = AndroidUtils.getIns().getBPDefaultTrue(context,
				"SAVE_xc_ENABEL_RECORD_VODIO");
		if (!enable_record_video) {
			ll_videoView.setVisibility(View.GONE);
			// Without video no surfaceChanged comes: the trip is read here and its positions recorded.
			traveItem = getIntent().getParcelableExtra("intent_flag_xc");
			if (traveItem != null && "record".equals(traveItem.getStatus())) {
				XcCarUtils.getInstance().sendMessage2LocalService(getApplicationContext(), "record");
			}
		} else {
			ll_videoView.setVisibility(View.VISIBLE);
			// Lets only one frame be encoded at a time. A task that has not started yet is
			// cancelled and replaced by the newest frame; while a task is running, new frames are
			// dropped. For example, if frame 5 is still encoding when frame 6 arrives, frame 6 is
			// discarded.
			mPreviewCallbacx = new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					// Convert the video frame and transfer it to the native
					// code
					if (mStreamTask != null) {
						switch (mStreamTask.getStatus()) {
						case PENDING:
							// Cancel waiting task
							mStreamTask.cancel(false);
							break;
						case RUNNING:
							// We must not get here. Image data cannot be
							// handled until task is not finished
							return;
						default:
							break;
						}
					}

					mStreamTask = new StreamTask(data);
					// The frame array goes to the task as it is; the task keeps a reference to it
					// and encodes it in the background.
					mStreamTask.execute(new Void[] { null });
				}
			};

			PackageManager pm = getPackageManager();
			// Any camera feature, or an API level below Gingerbread, counts as able to record;
			// otherwise only the record button is disabled.
			boolean canRecord = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
					|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
					|| Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;

			if (!canRecord) {
				btnRecord.setEnabled(false);
			}
			// The video directory is created only when external storage is present; whether mkDirs
			// succeeds is not checked.
			if (FileUtils.isSDcardExist(getApplicationContext())) {
				String mDirectory = Environment.getExternalStorageDirectory() + File.separator
						+ "boyu" + File.separator + "video" + File.separator;
				if (!FileUtils.isExist(mDirectory)) {
					FileUtils.mkDirs(mDirectory);
				}
			}
			mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
			SurfaceHolder holder = mSurfaceView.getHolder();
			// Push buffers were required for camera preview surfaces on old API levels; newer
			// levels ignore this setting.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			holder.addCallback(new SurfaceHolder.Callback() {
				// Stops the preview but does not release the camera; onPause releases it.
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (mCamera != null) {
						mCamera.stopPreview();
						mSurfaceView = null;
						mSurfaceHolder = null;
					}
				}

				public void surfaceCreated(SurfaceHolder holder) {
					try {

						// The camera is opened in onResume, so while it is null the preview
						// display is simply not attached.
						if (mCamera != null) {
							mCamera.setPreviewDisplay(holder);
							mSurfaceHolder = holder;
						}
					} catch (IOException exception) {
						Log.e(TAG, "Error setting up preview display", exception);
					}
				}

				public void surfaceChanged(SurfaceHolder holder, int format, int width,
						int height) {
					// Applies the resolution from VideoUtils (index 0 width, index 1 height),
					// starts the preview, then restores the trip state. A "record" trip starts a
					// file when isRecording is set, which onResume guarantees. A "pause" trip
					// clears isRecording so the record button resumes instead of pausing.
					if (mCamera != null) {
						Camera.Parameters params = mCamera.getParameters();

						VideoUtils videoUtils = new VideoUtils(context);
						int[] distins = videoUtils.getVideoDistin();
						params.setPreviewSize(distins[0], distins[1]);
						params.setPictureSize(distins[0], distins[1]);
						mCamera.setParameters(params);
						try {
							mCamera.startPreview();
							mSurfaceHolder = holder;
							// 当SurfaceView的surfaceChanged函数调用意味着我们可以开始记录
							// 判断此时是否是暂停状态，如果是则需要显示对应状态
							traveItem = getIntent().getParcelableExtra(
									"intent_flag_xc");// 获取intent传来来的值
							if (traveItem != null && traveItem.getBeginTime() != null
									&& traveItem.getBeginTime() != null) {
								String travelStatus = traveItem.getStatus();
								int irunTime = traveItem.getRuntime();
								DateUtils.getIns().sec2HMS(irunTime);
								if (travelStatus != null) {
									if (travelStatus.equals("record")) {
										XcCarUtils.getInstance().sendMessage2LocalService(getApplicationContext(),
												"record");
										System.out.println("isRecording  " + isRecording);
										// 初始化时开始记录
										if (isRecording) {
											startRecord();
										}
									} else if (travelStatus
											.equals("pause")) {
										XcCarUtils.getInstance().sendMessage2LocalService(getApplicationContext(),
												"pause");
										btnRecord.setText(getString(R.string.goon));
										// 暂停中：编码器未打开，按钮应继续记录
										isRecording = false;
									}
								}
							}

						} catch (Exception e) {
							// Any failure here releases and nulls the camera, so the record button
							// and pauseRecord skip it from then on.
							Log.e(TAG, "could not start preview", e);
							mCamera.release();
							mCamera = null;
						}
					}
				}
			});
		}
	}

	protected void startActivity2End() {
		// The trip and the last received coordinates go to the end screen, and this activity
		// finishes so the user cannot return to a stopped recording.
		Intent inte = new Intent(context, NewCarRecordEndActivity.class);
		inte.putExtra("intent_flag_xc", traveItem);
		inte.putExtra("intent_flag_xc_lon", lastLon);
		inte.putExtra("intent_flag_xc_lat", lastLat);
		startActivity(inte);
		finish();
	}

	/**
	 * control_record_start (true) only detaches the frame callback: the screen is being left, and
	 * onPause finishes the current file while isRecording is still set.
	 * control_record_stop (false) also marks the state paused, tells the service to pause and
	 * finishes the current file.
	 */
	protected void pauseRecord(boolean control_type) {
		// Both modes show the continue label, so the button reads correctly when the screen is
		// shown again.
		btnRecord.setText(getString(R.string.goon));
		// Detaching the callback first stops new frames from reaching the encoder before it is
		// flushed and closed. The camera is null after a failed preview start.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
		}

		//主动方向停止记录
		if(!control_type){
			isRecording = false;
			XcCarUtils.getInstance().sendMessage2LocalService(getApplicationContext(),
					"pause");
			// The wait runs on a separate thread so the UI thread is not blocked. For example,
			// pausing at 0 ms and pressing continue at 300 ms sets isRecording again, and the new
			// segment is left open.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500); // 先暂停一下，让最后数据写入
						// 这半秒内又点了继续：initial已关闭本段并打开了新的一段，不能再关
						if (!isRecording) {
							flush();
							close();
						}
						XJLogUtils.logE("pauseRecord flush");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

		}
	}

	/**
	 * Runs only when checkSDSpaceLess200M returns false. A file size or bit rate of 0 shows a
	 * toast and opens nothing. Callers must make sure mCamera is non-null, because its preview
	 * size is read here.
	 */
	private void startRecord() {
		if (!FileUtils.checkSDSpaceLess200M(context)) {
			btnRecord.setText(getString(R.string.pause));
			FileUtils fileUtils = new FileUtils();
			// 获取视频存储路径
			filename = fileUtils.getVideoName();
			VideoUtils videoUtils = new VideoUtils(context);
			filesize = videoUtils.getVideoFilesize();
			// 判断文件的大小
			if (filesize == 0) {
				Toast.makeText(context, "设置文件大小异常", Toast.LENGTH_SHORT).show();
			} else {
				// 设置码率
				int rate = videoUtils.getVideoRate();
				if (rate == 0) {
					Toast.makeText(context, "设置文件码率异常", Toast.LENGTH_SHORT).show();
				} else {
					// 初始化类文件
					// 第一个和第二个：设置视频宽高
					// 第三个：设置视频比特率
					// 第四个：设置文件路径
					initial(mCamera.getParameters().getPreviewSize().width, mCamera
							.getParameters().getPreviewSize().height, rate, filename);
					// The callback is attached only after initial, so no frame reaches encode
					// before a file is open.
					mCamera.setPreviewCallback(mPreviewCallbacx);
					isRecording = true;
                    XcCarUtils.getInstance().sendMessage2LocalService(getApplicationContext(),
                            "record");

					// 视频路径入库
					DBDao dao = new DBDao(getApplicationContext());
					Utils utils = new Utils();
					String video_id = utils.getLongUID(getApplicationContext())
							+ "";
					XcVideo video = new XcVideo();
					video.setId(video_id);
					if (!TextUtils.isEmpty(filename)) {
						video.setPath(filename);
						// The stored name is the part after the last slash, for example "clip.mp4"
						// from "/a/b/clip.mp4".
						String name = filename
								.substring(filename.lastIndexOf("/") + 1,
										filename.length());
						video.setName(name);
						// traveItem must be non-null here. It is read from the launching intent
						// in onCreate (and again in surfaceChanged).
						video.setXcId(traveItem.getXc_id());
						dao.insert(video);
					}

				}
			}
		}
	}
	@Override
	@TargetApi(9)
	public void onResume() {
		super.onResume();
		// Views, map, listeners and receiver are rebuilt on every resume, because onPause destroys
		// the map and unregisters the receiver.
		initView();
		initMap();
		initListener();
		initReceiver();
		createNotifycation();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// API 9 and later open camera 0 by index; older levels use the default camera.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			mCamera = Camera.open(0);
		else
			mCamera = Camera.open();
		mMapView.onResume();
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
		// Set last so that a "record" trip in surfaceChanged starts a file after every resume.
		isRecording = true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back only detaches the frame callback; onPause, reached through finish, flushes and
		// closes the file.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pauseRecord(control_record_start);
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	@Override
	protected void onPause() {

		// Flush must come before close so the encoder's buffered output is written into the file.
		if (isRecording) {
			flush();
			close();
		}

		// Detaches the frame callback before the camera is released just below.
		pauseRecord(control_record_start);

		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		mMapView.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Matches the registration made by initReceiver in onResume; each pause and resume pair
		// registers and unregisters it once.
		unregisterReceiver(receiver);
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false); // 关闭定位图层 非常重要 ，必须要关闭
		// The map is destroyed here rather than in onDestroy; initMap looks it up again on the
		// next resume.
		mMapView.onDestroy();
		mMapView = null;
		super.onPause();

	}

	@Override
	public void onClick(View v) {
		// Only the iv_sw image is routed here; the buttons have their own listeners.
		switch (v.getId()) {
		case R.id.iv_sw:
			if (!fullSrceen) {
				ll_control.setVisibility(View.GONE);
				ll_right.setVisibility(View.GONE);
			}else{
				ll_control.setVisibility(View.VISIBLE);
				ll_right.setVisibility(View.VISIBLE);
			}
			// Flips the flag after the panels change, so the next tap reverses the current state.
			fullSrceen = !fullSrceen ? true : false;
			break;
		default:
			break;
		}

	}

	/***
	 * 百度地图
	 */

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private void initReceiver() {
		/**
		 * 注册广播
		 */
		receiver = new Receiver();
		// The receiver is unregistered in onPause, so broadcasts arriving while this screen is
		// paused are not seen.
		IntentFilter myFilter = new IntentFilter(
				"com.belnolix.collector.gpsInfo");
		myFilter.addAction("com.belnolix.collector.gpsInfo"); // 只有持有相同的action的接受者才能接收此广播
		MainActivity.this.registerReceiver(receiver, myFilter);

	}

	/**
	 * 用来接收定位信息广播的接收者
	 */
	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the activity is finishing are ignored, so views that
			// are being torn down are not touched.
			if (MainActivity.this.isFinishing()) {
				return;
			}

			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			float radius = 0;
			// A latitude or longitude of 0 is shown as no signal, though the map is still given
			// those values. Any exception while reading the extras is swallowed, leaving the
			// remaining coordinates as they were, and the map update below still runs.
			if (action.equals("com.belnolix.collector.gpsInfo")) {
				try {
					lastLat = intent.getExtras().getDouble("latitude");
					lastLon = intent.getExtras().getDouble("longitude");
					String addr = intent.getExtras().getString("addr");
					radius = intent.getExtras().getFloat("radius");

					if (lastLat == 0 || lastLon == 0) {
						tvLocError.setVisibility(View.VISIBLE);
						tvLocError.setText("无信号,暂不能定位");
					} else {
						tvLocError.setVisibility(View.GONE);
					}

					// An empty address or the literal text "null" is replaced by a placeholder
					// before it is shown.
					if (TextUtils.isEmpty(addr) || addr.equals("null")) {
						addr = "暂无定位地址";
					}
					tvAddr.setText(addr);
				} catch (Exception e) {

				}
				locData = new MyLocationData.Builder().accuracy(radius)
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(mCurrentDirection).latitude(lastLat)
						.longitude(lastLon).build();
				mBaiduMap.setMyLocationData(locData);
				if (isFirstLoc) {
					isFirstLoc = false;
					XJLogUtils.logE("MainActivity  mapflag  " + isFirstLoc);
				}
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		// The orientation sensor reports its heading in DATA_X. The map direction changes only
		// when the heading moves more than 1 degree from the previous event: going from 10.0 to
		// 10.8 changes nothing, while going to 11.5 sets direction 11.
		double x = sensorEvent.values[SensorManager.DATA_X];
		if (Math.abs(x - lastX) > 1.0) {
			mCurrentDirection = (int) x;
			locData = new MyLocationData.Builder().accuracy(mCurrentAccracy)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(mCurrentDirection).latitude(lastLat)
					.longitude(lastLon).build();
			mBaiduMap.setMyLocationData(locData);
		}
		// lastX is updated on every event, so a slow turn of 0.6 degrees per event never passes
		// the threshold.
		lastX = x;

	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1)
	{

	}

	@Override
	protected void onStop() {
		// 取消注册传感器监听
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 换肤监听中不再保留已关闭的界面
		new ChangeSkinUtils().removeChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void atferChange() {
		// Called by the skin utility after a skin change; it reapplies the asset background to the
		// same five buttons as initView.
		btnRecord.setBackground(ChangeSkinUtils.getAssetBit(context, "btn_bg.png"));
		btnRecordStop.setBackground(ChangeSkinUtils.getAssetBit(context, "btn_bg.png"));
		mSettingButton.setBackground(ChangeSkinUtils.getAssetBit(context, "btn_bg.png"));
		btnOffline.setBackground(ChangeSkinUtils.getAssetBit(context, "btn_bg.png"));
		requestLocButton.setBackground(ChangeSkinUtils.getAssetBit(context, "btn_bg.png"));
	}

	/**
	 * Opens a native output file with the given frame size, bit rate and path; it must be called
	 * before encode.
	 */
	public native int initial(int width, int height, int bit_rate, String fileName);

	/**
	 * Encodes one preview frame. StreamTask compares the returned value with filesize * 60 to
	 * decide when to start a new file.
	 */
	public native int encode(byte[] buffer);

	/**
	 * flush then close end the current file; pauseRecord, onPause and StreamTask always call them
	 * in that order.
	 */
	public native int flush();

	public native int close();

	Camera.PreviewCallback mPreviewCallbacx;

	/**
	 * Encodes one frame off the UI thread. When the value returned by encode passes filesize * 60,
	 * it closes the file and opens the next one; for example, filesize 10 gives a limit of 600, so
	 * a return of 601 starts a new file.
	 */
	private class StreamTask extends AsyncTask<Void, Void, String> {
		private byte[] mData;

		StreamTask(byte[] data) {
			mData = data;
		}

		@Override
		protected String doInBackground(Void... params) {
			if (mData != null) {
				code = encode(mData);
				if (code > 0) {
					VideoUtils videoUtils = new VideoUtils(context);
					int filesUltimate = filesize * 60;
					if (code > filesUltimate) {
						flush();
						close();
						FileUtils fileUtils = new FileUtils();
						// 获取视频存储路径
						filename = fileUtils.getNextVideoName(filename);
						// 设置码率
						int rate = videoUtils.getVideoRate();
						// 初始化类文件
						// 第一个和第二个：设置视频宽高
						// 第三个：设置视频比特率
						// 第四个：设置文件路径
						boolean notEnoughSdCard = FileUtils
								.checkSDSpaceLess200M(getApplicationContext());
						// A new segment is opened only when checkSDSpaceLess200M returns false;
						// otherwise recording stops here and no video row is inserted.
						if (!notEnoughSdCard) {
							// The next segment reuses the current preview size and a bit rate read
							// again from VideoUtils.
							initial(mCamera.getParameters().getPreviewSize().width,
									mCamera.getParameters().getPreviewSize().height, rate,
									filename);
							mCamera.setPreviewCallback(mPreviewCallbacx);
						} else {
							mCamera.setPreviewCallback(null);
							isRecording = false;
						}

						// 视频路径入库
						DBDao dao = new DBDao(getApplicationContext());

						Utils utils = new Utils();
						String video_id = utils.getLongUID(getApplicationContext()) + "";
						XcVideo video = new XcVideo();
						video.setId(video_id);
						// A row is inserted only when a new segment was actually opened.
						if (!notEnoughSdCard && !TextUtils.isEmpty(filename)) {
							video.setPath(filename);
							String name = filename.substring(filename.lastIndexOf("/") + 1,
									filename.length());
							video.setName(name);
							video.setXcId(traveItem.getXc_id());
							dao.insert(video);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

}
