/*
 * Screen for clocking in or out: it shows today's working hours, follows the device location,
 * takes a site photo and posts all of these as a punch. onCreate titles the screen from the
 * punch_flag_on extra, requests today's work calendar if it is missing, and polls showWorkTime
 * until the calendar arrives. Location callbacks keep dLat and dLon current and fill the address
 * field once, and the camera result sets photoFile. onPunch posts only when login, network,
 * address and photo are all present, and onSucc or onFail reports the reply. onDestroy stops the
 * polling and the location updates.
 */
package com.dorredor.moa.mywork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.LBSActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.ServerConfig;
import com.dorredor.moa.beans.WorkDay;
import com.dorredor.moa.inter.IOnRightBtn;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.NetUtils;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.view.CustomDialog;
import com.dorredor.moa.view.WheelViewCol;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

import org.json.JSONObject;

/**
 * 功能：签到签退
 * 今天的上下班时间取自工作日历(ServerConfig.getWorkDay)，地点取自定位，现场照片由相机拍摄，打卡提交到
 * mywork/punchCard.action。从下班提醒(punch_flag_on 为 false)进入时可选择继续工作，选定的时间
 * (WheelViewCol.selHM) 推后下班延时提醒。
 */
@ContentView(R.layout.new_punch_card)
public class PunchCardActivity extends LBSActivity {

	/** 今天的上下班时间 */
	@ViewInject(R.id.tvTime)
	TextView tvTime;
	/** 打卡地点 */
	@ViewInject(R.id.et_punch_addr)
	EditText etAddr;
	/** 现场照片 */
	@ViewInject(R.id.et_punch_img)
	ImageView ivImg;

