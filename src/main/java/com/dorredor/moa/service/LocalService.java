/*
 * Keeps a Baidu location client and broadcasts each fix inside the app as
 * com.belnolix.collector.gpsInfo. While the control value is "record", it also saves at most one
 * fix after each 15-second timer tick as a track point of the first recording trip. Control
 * strings arrive by the receiver_LocServiceControl broadcast, are persisted under SAVE_XC_CONTROL,
 * and start, stop or rebuild the client. The service binds RemoteService and restarts and rebinds
 * it after a disconnect. It also starts or finishes a keep-alive activity as the screen turns off
 * or on.
 */
package com.dorredor.moa.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.keeplive.KeepLiveActivityManager;
import com.dorredor.moa.keeplive.ScreenListener;
import com.dorredor.moa.mywork.beans.LbsPointItem;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.LbsPointDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.NetUtils;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class LocalService extends Service {
	Context context = this;
	public LocationClient mLocationClient = null;
	private String tempcoor = "bd09ll";
	protected LbsPointDao lbsDao;
	private String xcId;
	private Utils utils;
	BroadcastReceiver receiver;
	String control;
	Context con = this;
	/**
	 * Last fix after invalid values are replaced by 0. These fields are written to preferences
	 * only when a point is recorded, and getLastLoc reads those preferences rather than these
	 * fields.
	 */
	static double lastLat;
	static double lastLon;
	/**
	 * The timer and task are static, so they are shared across service instances. startTask reuses
	 * them, so a second start does not schedule a second task.
	 */
	private static Timer gpsTimer;// 位置监听基础方法的定时器
	private static TimerTask gpsTask;
	protected boolean isRun = true;
	private MyBinder binder;
	private MyServiceConnection conn;
	public Boolean subTopicStatus = false;
	int count = 0;
	/**
	 * A handshake between threads. The timer sets this under "record", and the location callback
	 * clears it after saving, which limits saving to roughly one point per 15 s.
	 */
	boolean time2saveLoc = false;

	public void onCreate() {
		super.onCreate();
		// The binder is created once per instance; the connection object is replaced on every
		// create.
		if (binder == null) {
			binder = new MyBinder();
		}
		conn = new MyServiceConnection();
	}

	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Cancels the static timer so that no tick runs after the service is gone.
		stopTask();
		XJLogUtils.logE("onDestroy()...");
		// The receiver is only assigned in onStartCommand.
		unregisterReceiver(receiver); // 取消监听
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * 停止位置搜寻基础方法的定时器工作
	 * 
	 */
	private void stopTask() {
		if (gpsTimer != null) {
			gpsTimer.cancel();
			gpsTimer = null;
		}
		gpsTask = null;
	}

	/**
	 * Records whether the old client was running and starts the new one only in that case. This
	 * lets "resetLocOption" change options without switching location on. On the first call from
	 * onStartCommand, the new client stays stopped until startLbs runs.
	 */
	protected void initLbs() {
		utils = new Utils();
		// 旧的定位客户端先停掉,它在定位时由新的接着定位
		boolean started = mLocationClient != null && mLocationClient.isStarted();
		if (started) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(new MyBDLocationListener()); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setCoorType(tempcoor);// 设置坐标类型
		LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
		option.setLocationMode(tempMode);
		option.setAddrType("all");
		option.setTimeOut(1000);
		option.setPriority(LocationClientOption.GpsFirst);
		option.disableCache(true);
		// Address lookup depends on connectivity at the moment this runs. A later change takes
		// effect only on the next initLbs.
		if (NetUtils.isNetworkConnected(getApplicationContext())) {
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		} else {
			option.setIsNeedAddress(false);
		}
		option.setOpenGps(true);
		option.setScanSpan(CommonData.LBSSPAN);
		mLocationClient.setLocOption(option);
		if (started) {
			mLocationClient.start();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The receiver null check keeps the screen listener and the control receiver registered at
		// most once per instance.
		if (receiver == null) { // 再次启动时不重复注册
			ScreenListener listener = new ScreenListener(this);
			listener.begin(new ScreenListener.ScreenStateListener() {

				@Override
				public void onUserPresent() {
				}

				@Override
				public void onScreenOn() {
					KeepLiveActivityManager
							.getInstance(con)
							.finishKeepLiveActivity();
				}

				@Override
				public void onScreenOff() {
					KeepLiveActivityManager
							.getInstance(con)
							.startKeepLiveActivity();
				}
			});
			receiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("receiver_LocServiceControl");
			// On API 33 and later, RECEIVER_NOT_EXPORTED limits delivery to this app's own
			// broadcasts. Earlier versions instead require the sender to hold the named
			// permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); // 不导出,只收本应用的控制广播
			} else {
				registerReceiver(receiver, intentFilter, "com.dorredor.moa.permission.LOC_SERVICE_CONTROL", null); // 只收持有本应用签名权限的
			}
		}
		lbsDao = new LbsPointDao(this);
		Intent remoteIntent = new Intent(this, RemoteService.class);
		// BIND_IMPORTANT asks that RemoteService be kept at this service's importance while bound.
		// Each start command binds again with the same connection.
		bindService(remoteIntent, conn, Context.BIND_IMPORTANT);
		if (intent != null) {
			xcId = intent.getStringExtra("intent_flag_xc_id");
		}
		initLbs();
		// This must run before the "record" check below, because it fills control from
		// SAVE_XC_CONTROL when control is empty, and only while no task exists yet. For example,
		// after a restart with control null and "record" saved, location resumes.
		startTask();
		// 重启时行车仍在记录(保存的 control),继续定位
		if ("record".equals(control)) {
			startLbs();
		}
		// START_STICKY has the system recreate the service after it is killed. The intent is then
		// null, so xcId stays unset and control comes from preferences.
		return START_STICKY;
	}

	/**
	 * 开启初始化定位监听的方法循环
	 * 
	 */
	private void startTask() {
		if (gpsTimer == null) {
			// A daemon timer, so it does not keep the process alive by itself.
			gpsTimer = new Timer(true);
		}
		if (gpsTask == null) {
			if (TextUtils.isEmpty(control)) {
				control = AndroidUtils.getIns().getSP(context,
						"SAVE_XC_CONTROL");
			}
			gpsTask = new TimerTask() {
				@Override
				public void run() {
					// 根据 control 决定下一次定位回调是否保存位置
					try {
						XJLogUtils.logE("startTask func");
						XJLogUtils.logE("control " + control);
						if (!TextUtils.isEmpty(control)) {
							// "stop", and any value other than "record" or "pause", leave the save
							// flag as it was.
							if (control.equals("stop")) {
							} else if (control
									.equals("record")) {
								time2saveLoc = true;
							} else if (control
									.equals("pause")) {
								time2saveLoc = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// Runs at once and then every 15000 ms until stopTask cancels the timer.
			gpsTimer.schedule(gpsTask, 0, 15000L);
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Answers RemoteService's AIDL query with a fixed process name.
	 */
	class MyBinder extends RemoteConnection.Stub {
		@Override
		public String getProcessName() throws RemoteException {
			return "LocalService";
		}
	}

	class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			XJLogUtils.logE("Service建立连接成功");
		}

		// RemoteService 断开后重新启动并绑定
		@Override
		public void onServiceDisconnected(ComponentName name) {
			XJLogUtils.logE("RemoteService服务被干掉了~~~~断开连接！");
			startService(new Intent(LocalService.this, RemoteService.class));
			bindService(new Intent(LocalService.this, RemoteService.class),
					conn, Context.BIND_IMPORTANT);
		}

	}

	class MyBDLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Unlike LBSService, out-of-range fixes here are not dropped. They become 0,0 and are
			// still broadcast and stored in lastLat and lastLon.
			double dLat = location.getLatitude();
			double dLon = location.getLongitude();
			float direct = location.getDirection();
			float speed = location.getSpeed();
			float radius = location.getRadius();
			Address addr = location.getAddress();
			if (dLat < 1 || dLat > 180 || dLon < 1 || dLon > 180) {
				dLat = 0;
				dLon = 0;
			}
			lastLat = dLat;
			lastLon = dLon;
			// Nothing is broadcast or saved until some control value is known.
			if (!TextUtils.isEmpty(control)) {
				sendMessage2Receiver(dLat, dLon, addr.address, speed, direct, radius);
				// Saving needs a non-empty control, the timer flag, and control equal to "record".
				// The flag is cleared first, so further fixes before the next tick are not saved.
				if (time2saveLoc) {
					if (control.equals("record")) {
						XJLogUtils.logE("还在记录位置中...");
						time2saveLoc = false;
						String lbsId = utils.getId("XC");
						TravelDao travelDao = new TravelDao(
								getApplicationContext());
						// The point is attached to the first recording trip from TravelDao, not to
						// the xcId from the start intent. If no such trip exists, no point is
						// saved, but the last position is still written to preferences.
						TravelItem travelItem = travelDao
								.getRecordingFirstTravel();
						if (travelItem != null
								&& !TextUtils.isEmpty(travelItem.getXc_id())) {
							LbsPointItem item = new LbsPointItem(lbsId,
									travelItem.getXc_id(), DateUtils.getIns()
											.getDateTime(), dLat, dLon, 1, 1,
									location.getAddrStr(), speed, direct);
							XJLogUtils.logE("save location");
							lbsDao.saveLbs(item);
						}
						AndroidUtils.getIns().saveFP(con, "SAVE_Last_Lat",
								lastLat);
						AndroidUtils.getIns().saveFP(con, "SAVE_Last_Lon",
								lastLon);
					}
				}
			}
		}
	}

	/**
	 * 发送广播
	 */
	private void sendMessage2Receiver(double lat, double lon, String addr,
			float speed, float direct, float radius) {
		Intent intent = new Intent();
		intent.putExtra("longitude", lon);// 经度
		intent.putExtra("latitude", lat);// 纬度
		intent.putExtra("addr", TextUtils.isEmpty(addr) ? "暂无地址内容,请联网后尝试" : addr);// 地址
		intent.putExtra("speed", speed);
		intent.putExtra("direct", direct);
		intent.putExtra("radius", radius);
		intent.setAction("com.belnolix.collector.gpsInfo");
		intent.setPackage(getPackageName()); // 只发给本应用
		sendBroadcast(intent);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			control = intent.getStringExtra("control");
			if (TextUtils.isEmpty(control)) {
				control = AndroidUtils.getIns().getSP(context,"SAVE_XC_CONTROL");
			} else {
				AndroidUtils.getIns().saveSP(context,"SAVE_XC_CONTROL", control);
			}
			if (control.equals("stop")) {
				stopLbs();
			} else if (control.equals("start")) {
				// "start" and "record" both only ensure the client is running; the difference
				// shows in the timer and in the location callback.
				startLbs();
			} else if (control.equals("record")) {
				startLbs();
			} else if (control.equals("pause")) {
				stopLbs();
			} else if (control.equals("resetLocOption")) {
				initLbs();
			} else if (control.equals("getLastLoc")) {
				double lat = AndroidUtils.getIns().getFP(context, "SAVE_Last_Lat");
				double lon = AndroidUtils.getIns().getFP(context, "SAVE_Last_Lon");
				// Rebroadcasts the saved last position with zero speed, direction and radius, and
				// with the placeholder address.
				sendMessage2Receiver(lat, lon, null, 0, 0, 0);
			}
		}
	}

	/**
	 * 停止位置监听
	 * 
	 */
	protected void stopLbs() {
		XJLogUtils.logE("Local Service stop lbs.");
		mLocationClient.stop();
	}

	/**
	 * 开始监听位置
	 * 
	 */
	protected void startLbs() {
		// The isStarted check means repeated "start" or "record" messages do not restart the
		// client.
		XJLogUtils.logE("Local Service start lbs.");
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
}
