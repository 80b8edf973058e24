/*
 * Records one vehicle trip while this screen is open. It restores the trip passed in the intent,
 * saves each location fix as a point in the local point store, uploads the points not yet flagged
 * as uploaded, and reports pause, resume and stop to the server. A CalcTime runnable posts elapsed
 * seconds to the handler, which stores them and recomputes the distance from every stored point of
 * the trip. The shared fields isRecord, pointKind and travelStatus decide which point flag is
 * written and which status is sent. On destroy, unless the trip status is "stop", LBSService is
 * started with the trip id, and onResume stops that service again.
 */
package com.dorredor.moa.mywork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.LBSActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.mywork.beans.LbsPointItem;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.service.LBSService;
import com.dorredor.moa.utils.ASMD;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.BaiduLBS;
import com.dorredor.moa.utils.CalcTime;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.MD5;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.utils.XcCarUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆行程类(1.定位同时提交信息）
 * 
 */
@ContentView(R.layout.recording)
public class CarRecordingActivity extends LBSActivity implements
		View.OnClickListener {

	/**
	 * Creates the ids of new location points; every call in this class passes the prefix "XC".
	 */
	private Utils utils;
	/**
	 * Timer runnable; a new one is built by each startCalcTime call, and it is told to stop on
	 * pause, stop and destroy.
	 */
	CalcTime calcTime;
	/**
	 * While true, onReceiveLocation saves and uploads fixes; the pause button flips it.
	 */
	boolean isRecord = true;

	private String xcId; // 当前行程ID

	@ViewInject(R.id.car_runtime)
	@ChangeSkin(name = " ")
	public TextView tvRunTime; // 运行时间

	@ViewInject(R.id.car_rundistance)
	@ChangeSkin(name = " ")
	public TextView tvDistance; // 距离

	@ViewInject(R.id.car_btn_pause)
	@ChangeSkin(name = "login_btn.png")
	public Button btnPause; // 暂停/继续

	@ViewInject(R.id.car_btn_stop)
	@ChangeSkin(name = "login_btn.png")
	public Button btnStop; // 结束
	/**
	 * Holds "record", "pause" or "stop"; when a status request succeeds and this is "stop", the
	 * end screen is opened.
	 */
	String travelStatus = "record"; // record:运行中

	@ViewInject(R.id.llPanel)
	@ChangeSkin(name = "bg_new.png")
	public LinearLayout llPanel; // 背景底图，方便修改底图皮肤

	// 定时线程,每次运行+1
	Thread threadCalc;

	// 数据库
	TravelDao travelDao;

	/**
	 * Read from the intent, then replaced at the end of onCreate by lbsDao.getFirst().
	 */
	LbsPointItem lbsCur; // 当前实例信息
	TravelItem traveItem; // 数据库的当前行程

	// 运行时间
	int irunTime; // 运行时间(单位:秒)
	/**
	 * Start timestamp handed to the CalcTime runnable.
	 */
	long lCur; // 当前时间(运行程序进入前台的时间）

	// 当前定位信息
	double dLat;
	double dLon;
	float speed;
	float direct;
	String strAddr;
	/**
	 * Flag written on every saved fix: MIDDLE by default, BEGIN for the first fix saved after a
	 * resume.
	 */
	private int pointKind; // 点的类型

	Date lastDate; // 上次执行的时间

	/**
	 * irunTime formatted by DateUtils.sec2HMS; set in onCreate and on every timer tick.
	 */
	String runTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		XJLogUtils.logE("CarRecording onCreate");
		super.onCreate(savedInstanceState);
		utils = new Utils();
		// Must come before ViewUtils.inject, which sets the content view from @ContentView;
		// Android rejects window features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
 
		ViewUtils.inject(this); // view inject
		// Skins are applied after injection, so the annotated view fields already hold their
		// views.
		ChangeSkinUtils skinUtils = new ChangeSkinUtils();
		skinUtils.changSkin(this, this);

		// traveItem may be null; the restore block below is then skipped.
		traveItem = getIntent().getParcelableExtra(
				"intent_flag_xc");
		lbsCur = (LbsPointItem) getIntent().getSerializableExtra(
				"intent_flag_lbs_point");

		init();
		setFragTitle("行车管理", "返回", "记录");

		btnPause.setOnClickListener(this);
		btnStop.setOnClickListener(this);

		// 初始化定位
		initLbs();

		// Fixes are saved as middle points unless a resume switches the flag to BEGIN.
		pointKind = LbsPointItem.LBS_POINT_FLAG_MIDDLE;

		// Restore runs only for a trip that has a begin time: it takes the id, status, stored
		// runtime and distance, and shows the last stored address.
		if (traveItem != null && traveItem.getBeginTime() != null) {
			if (traveItem.getBeginTime() != null) {

				// 行程开始时间
				lastDate = DateUtils.getIns().forStr2Date(
						traveItem.getBeginTime());

				// 行程ID
				xcId = traveItem.getXc_id();

				travelStatus = traveItem.getStatus();

				// 运行时间，计算之前已运行时间
				irunTime = traveItem.getRuntime();
				runTime = DateUtils.getIns().sec2HMS(irunTime);
				LbsPointItem lbsItem = lbsDao.getLast(xcId);
				if (lbsItem != null)
					tvRunTime.setText("当前位置:" + lbsItem.getStrAddr());

				// 取当前生里程数
				tvDistance.setText("运行距离:" + traveItem.getAwlayMileage() + "公里");

				// 判断当前的状态，来决定开始的时间，如果停止状态，就显示上次的时间
				if (travelStatus != null) {
					// A trip still recording restarts location updates and a timer that continues
					// from the stored runtime; a paused trip only sets the button to "continue"
					// and starts neither.
					if (travelStatus.equals("record")) { // 记录中
						startLbs();
						btnPause.setText(getString(R.string.pause));
						travelStatus = "record";

						// 启动线程来计时
						startCalcTime();

						isRecord = true;
					} else if (travelStatus.equals("pause")) {
						travelStatus = "pause";
						btnPause.setText(getString(R.string.goon));
						isRecord = false;
					}
				}

			}
			irunTime = traveItem.getRuntime();

		}
		lbsCur = lbsDao.getFirst();
		// travelDao is used only when the stop button writes the finished trip.
		travelDao = new TravelDao(this);
	}

	/**
	 * msg.what carries the elapsed seconds from CalcTime. Each tick reloads all points of the trip
	 * and recomputes the mileage, so the work grows with the number of stored points. The rounded
	 * value is kept on traveItem as well as shown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			irunTime = msg.what;
			runTime = DateUtils.getIns().sec2HMS(irunTime);

			List<LbsPointItem> lbsList = lbsDao.getLbsListAll(traveItem
					.getXc_id());
			double iSum = BaiduLBS.getDinstance(lbsList);
			double sum = Double.parseDouble(ASMD.round("" + iSum, 2)); // getDinstance 已是公里
			traveItem.setAwlayMileage(sum); // 公里
			tvDistance.setText("运行距离:" + sum + "公里");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XJLogUtils.logE("CarRecording destroy");
		// Location and timer stop here. A trip that is not stopped is then handed to LBSService
		// with its id.
		stopLbs();
		// 停止计时线程，重新进入时 onCreate 再启动
		if (calcTime != null)
			calcTime.setRun(false);

		if (!traveItem.getStatus().equals("stop")) {
			Intent inte = new Intent(CarRecordingActivity.this,
					LBSService.class);
			inte.putExtra("intent_flag_xc_id", xcId);
			startService(inte);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		XJLogUtils.logE("recording:onResume");
		ChangeSkinConfig skinConf = new ChangeSkinConfig();
		skinConf.init(this);

		// Stops the service that onDestroy may have started, so this screen records in its place.
		Intent inte = new Intent(CarRecordingActivity.this, LBSService.class);
		stopService(inte);
	}

	/**
	 * 开始计时
	 */
	private void startCalcTime() {
		lCur = System.currentTimeMillis();
		// Seeded with the current time and the seconds already run; each call starts a new thread,
		// so the previous runnable must already have been told to stop.
		calcTime = new CalcTime(lCur, handler);
		calcTime.setHasRun(irunTime);
		threadCalc = new Thread(calcTime);
		threadCalc.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		XJLogUtils.logE("recording:onPause");

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		int id = view.getId();
		switch (id) {
		case R.id.car_btn_pause:
			// Recording goes to pause. Otherwise resume: a BEGIN point is saved at the last fix,
			// the timer restarts and "goon" is sent.
			if (isRecord) {
				handPause();
			} else {
				btnPause.setText(getString(R.string.pause));
				isRecord = true;

				String lbsId = utils.getId("XC");
				LbsPointItem item = new LbsPointItem(lbsId, xcId, DateUtils
						.getIns().getDateTime(), dLat, dLon, LbsPointItem.LBS_POINT_FLAG_BEGIN,
						LbsPointItem.LBS_POINT_UPLOAD_FLAG_FAIL, strAddr, speed, direct);
				lbsDao.saveLbs(item);

				pointKind = LbsPointItem.LBS_POINT_FLAG_BEGIN;

				// 启动线程来计时
				startCalcTime();
				sendTravelStatus("goon", lbsId);
				travelStatus = "record";
			}
			break;
		case R.id.car_btn_stop:
			// 结束当前行程，并把行程的状态传递给后台，形成完整的记录，便于后期查询，后台需要统计出完整的信息
			// 1.把当前结束点写入数据库
			travelStatus = "stop";
			traveItem.setEndPos(strAddr);
			String lbsId = utils.getId("XC");
			LbsPointItem item = new LbsPointItem(lbsId, xcId, DateUtils.getIns()
					.getDateTime(), dLat, dLon, LbsPointItem.LBS_POINT_FLAG_END, LbsPointItem.LBS_POINT_UPLOAD_FLAG_FAIL,
					strAddr, speed, direct);
			lbsDao.saveLbs(item);

			// 形成行车的记录，写行程库
			try {
				// 重新计算一次时间
				Date bDate = DateUtils.getIns().forStr2DateTime(
						traveItem.getBeginTime());
				Date eDate = DateUtils.getIns().forStr2DateTime(
						DateUtils.getIns().getStrDateTime());
				int runSec = DateUtils.getIns().getSecond(bDate, eDate);
				traveItem.setRuntime(runSec);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			traveItem.setStatus(travelStatus);

			// 历程结束时间
			traveItem.setEndTime(DateUtils.getIns().getStrDateTime());
			travelDao.updateXC(traveItem, traveItem.getXc_id());

			// Both buttons stay disabled until the status request answers; failure re-enables only
			// stop.
			btnStop.setEnabled(false);
			btnPause.setEnabled(false);

			if (calcTime != null)
				calcTime.setRun(false);

			// 同步网络上的旅途信息
			sendTravelStatus("stop", lbsId);
			stopLbs();
			break;
		}
	}

	/**
	 * 暂停响应
	 */
	private void handPause() {
		// Saves an END point at the last fix, sends "pause", then stops the timer.
		btnPause.setText(getString(R.string.goon));
		isRecord = false;

		String lbsId = utils.getId("XC");
		// 记录当前LBS点
		LbsPointItem item = new LbsPointItem(lbsId, xcId,
				DateUtils.getIns().getDateTime(), dLat, dLon,
				LbsPointItem.LBS_POINT_FLAG_END, LbsPointItem.LBS_POINT_UPLOAD_FLAG_FAIL, strAddr, speed,
				direct);
		lbsDao.saveLbs(item);

		travelStatus = "pause";

		// 上传到网络上
		sendTravelStatus("pause", lbsId);

		if (calcTime != null)
			calcTime.setRun(false);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dorredor.moa.LBSActivity#onReceiveLocation(com.baidu.location.BDLocation
	 * )
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// The fix is copied into the fields before the range check, so pause, resume and stop
		// points use these values.
		dLat = location.getLatitude();
		dLon = location.getLongitude();
		strAddr = location.getAddrStr();
		direct = location.getDirection();
		speed = location.getSpeed();
		int locType = location.getLocType();
		if (locType == 161
				|| locType == 61
				|| locType != 66) {

		}

		XJLogUtils
				.logE("dlat=" + dLat + "dlon=" + dLon + "addr=" + "speed="
						+ speed + "dir=" + direct);

		// Fixes with latitude or longitude outside 1 to 180 are neither saved nor uploaded; for
		// example, 0.0, 0.0 is dropped.
		if (dLat < 1 || dLat > 180 || dLon < 1 || dLon > 180) {
			XJLogUtils.logE("recv error lat lon!");
			return;
		}

		XJLogUtils.logE("on rece to record");
		if (isRecord) {

			String lbsId = utils.getId("XC");
			LbsPointItem item = new LbsPointItem(lbsId, xcId, DateUtils
					.getIns().getDateTime(), dLat, dLon, pointKind,
					LbsPointItem.LBS_POINT_UPLOAD_FLAG_FAIL, strAddr, speed, direct);
			lbsDao.saveLbs(item);

			// Only the first fix after a resume keeps the BEGIN flag.
			if (pointKind == LbsPointItem.LBS_POINT_FLAG_BEGIN)
				pointKind = LbsPointItem.LBS_POINT_FLAG_MIDDLE;

			// 取没上传成功的点并上传到服务器
			List<LbsPointItem> lbsPoint = lbsDao
					.getLbsUploadFailList(xcId);
			sendLBSData(lbsPoint);

		}
	}

	/**
	 * 上传数据
	 * 
	 * @param lbsPoint
	 */
	private void sendLBSData(final List<LbsPointItem> lbsPoint) {
		// Posts the serialized points as "date" together with their MD5 as "hmac". On result "0"
		// the sent points are flagged as uploaded in one update. On failure nothing changes, so
		// the points go again with the next fix.
		String url = CommonData.SERVER_XINGCHE_PREFIX_URL
				+ "uploadRecord.action";

		RequestParams param = new RequestParams();
		param.addBodyParameter("id", CommonData.userId);
		param.addBodyParameter("xcId", xcId);

		XcCarUtils xcCarUtils = new XcCarUtils();
		String data = xcCarUtils.getXcData(lbsPoint);
		param.addBodyParameter("date", data);
		XJLogUtils.logE("upload date=" + data);
		MD5 md5 = new MD5();
		String hmac = md5.encode(data);
		param.addBodyParameter("hmac", hmac);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String ret = AnalysisUtils.removeJsonP(responseInfo.result);
						ret = AnalysisUtils.analysis(ret);
						// 成功后，把数据库中的状态修改为上传状态
						try {
							JSONObject jobj = new JSONObject(ret);
							if (jobj.getString("result").equals("0")) {
								for (int i = 0; i < lbsPoint.size(); i++) {
									lbsPoint.get(i).setIsUpload(LbsPointItem.LBS_POINT_UPLOAD_FLAG_OK);
								}
								lbsDao.update(lbsPoint);
								// The server's lastAddr replaces strAddr, so it is saved with
								// later points until the next fix overwrites it.
								strAddr = jobj.getString("lastAddr");
								if (!TextUtils.isEmpty(strAddr))
									tvRunTime.setText("当前位置:" + strAddr);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}

	/**
	 * 同步行程状态(goon:继续，pause:暂停，stop:停止)
	 */
	public void sendTravelStatus(String status, final String lbsId) {
		// The progress dialog shown here is dismissed in both callbacks.
		startProgressDialog();
		String url = CommonData.SERVER_XINGCHE_PREFIX_URL
				+ "pauseRecord.action";

		RequestParams param = new RequestParams();
		param.addBodyParameter("id", CommonData.userId);
		param.addBodyParameter("xcId", xcId);
		param.addBodyParameter("type", status);
		param.addBodyParameter("endPos", strAddr);
		param.addBodyParameter("pauseLon", "" + dLon);
		param.addBodyParameter("pauseLat", "" + dLat);
		param.addBodyParameter("datestamp", DateUtils.getIns().getStrDateTime());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgress();
						btnStop.setEnabled(true);
						btnPause.setEnabled(true);
						// 成功后，把数据库中的状态修改为上传状态
						LbsPointItem lastPoint = lbsDao.getXCPById(
								traveItem.getXc_id(), lbsId);
						if (lastPoint != null) {
							lastPoint.setIsUpload(LbsPointItem.LBS_POINT_UPLOAD_FLAG_OK);
							lbsDao.update(lastPoint);
						}

						// 取回来地址
						String ret = AnalysisUtils.removeJsonP(responseInfo.result);
						ret = AnalysisUtils.analysis(ret);
						try {
							JSONObject jobj = new JSONObject(ret);
							if (jobj.getString("result").equals("0")) {
								strAddr = jobj.getString("lastAddr");
								if (!TextUtils.isEmpty(strAddr))
									tvRunTime.setText("当前位置:" + strAddr);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// 向结束页面进行跳转
						if (travelStatus == "stop") {
							Intent inte = new Intent(
									CarRecordingActivity.this,
									NewCarRecordEndActivity.class);
							inte.putExtra("intent_flag_xc",
									traveItem);
							inte.putExtra("intent_flag_xc_lon", dLon);
							inte.putExtra("intent_flag_xc_lat", dLat);
							inte.putExtra("intent_flag_xc",
									traveItem);
							startActivity(inte);
							CarRecordingActivity.this.finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgress();
						btnStop.setEnabled(true);
						// 结束失败后只能再点结束，不能再暂停已结束的行程
						btnPause.setEnabled(!"stop".equals(travelStatus));
					}
				});
	}
}