	String path;
	String name = "punch_card.jpg";
	File photoFile;
	double dLat;
	double dLon;
	/** 首次定位 */
	boolean firstIn = true;
	String today;
	/** 等待工作日历的次数 */
	int tries = 0;
	Handler handler = new Handler();
	Runnable showTask = new Runnable() {
		@Override
		public void run() {
			showWorkTime();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		init();
		Intent intent = getIntent();
		// With no extra, the screen was opened directly; true or false picks the clock-in or the
		// clock-out title.
		if (!intent.hasExtra("punch_flag_on")) {
			setFragTitle("签到签退", "返回", "设置");
		} else if (intent.getBooleanExtra("punch_flag_on", true)) {
			setFragTitle("上班打卡", "返回", "设置");
		} else {
			setFragTitle("下班打卡", "返回", "设置");
		}
		setOnRightClick(new IOnRightBtn() {
			@Override
			public void OnRightBtn() {
				startActivity(new Intent(PunchCardActivity.this, PunchCardNotifySetActivity.class));
			}
		});

		today = DateUtils.getIns().getStrDate();
		// The calendar is fetched only when today is missing from it, and showWorkTime then waits
		// for today to appear in CommonData.dateWork.
		if (CommonData.dateWork == null || !CommonData.dateWork.containsKey(today)) {
			ServerConfig.getWorkDay(today);
		}
		showWorkTime();

		initLbs();
		startLbs();
		// Location starts even without GPS; only a hint is shown.
		if (!AndroidUtils.isOPenGps(this)) {
			Toast.makeText(getApplicationContext(), "请开启GPS", Toast.LENGTH_SHORT).show();
		}

		// 下班提醒: 是否继续工作
		if (intent.hasExtra("punch_flag_on") && !intent.getBooleanExtra("punch_flag_on", true)
				&& CommonData.punchCard_EndTime_delaySwitch) {
			// Asked only when opened from the end-of-work reminder (the extra is present and
			// false) and the delay switch is on.
			askWorkLater();
		}
	}

	/**
	 * 显示今天的上下班时间; 工作日历还没有返回时每半秒再看一次, 最多10秒
	 */
	private void showWorkTime() {
		if (CommonData.dateWork == null || !CommonData.dateWork.containsKey(today)) {
			// tries++ < 20 lets calls 1 to 20 schedule a retry 500 ms later. The 21st call, about
			// ten seconds in, shows the failure text and stops polling.
			if (tries++ < 20) {
				tvTime.setText("正在获取今天的上班时间...");
				handler.postDelayed(showTask, 500);
			} else {
				tvTime.setText("未获取到今天的上班时间");
			}
			return;
		}
		String mark = CommonData.dateWork.get(today);
		// end defaults to the afternoon end, which covers both the afternoon-only and the full-day
		// marks. A morning-only day switches it to amEnd and a rest day to an empty string.
		String end = CommonData.pmEnd;
		if (CommonData.ALL_DAY_REST.equals(mark)) {
			tvTime.setText("今天休息");
			end = "";
		} else if (CommonData.AM_WORK.equals(mark)) {
			tvTime.setText("上午 " + CommonData.amBegin + " - " + CommonData.amEnd);
			end = CommonData.amEnd;
		} else if (CommonData.PM_WORK.equals(mark)) {
			tvTime.setText("下午 " + CommonData.pmBegin + " - " + CommonData.pmEnd);
		} else {
			tvTime.setText("上午 " + CommonData.amBegin + " - " + CommonData.amEnd + "\n下午 " + CommonData.pmBegin + " - "
					+ CommonData.pmEnd);
		}
		// 继续工作的时间从今天的下班时间算起
		WorkDay.getIns().setEnd(end);
	}

	private void askWorkLater() {
		final CustomDialog ad = new CustomDialog(this, R.style.MyDialog);
		ad.setMessage("下班了，还要继续工作吗？");
		ad.setButton("继续工作", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				// An empty end, as set on a rest day, keeps the time picker from opening.
				if (TextUtils.isEmpty(WorkDay.getIns().getEnd())) {
					Toast.makeText(getApplicationContext(), "未获取到今天的下班时间", Toast.LENGTH_SHORT).show();
				} else {
					WheelViewCol.selHM(PunchCardActivity.this, "请选择下班时间");
				}
			}
		});
		ad.setButton2("去打卡", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		ad.show();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			dLat = location.getLatitude();
			dLon = location.getLongitude();
			String addr = location.getAddrStr();
			// 只在首次定位时填入地址, 以免覆盖用户的修改
			if (firstIn && !TextUtils.isEmpty(addr)) {
				firstIn = false;
				etAddr.setText(addr);
			}
		}
	}

	@OnClick({ R.id.et_punch_img })
	public void onTakePhoto(View v) {
		// The picture directory is created before path and name go to the camera, and
		// onActivityResult reads the file back from the same path and name.
		path = new Utils().getPicPath();
		new File(path).mkdirs();
		AndroidUtils.getIns().takePicByOs(this, path, name);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CommonData.Code_TakePhoto) {
			return;
		}
		File file = new File(path, name);
		// This needs both RESULT_OK and an existing file. Otherwise photoFile keeps its earlier
		// value, so a photo taken before stays selected.
		if (resultCode == Activity.RESULT_OK && file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 4 decodes at a quarter of the width and height, so a 4000x3000 photo
			// previews as 1000x750. The full file is still what gets uploaded.
			options.inSampleSize = 4;
			Bitmap bit = BitmapFactory.decodeFile(file.getPath(), options);
			ivImg.setImageBitmap(bit);
			photoFile = file;
		} else {
			Toast.makeText(getApplicationContext(), "用户取消", Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick({ R.id.submit })
	public void onPunch(View v) {
		String addr = etAddr.getText().toString().trim();
		// The checks run in this order and stop at the first one that fails: login, network,
		// address, photo.
		if (TextUtils.isEmpty(CommonData.staffId)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.need2Login), Toast.LENGTH_SHORT).show();
		} else if (!NetUtils.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.needNet), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(addr)) {
			// The first location fix fills the address, so an empty field is treated as still
			// locating.
			Toast.makeText(getApplicationContext(), "正在定位,请稍后再打卡", Toast.LENGTH_SHORT).show();
		} else if (photoFile == null) {
			Toast.makeText(getApplicationContext(), "请先拍照", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("staffId", CommonData.staffId);
			params.addBodyParameter("companyId", CommonData.companyId);
			params.addBodyParameter("address", addr);
			// The coordinates come from the last fix and stay 0.0 if no fix has arrived but the
			// user typed an address.
			params.addBodyParameter("lat", dLat + "");
			params.addBodyParameter("lng", dLon + "");
			// The time sent is the device clock at submit, and on success the server's own
			// punchTime is shown.
			params.addBodyParameter("time", DateUtils.getIns().getStrDateTime());
			params.addBodyParameter("imageFile", photoFile);
			sendPostMethod(CommonData.SERVER_MYWORK_PREFIX_URL + "punchCard.action", params);
		}
	}

	@Override
	public void onSucc(String jsonString) {
		dismissProgress();
		// ret stays null for an empty body; the JSONObject constructor then throws, and the catch
		// leads to the plain failure toast.
		String ret = null;
		if (!TextUtils.isEmpty(jsonString)) {
			ret = AnalysisUtils.analysis(AnalysisUtils.removeJsonP(jsonString));
		}
		XJLogUtils.logE("punch=" + ret);
		try {
			JSONObject jobj = new JSONObject(ret);
			// A result of "0" is success. Any other JSON, or text that is not JSON, is shown to
			// the user as the reply text itself.
			if ("0".equals(jobj.getString("result"))) {
				AndroidUtils.getIns().showToast("打卡成功,打卡时间：" + jobj.getString("punchTime"), this);
				finish();
				return;
			}
		} catch (Exception e) {
			// 不是打卡结果, 是错误描述
		}
		AndroidUtils.getIns().showToast(TextUtils.isEmpty(ret) ? "打卡失败" : ret, this);
	}

	@Override
	public void onFail(String msg) {
		dismissProgress();
		AndroidUtils.getIns().showToast("打卡失败," + msg, this);
	}

	@Override
	protected void onDestroy() {
		// Removing showTask keeps a pending retry from updating tvTime after the screen is gone.
		handler.removeCallbacks(showTask);
		stopLbs();
		super.onDestroy();
	}
}
