/*
 * Collects what is needed to start a vehicle trip: car type, car, rated standard, start mileage, a
 * start address from location fixes, an expense project and a required odometer photo. On creation
 * it warns when no offline map covers the saved city, and it hands any trip still in "record" or
 * "pause" state to MainActivity. Otherwise it loads car types from the server, or from the local
 * DBDao cache when offline. Picking a type runs getCar, which fills the car spinner, and picking a
 * car sets carId and the standard. Submitting checks GPS and login, stamps the photo, saves the
 * choices to shared preferences, stores a "record" TravelItem, tells the local service to start
 * and opens MainActivity.
 */
package com.dorredor.moa.mywork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.change.skin.annotation.IChangeSkinListener;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.LBSActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.beans.PicCarRecord;
import com.dorredor.moa.mywork.beans.CarItem;
import com.dorredor.moa.mywork.beans.CommonItem;
import com.dorredor.moa.mywork.beans.NeedUploadItem;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.BitmapUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.NetUtils;
import com.dorredor.moa.utils.OnUploadListener;
import com.dorredor.moa.utils.UploadFileUtils;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.utils.XcCarUtils;
import com.dorredor.moa.view.CustomDialog;
import com.example.ffmpegtest.MainActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：开始行车记录
 */
@ContentView(R.layout.record_begin_bk)
public class NewCarRecordBeginActivity extends LBSActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, OnUploadListener, MKOfflineMapListener,
		IChangeSkinListener {

	/** 项目 */
	@ViewInject(R.id.for_pro)
	private Spinner spinnerPro;
	/** 车辆列表 */
	@ViewInject(R.id.car_sel)
	private Spinner spinnerCar;
	/** 纬度 */
	double dLat;
	/** 经度 */
	double dLon;
	/** 车辆种类 */
	@ViewInject(R.id.car_kind)
	private Spinner spinnerCarKind;
	/** 车号 */
	@ViewInject(R.id.car_num)
	private EditText etCar_num;

	/** 起始位置 */
	@ViewInject(R.id.start_pos)
	private EditText etStart_pos;

	/** 里程数 */
	@ViewInject(R.id.cur_mileage)
	private EditText etMileage;
	/** 额定标准值 */
	@ViewInject(R.id.standard)
	private EditText etStandard;

	/**
	 * Project names shown in the selection dialog, index-aligned with proList so a clicked row
	 * position maps to the same CommonItem.
	 */
	String[] proArr;

	/** 费用归属项目 */
	@ViewInject(R.id.et_sel_pro)
	private EditText etSelPro;
	/** 查询项目 */
	@ViewInject(R.id.iv_search_pro)
	ImageView ivSearchPro;
	/** 里程照片 */
	@ViewInject(R.id.mile_pic)
	ImageView ivMilePic;
	/** 行车原因 */
	@ViewInject(R.id.car_reason)
	private EditText etReason;
	/** 提交按钮 */
	@ChangeSkin(name = "btn_bg.png")
	@ViewInject(R.id.submit)
	public Button btnSub;
	/** 无网络提示 */
	@ViewInject(R.id.tv_showMsg)
	public TextView tv_showMsg;

	/**
	 * Hidden once a staffId exists; atferChange reloads its image after a skin change.
	 */
	@ViewInject(R.id.rightImage)
	@ChangeSkin(name = "set_icon.png")
	public ImageView rightImage;

	/**
	 * Backs the project dialog; onItemClick and onItemSelected index it by row position.
	 */
	List<CommonItem> proList = new ArrayList<CommonItem>();
	/**
	 * Car types whose order setCarTypeAdapter changes so the last used type sits at index 0;
	 * car-kind spinner positions index this list.
	 */
	List<CommonItem> carTypeList = new ArrayList<CommonItem>();
	/**
	 * Cars of the selected type; after setLastCar its order matches carArr, so car spinner
	 * positions index it directly.
	 */
	List<CarItem> carList = new ArrayList<CarItem>();
	/** 行车公共工具类 */
	Utils utils;
	/**
	 * Names of carTypeList in the same order, rebuilt by setCarTypeAdapter.
	 */
	String[] carKind;
	/**
	 * Car names shown in the car spinner, filled by getCar and reordered by setLastCar.
	 */
	String[] carArr;
	Context context;
	/**
	 * Local cache of car types, cars and projects, read when there is no network; created in
	 * initView before any lookup uses it.
	 */
	DBDao dao;
	/** 项目唯一id */
	private static final String FLAG_LAST_PRO_ID = "flag_last_pro_id";
	/** 项目名字 */
	private static final String FLAG_LAST_PRO_NAME = "flag_last_pro_name";
	/** 车类型 */
	private static final String FLAG_CAR_KIND = " flag_car_kind";
	/** 车id */
	private static final String FLAG_CAR_ID = " flag_car_id";
	/** 车辆额定标准 */
	private static final String FLAG_CAR_STANDARD = " flag_car_standard";
	/** 车牌号 */
	private static final String FLAG_CAR_NUM = " flag_car_num";
	/** 开始里程 */
	public static final String FLAG_BEGIN_MILE = "flag_begin_mile";

	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_car_kind)
	public TextView tvKind;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_sel_car)
	public TextView tvSelCar;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_sel_car_num)
	public TextView tvSelCarNum;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_cur_mileage)
	public TextView tvCurMile;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_standard)
	public TextView tvStandard;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_sel_pro)
	public TextView tvSelPro;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_car_reason)
	public TextView tvCarReason;

	@ChangeSkin(name = "bg_new.png")
	@ViewInject(R.id.llPanel)
	public LinearLayout llPanel;

	/**
	 * First trip found in "record" or "pause" state by initView.
	 */
	TravelItem travelItem;
	UploadFileUtils uploadUtils;
	/** 拍得的里程照片 */
	String name = "begin_mile.jpg";
	String path;
	InputStream is;
	/**
	 * Prefix for the rotated photo copy; onActivityResult appends a generated file name and suffix
	 * to it.
	 */
	String realName = "begin_upload";
	String suffix = ".jpg";
	/**
	 * Base name handed to XcCarUtils.getCarPicName for the stamped photo.
	 */
	String withInfoName = "begin_info_upload.jpg";
	/**
	 * Generated on submit and shared by the stamped photo's database record and the TravelItem,
	 * which links the two.
	 */
	String xcId;
	private AlertDialog adSelPro;
	String proId;
	String proName;

	String carTypeId;
	String carId;
	float direct;
	float speed;
	String addr;
	String carStand;
	String carNum;
	/** 上次停车里程 */
	long lLastMile;
	/** 里程照是否已拍 */
	boolean isPicOk = false;
	/** 首次进入 */
	boolean firstIn = true;
	String lbsId;

	private ListView listViewSelPro;

	@Override
	protected void onCreate(Bundle bund) {
		super.onCreate(bund);
		// Requested before ViewUtils.inject applies the @ContentView layout, because Android
		// accepts window features only before content is set.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		context = this;
		ViewUtils.inject(this);

		skinConf = new ChangeSkinConfig();
		skinConf.init(this);
		ChangeSkinUtils skinUtils = new ChangeSkinUtils();
		skinUtils.changSkin(getApplicationContext(), getApplicationContext());
		skinUtils.addChangeListener(this);

		init();
		utils = new Utils();
		setFragTitle("行车记录", "返回", "登录");
		initView();

	}

	/**
	 * Also starts location updates, which onDestroy stops, so that pairing holds even when this
	 * method leaves early to resume a trip.
	 */
	private void initView() {
		// 检测当前项目城市是否存在离线地图包
		MKOfflineMap mOffline = new MKOfflineMap();
		// 初始化
		mOffline.init(this);
		// Counts downloaded offline map packages whose cityID differs from the city saved by
		// onReceiveLocation; the toast fires only when every package differs. Example: packages
		// for cities A and B, saved city C, gives count 2 equal to len 2, so the toast shows.
		ArrayList<MKOLUpdateElement> localMapList = mOffline.getAllUpdateInfo();
		if (localMapList != null && localMapList.size() > 0) {
			if (NetUtils.isNetworkConnected(getApplicationContext())) {
				int len = localMapList.size();
				int count = 0;
				cityId = AndroidUtils.getIns().getSP(getApplicationContext(), "SAVE_xc_current_cityId");
				if (!TextUtils.isEmpty(cityId)) {
					for (int i = 0; i < localMapList.size(); i++) {
						if (!cityId.equals(localMapList.get(i).cityID + "")) {
							count++;
						}
					}
					if (len == count) {
						Toast.makeText(getApplicationContext(), "您当前所在地,还没有离线地图包,建议您去设置界面下载离线地图", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		// Must exist before the offline branch below and before getCar runs.
		dao = new DBDao(getApplicationContext());
		initLbs();
		startLbs();
		// Set before any adapter exists, so when setCarTypeAdapter installs one the spinner
		// reports its first item and getCar loads cars for the type placed at index 0.
		spinnerCarKind.setOnItemSelectedListener(this);
		TravelDao travelDao = new TravelDao(getApplicationContext());
		List<TravelItem> list = null;
		if (travelDao != null) {
			list = travelDao.getRecordingTravels();
		}
		// A trip left recording or paused is resumed instead of starting a new one; finish and
		// return skip the rest of the setup.
		if (list != null && list.size() > 0) {
			travelItem = list.get(0);
			if (travelItem != null && travelItem.getStatus() != null
					&& (travelItem.getStatus().equals("record") || travelItem.getStatus().equals("pause"))) {
				// 自动跳转到已有的行车信息
				Intent inte = new Intent(this, MainActivity.class);
				inte.putExtra("intent_flag_xc", travelItem);
				startActivity(inte);
				finish();
				return;
			}
		}
		// Online, car types come from the server; offline, they come from the cache and the
		// no-network notice stays visible.
		if (NetUtils.isNetworkConnected(getApplicationContext())) {
			tv_showMsg.setVisibility(View.GONE);
			initData();
		} else {
			tv_showMsg.setVisibility(View.VISIBLE);
			carTypeList = dao.selectWhere(CommonItem.class, "type", CommonItem.CAR_TYPE);
			if (carTypeList == null) {
				carTypeList = new ArrayList<CommonItem>();
			}
			setCarTypeAdapter();
		}
		ivSearchPro.setOnClickListener(this);
		ivMilePic.setOnClickListener(this);
		// Saved selections are restored only when online and logged in. The server reply reaches
		// initData's callback after this method returns, so setCarTypeAdapter there matches
		// against the carTypeId restored here.
		if (NetUtils.isNetworkConnected(getApplicationContext()) && !TextUtils.isEmpty(CommonData.userId)) {
			proId = AndroidUtils.getIns().getSP(this, FLAG_LAST_PRO_ID);
			proName = AndroidUtils.getIns().getSP(this, FLAG_LAST_PRO_NAME);
			carTypeId = AndroidUtils.getIns().getSP(this, FLAG_CAR_KIND);
			carId = AndroidUtils.getIns().getSP(this, FLAG_CAR_ID);
		}

		if (!TextUtils.isEmpty(proName)) {
			etSelPro.setText(proName);
		} else {
			// "无" is the marker for no project; startTravel turns it into an empty product id and
			// onSearch into an empty search term.
			proName = "无";
			proId = "";
			etSelPro.setText(proName);
		}

		uploadUtils = new UploadFileUtils();
		uploadUtils.setOnUpload(this);

		// 获取上次里程数
		String lastMile = AndroidUtils.getIns().getSP(getApplicationContext(), "SAVE_XINGCHE_LAST_MILE_KEY");
		// Prefills the mileage field with the last saved value so the user only has to correct it.
		if (!TextUtils.isEmpty(lastMile)) {
			etMileage.setText(lastMile);
			lLastMile = Long.parseLong(lastMile);
		}
		if (!TextUtils.isEmpty(CommonData.staffId)) {
			rightImage.setVisibility(View.GONE);
		}

		// Called for its prompt; the result is not needed here.
		isGpsOpen();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 判断GPS是否开启
	 */
	private boolean isGpsOpen() {
		boolean isOPen = AndroidUtils.isOPenGps(this);
		if (!isOPen) {
			final CustomDialog custom = new CustomDialog(this, R.style.MyDialog);
			custom.setMessage("请开启GPS后使用");
			custom.setButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AndroidUtils.goToggleGps(NewCarRecordBeginActivity.this);
					custom.dismiss();
				}
			});
			custom.show();
		}
		return isOPen;
	}

	/**
	 * 获取车型
	 */
	private void initData() {
		startProgressDialog();
		HttpUtils hutils = new HttpUtils();
		String url = CommonData.SERVER_XINGCHE_PREFIX_URL + "getCarType.action" + "?id=" + CommonData.userId + "&datestamp=";
		hutils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgress();
				if (!TextUtils.isEmpty(responseInfo.result)) {
					String ret = AnalysisUtils.removeJsonP(responseInfo.result);
					ret = AnalysisUtils.analysis(ret);
					try {
						JSONObject jobj;
						if (carTypeList != null) {
							// Cleared before parsing, so a JSON error after this point leaves the
							// list empty and the spinner is not rebuilt.
							carTypeList.clear();
						}
						jobj = new JSONObject(ret);
						JSONArray arr = new JSONArray(jobj.getString("carType"));
						// Filled here but rebuilt by setCarTypeAdapter after its reordering.
						carKind = new String[arr.length()];
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							CommonItem item = new CommonItem(obj.getString("carTypeId"), obj.getString("carTypeName"), CommonItem.CAR_TYPE,
									CommonData.companyId);
							carTypeList.add(item);
							carKind[i] = obj.getString("carTypeName");
						}
						if (carTypeList != null && carTypeList.size() > 0) {
							// Caches the types so the offline branch of initView can show them
							// later.
							dao.insertList(carTypeList);
						}
						setCarTypeAdapter();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AndroidUtils.getIns().showToast("获取车辆信息失败,请稍后再试.", NewCarRecordBeginActivity.this);
			}
		});
	}

	/**
	 * Moves the type whose id equals carTypeId to the front by swapping it with index 0. Example:
	 * [A, B, C] with carTypeId equal to C's id gives lastSel 2 and [C, B, A]. With no match, or a
	 * null carTypeId, lastSel stays 0 and the order is unchanged.
	 */
	private void setCarTypeAdapter() {
		if (carTypeList == null || carTypeList.size() == 0) {
			return;
		}
		carKind = new String[carTypeList.size()];
		int lastSel = 0;
		for (int i = 0; i < carTypeList.size(); i++) {
			CommonItem item = carTypeList.get(i);
			if (item.getId().equals(carTypeId)) {
				lastSel = i;
				break;
			}
		}

		// 将该已选择的车型放在列表第一个
		CommonItem temp = carTypeList.get(lastSel);
		carTypeList.set(lastSel, carTypeList.get(0));
		carTypeList.set(0, temp);

		for (int i = 0; i < carTypeList.size(); i++) {
			carKind[i] = carTypeList.get(i).getName();
		}

		List<String> kindList = new ArrayList<String>();
		for (int i = 0; i < carKind.length; i++) {
			kindList.add(carKind[i]);
		}
		// Same view as spinnerCarKind, looked up again by id.
		Spinner spinner = (Spinner) findViewById(R.id.car_kind);
		// 建立Adapter并且绑定数据源
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_stytle, kindList);
		// 绑定 Adapter到控件
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_stytle);
		spinner.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLbs();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Routes clicks by view id: project search, odometer photo, network retry and login.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int view = v.getId();
		if (view == R.id.iv_search_pro) {
			Intent intent = new Intent();
			intent.setClass(context, ProjectSortListActivity.class);
			startActivityForResult(intent, CommonData.SELECT_PROJECT);
		} else if (view == R.id.mile_pic) {
			// The camera writes into this folder; onActivityResult reads the same path and name
			// back.
			path = new Utils().getPicPath();
			XJLogUtils.logE("path=" + path);
			@SuppressWarnings("static-access")
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, name)));
			startActivityForResult(intent, CommonData.PHOTO_MILE);
		} else if (view == R.id.btn_getNetInfo) {
			NetUtils netUtils = new NetUtils(context);
			if (!NetUtils.isNetworkConnected(getApplicationContext())) {
				Toast.makeText(context, "您还没有联网,请打开网络", Toast.LENGTH_SHORT).show();
			} else {
				// Retries the car type request once the network is back.
				initData();
			}
		} else if (view == R.id.rightImage) {
			// 登陆
			AndroidUtils.getIns().toLogin(context, "还没有登录,无车辆信息", "XC_BEGIN", null);
		}

	}

	/**
	 * A cancelled result returns early, so neither the photo flag nor the project changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		if (requestCode == CommonData.PHOTO_MILE) {
			if (!TextUtils.isEmpty(path)) {
				// inSampleSize 4 decodes at a quarter of each side, so a 4000x3000 photo becomes
				// 1000x750, and ARGB_4444 halves memory per pixel compared with ARGB_8888.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options.inJustDecodeBounds = false;
				options.inSampleSize = 4;
				Bitmap bit = BitmapFactory.decodeFile(path + name, options);
				// Reads the EXIF rotation so the saved copy and the preview come out upright.
				int degree = BitmapUtils.readPictureDegree(path + name);
				realName = realName + utils.getFileName() + suffix;
				XJLogUtils.logE("degree=" + degree + "realName=" + realName);
				Bitmap bit1 = BitmapUtils.rotateBitmapByDegree(bit, degree);
				BitmapUtils.saveBitmap(path, realName, bit1);
				// Scaled to the ImageView's current size for the preview only; the saved copy
				// keeps the decoded size.
				bit = BitmapUtils.zoomBitmap(bit1, ivMilePic.getWidth(), ivMilePic.getHeight());
				ivMilePic.setImageBitmap(bit);
				bit1.recycle();
				// Marks the photo as taken, which prepare2Upload requires.
				isPicOk = true;
			}
		} else if (requestCode == CommonData.SELECT_PROJECT) {
			// The project screen returns its choice as "id" and "name" extras.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String id = bundle.getString("id");
				proName = bundle.getString("name");
				proId = id;
				XJLogUtils.logE(id + "  " + proName);
				etSelPro.setText(proName);
			}
		}
	}

	String stand;

	/**
	 * Offline, projects come from the cache; online, getProList is queried with the text in the
	 * project field as the match term.
	 */
	private void onSearch() {
		if (!NetUtils.isNetworkConnected(getApplicationContext())) {
			if (proList != null) {
				proList.clear();
			}
			// Replaces the list with cached projects so dialog rows map to these items.
			proList = dao.selectWhere(CommonItem.class, "type", CommonItem.PRO_TYPE);
			getProListData(proList);
			proAdapterData();
		} else {
			String proName = etSelPro.getText().toString();
			if (TextUtils.isEmpty(CommonData.staffId)) {
				Toast.makeText(getApplicationContext(), "您要先登录,才能获取项目内容", Toast.LENGTH_SHORT).show();
			}
			startProgressDialog();
			HttpUtils httpUtils = new HttpUtils();
			// "无" means no project, so it is sent as an empty match term.
			if (proName.equals("无")) {
				proName = "";
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, CommonData.SERVER_XINGCHE_PREFIX_URL + "getProList.action" + "?id=" + CommonData.userId + "&matching="
					+ utils.encode(proName), new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dismissProgress();
					if (!TextUtils.isEmpty(responseInfo.result)) {
						String ret = AnalysisUtils.removeJsonP(responseInfo.result);
						ret = AnalysisUtils.analysis(ret);
						JSONObject jobj;
						try {
							jobj = new JSONObject(ret);
							JSONArray arr = new JSONArray(jobj.getString("proList"));
							if (arr.length() > 0) {
								generateProductView(arr);
							} else {
								AndroidUtils.getIns().showToast("没有匹配的项目", NewCarRecordBeginActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/**
	 * Starts from a fresh list and an array sized to the response, then fills both and opens the
	 * selection dialog.
	 */
	private void generateProductView(JSONArray arr) throws JSONException {
		proList.clear();
		proList = new ArrayList<CommonItem>();
		proArr = new String[arr.length()];
		getProListData(arr);
		proAdapterData();
	}

	/**
	 * Builds the dialog labels from cached items in list order; an empty or null list leaves
	 * proArr as it was.
	 */
	private void getProListData(List<CommonItem> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		proArr = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			proArr[i] = list.get(i).getName();
		}
	}

	/**
	 * Deletes cached projects before inserting the new ones, so the cache mirrors the latest
	 * server answer. An exception stops the loop, leaving the entries added so far.
	 */
	private void getProListData(JSONArray arr) {
		JSONObject obj;
		try {
			if (arr == null || arr.length() == 0) {
				return;
			}
			dao.deleteWhere(CommonItem.class, "type", CommonItem.PRO_TYPE);
			for (int i = 0; i < arr.length(); i++) {
				obj = arr.getJSONObject(i);
				CommonItem item = new CommonItem(obj.getString("proId"), obj.getString("proName"), CommonItem.PRO_TYPE, CommonData.companyId);
				proList.add(item);
				proArr[i] = obj.getString("proName");
				dao.insert(item);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Wraps the names in a single-choice ListView inside an AlertDialog; CommonData.curSelIndex
	 * sets which row starts checked.
	 */
	private void proAdapterData() {
		if (proArr == null || proArr.length == 0) {
			return;
		}

		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, R.layout.list_item, proArr);
		listViewSelPro = new ListView(this);
		listViewSelPro.setAdapter(_Adapter);
		listViewSelPro.setOnItemClickListener(this);
		listViewSelPro.setItemsCanFocus(true);
		listViewSelPro.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listViewSelPro.setBackgroundColor(Color.WHITE);
		// 初始化listView的选择项
		listViewSelPro.setItemChecked(CommonData.curSelIndex, true);
		adSelPro = new AlertDialog.Builder(this).create();
		adSelPro.setView(listViewSelPro);
		adSelPro.show();
	}

	@OnClick({ R.id.submit })
	public void onSubmit(View v) {
		if (!isGpsOpen()) {
			Toast.makeText(getApplicationContext(), "请开启GPS", Toast.LENGTH_SHORT).show();
		} else {
			// 查询登录状态
			if (TextUtils.isEmpty(CommonData.staffId)) {
				final CustomDialog ad = new CustomDialog(context, R.style.MyDialog);
				ad.setMessage("您还没有登录");
				ad.setButton("知道了,继续", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ad.dismiss();
						Toast.makeText(getApplicationContext(), "登录以后才可以上传行车记录到平台", Toast.LENGTH_LONG).show();
						// 也要记录行车信息
						prepare2Upload();
					}
				});
				ad.setButton2("取消", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ad.dismiss();
					}

				});
				ad.show();
			} else {
				prepare2Upload();
			}
		}
	}

	/**
	 * Needs the photo, a reason, a project and a mileage. The mileage goes through Long.parseLong,
	 * which throws on non-numeric text; curStart + "" also normalises it, so "00123" is stamped as
	 * "123".
	 */
	private void prepare2Upload() {
		if (!isPicOk) {
			AndroidUtils.getIns().showToast("请对里程进行拍照.", context);
		} else {
			// Set before generatInfoPic, which stores the photo record under this id.
			xcId = utils.getLongUID(getApplicationContext()) + "";
			carStand = etStandard.getText().toString();
			String strReason = etReason.getText().toString().trim();
			String strStart = etStart_pos.getText().toString().trim();
			String strPro = etSelPro.getText().toString().trim();
			String strMileage = etMileage.getText().toString().trim();
			if (!TextUtils.isEmpty(strReason) && !TextUtils.isEmpty(strPro) && !TextUtils.isEmpty(strMileage)) {
				long curStart = Long.parseLong(strMileage);
				/** 生成带文字的里程照 */
				generatInfoPic(strStart, curStart + "");
				// 保存勾选状态,方便下次进入系统的时候勾选上
				AndroidUtils.getIns().saveSP(context, FLAG_LAST_PRO_ID, proId);
				AndroidUtils.getIns().saveSP(context, FLAG_LAST_PRO_NAME, strPro);
				AndroidUtils.getIns().saveSP(context, FLAG_CAR_KIND, carTypeId);
				AndroidUtils.getIns().saveSP(context, FLAG_CAR_ID, carId);
				AndroidUtils.getIns().saveSP(context, FLAG_CAR_STANDARD, carStand);
				AndroidUtils.getIns().saveSP(context, FLAG_CAR_NUM, carNum);
				/** 保存初始里程 */
				AndroidUtils.getIns().saveSP(context, FLAG_BEGIN_MILE, strMileage);
				// 开始行车
				btnSub.setEnabled(false);
				startTravel(xcId, etReason.getText().toString(), strMileage);
			} else {
				AndroidUtils.getIns().showToast(getResources().getString(R.string.input_all_msg), context);
			}
		}
	}

	/**
	 * 功能:生成带文字水印的里程照
	 * 
	 * @param strStart
	 * @param curStart
	 */
	private void generatInfoPic(String strStart, String curStart) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 4;
		// 原图
		Bitmap bit = BitmapFactory.decodeFile(path + name, options);
		int w = bit.getWidth();
		int h = bit.getHeight();
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图
		Canvas can = new Canvas(newb);
		Paint paint = new Paint();
		float RATIO = AndroidUtils.getIns().getTxtRadio(this);
		// Text size scales with the ratio from getTxtRadio, so a ratio of 2 gives Math.round(30) =
		// 30 pixels.
		int txtSize = Math.round(15 * RATIO);
		paint.setTextSize(txtSize);
		paint.setColor(Color.RED);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		can.drawBitmap(bit, 0, 0, paint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height is the ceiling of descent minus top plus 2. Example: 35.2 becomes 36 + 2 =
		// 38; the first baseline is 38 / 2 + 5 = 24 with integer division, so the lines sit at 24,
		// 62 and 100.
		final int fontHigh = (int) Math.ceil(fm.descent - fm.top) + 2;
		float textCenterVerticalBaselineY = fontHigh / 2 + 5;
		can.drawText("开始时间:" + DateUtils.getIns().getStrDateTime(), 10, textCenterVerticalBaselineY, paint);
		can.drawText("开始里程:" + curStart, 10, fontHigh + textCenterVerticalBaselineY, paint);
		can.drawText("开始地址:" + strStart, 10, fontHigh * 2 + textCenterVerticalBaselineY, paint);
		can.save(Canvas.ALL_SAVE_FLAG);// 保存
		can.restore();// 存储
		// This local name shadows the camera file field, so path + name below refers to the
		// stamped file.
		String name = XcCarUtils.getInstance().getCarPicName(withInfoName);
		BitmapUtils.saveBitmap(path, name, newb);
		/** 把该图片记录插入数据库 */
		XcCarUtils.getInstance().savePic2Db(getApplicationContext(), xcId, path + name, PicCarRecord.TYPE_START);
		bit.recycle();
		newb.recycle();

	}

	/**
	 * 功能:开始行车
	 * 
	 * @param xcId
	 *            总的记录id
	 * @param reason
	 * @param strMileage
	 */
	private void startTravel(String xcId, String reason, String strMileage) {
		TravelItem travelItem = new TravelItem();
		travelItem.setId(utils.getLongUID(getApplicationContext()) + "");
		travelItem.setUser_id(CommonData.userId);
		travelItem.setXc_id(xcId);
		travelItem.setBeginTime(DateUtils.getIns().getStrDateTime());
		travelItem.setReason(reason);
		// addr and stand hold the latest location fix and the last selected car's standard, not
		// the edit fields' text.
		travelItem.setBeginPos(addr);
		travelItem.setStandard(stand);
		travelItem.setProductName(proName);
		travelItem.setStartMileage(strMileage);
		if (proName.equals("无")) {
			travelItem.setProductId("");
		} else {
			travelItem.setProductId(proId);
		}
		travelItem.setCar_id(carId);
		// "record" is one of the two statuses initView looks for to resume a trip.
		travelItem.setStatus("record");
		TravelDao dao = new TravelDao(this);
		dao.save(travelItem);
		/** 通知本地服务开始行车 */
		XcCarUtils.getInstance().sendMessage2LocalService(getApplicationContext(), "start");
		Intent inte = new Intent(this, MainActivity.class);
		inte.putExtra("intent_flag_xc", travelItem);
		startActivity(inte);
		finish();
	}

	/** 当前所在城市 */
	private String cityId;

	@Override
	public void onReceiveLocation(BDLocation location) {
		dismissProgress();
		if (location != null) {
			addr = location.getAddrStr();
			direct = location.getDirection();
			speed = location.getSpeed();
			cityId = location.getCityCode();
			if (!TextUtils.isEmpty(cityId)) {
				AndroidUtils.getIns().saveSP(getApplicationContext(), "SAVE_xc_current_cityId", cityId);
			}
			XJLogUtils.logE("dir=" + direct + "speed=" + speed);
			if (firstIn) {
				firstIn = false;
				if (!TextUtils.isEmpty(addr)) {
					etStart_pos.setText(addr);
				} else {
					etStart_pos.setText("无");
					Toast.makeText(getApplicationContext(), "无地址信息,请联网后尝试", Toast.LENGTH_SHORT).show();
				}
			}
			/** 纬度 */
			dLat = location.getLatitude();
			/** 经度 */
			dLon = location.getLongitude();
		}
	}

	/**
	 * 获取所选车型下的车辆
	 * 
	 * @param position
	 *            车型位置
	 */
	private void getCar(int position) {
		carTypeId = carTypeList.get(position).getId();
		// 上次选中的车: carId is set to the first car below, setLastCar moves this one to the front
		final String lastCarId = carId;
		if (!NetUtils.isNetworkConnected(getApplicationContext())) {
			// Offline, the cars come from the cache by type; an empty result clears carId.
			carList = dao.selectWhere(CarItem.class, "type", carTypeId);
			if (carList != null) {
				if (carList.size() > 0 && carList.get(0) != null) {
					carId = carList.get(0).getCarId();
				}
				carArr = new String[carList.size()];
				for (int i = 0; i < carList.size(); i++) {
					carArr[i] = carList.get(i).getCarNum();
				}
				if (carArr == null || carArr.length == 0) {
					carId = "";
				}
				carSetAdapter(lastCarId);
			}

		} else {
			// Online, a user id is required for the request; without it no request is sent.
			if (TextUtils.isEmpty(CommonData.userId)) {
				Toast.makeText(getApplicationContext(), "登录以后,才可以获取车牌号", Toast.LENGTH_SHORT).show();
			} else {
				startProgressDialog();
				HttpUtils httpUtils = new HttpUtils();
				String url = CommonData.SERVER_XINGCHE_PREFIX_URL + "getCarList.action" + "?id=" + CommonData.userId + "&carType=" + carTypeId
						+ "&datestamp="
						+ "&companyId=" + CommonData.companyId;
				httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgress();
						if (!TextUtils.isEmpty(responseInfo.result)) {
							String ret = AnalysisUtils.removeJsonP(responseInfo.result);
							ret = AnalysisUtils.analysis(ret);
							XJLogUtils.logE("car list=" + ret);
							try {
								// Cached cars of this type are removed before the new ones are
								// inserted, so repeated loads do not pile up duplicates.
								List<CarItem> list = dao.selectWhere(CarItem.class, "type", carTypeId);
								if (list != null && list.size() > 0) {
									dao.deleteWhere(CarItem.class, "type", carTypeId);
								}
								JSONObject jobj = new JSONObject(ret);
								JSONArray arr = new JSONArray(jobj.getString("carList"));
								if (carList != null && carList.size() > 0) {
									carList.clear();
								}
								carArr = new String[arr.length()];

								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									// This local carId shadows the field inside the loop; the
									// field is set after the loop.
									String carId = obj.getString("carId");
									String carName = obj.getString("carName");
									String id =
											AndroidUtils.getIns().getId();
									// Each car gets a fresh local id as its cache key, apart from
									// the server's carId.
									CarItem item = new CarItem(id, carId, carName, obj.getDouble("standard"), carTypeId);
									carList.add(item);
									carArr[i] = obj.getString("carName");
								}
								if (carList != null && carList.size() > 0) {
									dao.insertList(carList);
									// 设置第一个为当前选择的
									if (carList.get(0) != null) {
										carId = carList.get(0).getCarId();
									}
								} else {
									carId = "";
								}
								carSetAdapter(lastCarId);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						AndroidUtils.getIns().showToast("获取车辆信息失败,请稍后再试.", NewCarRecordBeginActivity.this);
					}
				});
			}
		}
	}

	/**
	 * The parameter is the previously chosen car, which setLastCar moves to the front before the
	 * adapter is built; an empty list also clears the standard field.
	 */
	private void carSetAdapter(String carId) {
		if (carArr != null) {
			/** 设置上次选中的车辆 */
			setLastCar(carId);
			List<String> carList = new ArrayList<String>();
			if (carArr.length > 0) {
				for (int i = 0; i < carArr.length; i++) {
					carList.add(carArr[i]);
				}
			} else {
				etStandard.setText("");
			}

			Spinner spinner = (Spinner) findViewById(R.id.car_sel);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_stytle, carList);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_stytle);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(this);
		}
	}

	/**
	 * Swaps the matching car with index 0 in carList, and utils.lastSelToFirstArr reorders carArr.
	 * With no match, lastSel stays 0 and nothing moves.
	 */
	private void setLastCar(String carId) {
		if (TextUtils.isEmpty(carId) || carList == null || carList.size() <= 0) {
			return;
		}
		int lastSel = 0;
		for (int i = 0; i < carList.size(); i++) {
			CarItem holidItem = carList.get(i);
			if (holidItem.getCarId().equals(carId)) {
				lastSel = i;
				break;
			}
		}

		// 将该已选择的车放在数组第一个
		CarItem temp = carList.get(lastSel);
		carList.set(lastSel, carList.get(0));
		carList.set(0, temp);
		utils.lastSelToFirstArr(carArr, carArr[lastSel]); // the names in carList's order
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == spinnerCarKind) {
			getCar(position);
		} else if (parent == spinnerCar) {
			// The standard is written only when it is above zero, so a car with 0 keeps the
			// previous stand value and field text.
			double dStand = carList.get(position).getCarStandard();
			if (dStand > 0) {
				stand = "" + dStand;
				etStandard.setText(stand);
			}
			carId = carList.get(position).getCarId().toString();
		} else if (parent == spinnerPro) {
			proId = proList.get(position).getId();
			proName = proList.get(position).getName();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Upload callbacks required by OnUploadListener; this screen registers for them in initView
	 * but takes no action.
	 */
	@Override
	public void onSucc(String msg) {
	}

	@Override
	public void onUploadSuccess(String ret, NeedUploadItem item) {
	}

	@Override
	public void onUploadFail(String ret, NeedUploadItem item) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listViewSelPro) {
			if (proList != null) {
				// 项目选择
				adSelPro.dismiss();
				proId = proList.get(position).getId();
				proName = proList.get(position).getName();
				etSelPro.setText(proList.get(position).getName());
			}
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
	}

	@Override
	public void atferChange() {
		ImageLoader.getInstance().displayImage("assets://" + ChangeSkinUtils.getAssetBitName(context, "workstation_staff.png"), rightImage);
	}

}
