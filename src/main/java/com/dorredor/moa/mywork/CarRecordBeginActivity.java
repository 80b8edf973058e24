/*
 * Lets the user start a car trip: pick a car kind, car and project, enter reason, start position
 * and odometer reading, photograph the odometer, then ask the server to open a trip. onCreate
 * first forwards to CarRecordingActivity if the first locally stored trip is still recording or
 * paused. Otherwise it starts location updates, retries uploads of stopped trips and loads car
 * kinds, whose spinner selection drives getCar and then the car spinner. Location callbacks fill
 * dLat, dLon, addr, speed and direct, which onSubmit checks and copies into the start point. Once
 * the server returns a trip id, startTravel stores the trip and start point and hands them to the
 * recording screen.
 */
package com.dorredor.moa.mywork;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.LBSActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.mywork.beans.CarItem;
import com.dorredor.moa.mywork.beans.HolidayTypeItem;
import com.dorredor.moa.mywork.beans.LbsPointItem;
import com.dorredor.moa.mywork.beans.NeedUploadItem;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.mywork.dao.LbsPointDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.BitmapUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.MD5;
import com.dorredor.moa.utils.OnUploadListener;
import com.dorredor.moa.utils.UploadFileUtils;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.view.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for starting a new car trip record.
 */
@ContentView(R.layout.record_begin)
public class CarRecordBeginActivity extends LBSActivity implements AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, OnUploadListener {
	/**
	 * The only public key here; onSubmit saves the entered start mileage under it.
	 */
	public static final String FLAG_BEGIN_MILE = "flag_begin_mile";
	/**
	 * Shared-preference keys for the last chosen car, car kind, car number, standard and project.
	 * onCreate reads back the project, kind and car keys to preselect them, and onSubmit writes
	 * all of them.
	 */
	private static final String FLAG_CAR_ID = " flag_car_id";
	private static final String FLAG_CAR_KIND = " flag_car_kind";
	private static final String FLAG_CAR_NUM = " flag_car_num";
	private static final String FLAG_CAR_STANDARD = " flag_car_standard";
	private static final String FLAG_LAST_PRO_ID = "flag_last_pro_id";
	private static final String FLAG_LAST_PRO_NAME = "flag_last_pro_name";

	@ViewInject(R.id.tv_sel_car_num)
	@ChangeSkin(name = " ")
	public TextView tvSelCarNum;

	@ViewInject(R.id.tv_sel_car)
	@ChangeSkin(name = " ")
	public TextView tvSelCar;

	@ViewInject(R.id.tv_sel_pro)
	@ChangeSkin(name = " ")
	public TextView tvSelPro;

	@ViewInject(R.id.tv_car_kind)
	@ChangeSkin(name = " ")
	public TextView tvKind;

	@ViewInject(R.id.tv_standard)
	@ChangeSkin(name = " ")
	public TextView tvStandard;

	@ViewInject(R.id.tv_car_reason)
	@ChangeSkin(name = " ")
	public TextView tvCarReason;

	@ViewInject(R.id.tv_start_pos)
	@ChangeSkin(name = " ")
	public TextView tvStartPos;

	@ViewInject(R.id.tv_cur_mileage)
	@ChangeSkin(name = " ")
	public TextView tvCurMile;

	@ViewInject(R.id.submit)
	@ChangeSkin(name = "btn_bg.png")
	public Button btnSub;

	@ViewInject(R.id.llPanel)
	@ChangeSkin(name = "bg_new.png")
	public LinearLayout llPanel;

	@ViewInject(R.id.car_num)
	private EditText etCar_num;

	@ViewInject(R.id.start_pos)
	private EditText etStart_pos;

	@ViewInject(R.id.car_sel)
	private Spinner spinnerCar;

	@ViewInject(R.id.car_kind)
	private Spinner spinnerCarKind;

	@ViewInject(R.id.for_pro)
	private Spinner spinnerPro;

	@ViewInject(R.id.car_reason)
	private EditText etReason;

	@ViewInject(R.id.et_sel_pro)
	private EditText etSelPro;

	@ViewInject(R.id.standard)
	private EditText etStandard;

	@ViewInject(R.id.cur_mileage)
	private EditText etMileage;

	@ViewInject(R.id.iv_search_pro)
	ImageView ivSearchPro;

	@ViewInject(R.id.mile_pic)
	ImageView ivMilePic;

	/**
	 * name is the file the camera writes into path. realName gets a file name and suffix appended
	 * in onActivityResult for the rotated copy. withInfoName is the annotated copy that
	 * generatInfoPic writes and onSubmit uploads.
	 */
	String name = "begin_mile.jpg";
	String realName = "begin_upload";
	String withInfoName = "begin_info_upload.jpg";
	String suffix = ".jpg";

	Context context;
	String[] carArr;
	String[] carKind;
	String[] proArr;
	List<HolidayTypeItem> carTypeList;
	List<HolidayTypeItem> proList;
	ArrayList<CarItem> carList;

	private AlertDialog adSelPro;
	private ListView listViewSelPro;

	/**
	 * Odometer value saved from the previous trip's end and read in onCreate; it stays 0 when none
	 * was saved, so any start mileage passes the check in onSubmit.
	 */
	long lLastMile;

	UploadFileUtils uploadUtils;
	/**
	 * Last location from onReceiveLocation; both stay 0 until a reading arrives, which is what the
	 * dLat < 1 check in onSubmit detects.
	 */
	double dLat, dLon;
	String stand, carStand;
	InputStream is;

	String path;
	LbsPointItem lbsItem;

	/**
	 * proId and proName come from the search dialog or from preferences, carId from the car
	 * spinner, and carTypeId from the kind spinner.
	 */
	String proId, proName, carId, carNum;
	String carTypeId;

	String addr;
	float speed, direct;
	/**
	 * Set only after an odometer photo is processed in onActivityResult; onSubmit refuses to go on
	 * while it is false.
	 */
	boolean isPicOk = false;

	Utils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		// Injection must run before anything touches the @ViewInject fields, such as the spinner
		// listener set below.
		ViewUtils.inject(this);
		init();
		utils = new Utils();
		setFragTitle("\u884c\u8f66\u8bb0\u5f55", "\u8fd4\u56de", "");

		spinnerCarKind.setOnItemSelectedListener(this);
		TravelDao dao = new TravelDao(getApplicationContext());
		// The first stored trip decides the path. A status of "record" or "pause" means a trip is
		// under way, so this screen forwards at once and closes. startTravel saves new trips as
		// "record", so this check catches them on the next launch.
		travelItem = dao.getFirst();
		if (travelItem != null && travelItem.getStatus() != null
				&& (travelItem.getStatus().equals("record") || travelItem.getStatus().equals("pause"))) {
			// A trip is still being recorded: continue it directly
			Intent inte = new Intent(this, CarRecordingActivity.class);
			inte.putExtra("intent_flag_xc", travelItem);
			startActivity(inte);
			finish();
		} else {
			// Location starts before the form is used so onReceiveLocation can fill the start
			// address and coordinates before submit.
			initLbs();
			startLbs();
			// Retries trips left in the "stop" state before the new trip's car kinds are loaded.
			submitStop();
			initData();
			ivSearchPro.setOnClickListener(this);
			ivMilePic.setOnClickListener(this);
			proId = AndroidUtils.getIns().getSP(this, FLAG_LAST_PRO_ID);
			proName = AndroidUtils.getIns().getSP(this, FLAG_LAST_PRO_NAME);
			carTypeId = AndroidUtils.getIns().getSP(this, FLAG_CAR_KIND);
			carId = AndroidUtils.getIns().getSP(this, FLAG_CAR_ID);
			// When no project was remembered, the placeholder name with an empty id is used;
			// startTravel compares against the same placeholder to store an empty product id.
			if (!TextUtils.isEmpty(proName)) {
				etSelPro.setText(proName);
			} else {
				proName = "\u65e0";
				proId = "";
				etSelPro.setText(proName);
			}
			uploadUtils = new UploadFileUtils();
			uploadUtils.setOnUpload(this);

			// The mileage saved under this key pre-fills the field and becomes the lower bound for
			// the new start mileage.
			String lastMile = AndroidUtils.getIns().getSP(getApplicationContext(),
					"SAVE_XINGCHE_LAST_MILE_KEY");
			if (!TextUtils.isEmpty(lastMile)) {
				etMileage.setText(lastMile);
				lLastMile = Long.parseLong(lastMile);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// GPS is checked on every resume, so a user who returns from settings without enabling it
		// sees the dialog again.
		isGpsOpen();
	}

	/**
	 * Checks whether GPS is on and asks the user to turn it on if not.
	 * 
	 * @return true if GPS is on
	 */
	private boolean isGpsOpen() {
		// The dialog is shown without waiting. The return value is the state at call time, so
		// onSubmit stops and the user must submit again after enabling GPS.
		boolean isOpenGps = AndroidUtils.isOPenGps(this);
		if (!isOpenGps) {
			final CustomDialog custom = new CustomDialog(this, R.style.MyDialog);
			custom.setMessage("\u8bf7\u5f00\u542fGPS\u540e\u4f7f\u7528");
			custom.setButton("\u786e\u5b9a", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AndroidUtils.goToggleGps(CarRecordBeginActivity.this);
					custom.dismiss();
				}
			});
			custom.show();
		}
		return isOpenGps;
	}

	/**
	 * Loads the car kinds from the server.
	 */
	private void initData() {
		// On success the car-kind request fills carTypeList and carKind and sets the kind
		// spinner's adapter. The spinner's selection then calls getCar through onItemSelected.
		startProgressDialog();
		HttpUtils hutils = new HttpUtils();
		String url = CommonData.SERVER_XINGCHE_PREFIX_URL + "getCarType.action" + "?id=" + CommonData.userId
				+ "&datestamp=";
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
					// The reply goes through removeJsonP, then analysis, before it is parsed as
					// JSON; every parse in this class uses the same two steps.
					String ret = AnalysisUtils.removeJsonP(responseInfo.result);
					ret = AnalysisUtils.analysis(ret);
					try {
						JSONObject jobj = new JSONObject(ret);
						JSONArray arr = new JSONArray(jobj.getString("carType"));
						carTypeList = new ArrayList<HolidayTypeItem>();
						carKind = new String[arr.length()];
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							HolidayTypeItem item = new HolidayTypeItem(obj.getString("carTypeId"),
									obj.getString("carTypeName"));
							carTypeList.add(item);
							carKind[i] = obj.getString("carTypeName");
						}
						// Move the last used car kind to the front
						if (!carTypeList.isEmpty()) {
							int lastSel = 0;
							for (int i = 0; i < carTypeList.size(); i++) {
								HolidayTypeItem holidItem = carTypeList.get(i);
								if (holidItem.getStrId().equals(carTypeId)) {
									lastSel = i;
									break;
								}
							}
							HolidayTypeItem temp = carTypeList.get(lastSel);
							carTypeList.set(lastSel, carTypeList.get(0));
							carTypeList.set(0, temp);
						}
						// carKind was filled in server order, so it is rewritten here to follow
						// the swapped carTypeList. getCar indexes carTypeList by spinner position,
						// so both arrays must be in the same order.
						for (int i = 0; i < carTypeList.size(); i++) {
							carKind[i] = carTypeList.get(i).getStrName();
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(CarRecordBeginActivity.this,
								android.R.layout.simple_spinner_item, carKind);
						spinnerCarKind.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgress();
				AndroidUtils.getIns().showToast("\u83b7\u53d6\u8f66\u8f86\u4fe1\u606f\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5.",
						CarRecordBeginActivity.this);
			}
		});
	}

	/**
	 * Uploads the data of trips that were stopped but not yet submitted.
	 */
	private void submitStop() {
		// For every trip stored as "stop", sends its summary and then the points
		// lbsDao.getLbsUploadFailList returns for it. No request waits for another, so several can
		// run at once.
		List<TravelItem> travelList = new TravelDao(this).findXCList("stop");
		if (travelList == null || travelList.size() <= 0) {
			return;
		} else {

			for (int i = 0; i < travelList.size(); i++) {
				TravelItem travelItem = travelList.get(i);
				sendTravelData(travelItem);

				String xcId = travelItem.getXc_id();
				List<LbsPointItem> lbsPoint = lbsDao.getLbsUploadFailList(xcId);
				sendLBSData(lbsPoint, xcId);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Uploads the location points of a trip.
	 * 
	 * @param lbsPoint
	 * @param xcId
	 */
	private void sendLBSData(final List<LbsPointItem> lbsPoint, String xcId) {
		// The points go as one delimited string under the parameter "date", together with an
		// "hmac" value that MD5.encode computes over that same string.
		String url = CommonData.SERVER_XINGCHE_PREFIX_URL + "uploadRecord.action";
		RequestParams param = new RequestParams();
		param.addBodyParameter("id", CommonData.userId);
		param.addBodyParameter("xcId", xcId);
		String data = getXcData(lbsPoint);
		param.addBodyParameter("date", data);
		MD5 md5 = new MD5();
		String hmac = md5.encode(data);
		param.addBodyParameter("hmac", hmac);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String ret = AnalysisUtils.removeJsonP(responseInfo.result);
				ret = AnalysisUtils.analysis(ret);
				try {
					JSONObject jobj = new JSONObject(ret);
					// Only result "0" marks the points as uploaded and writes them back. On any
					// other result, a parse error or a network failure, they keep their earlier
					// flag.
					if (jobj.getString("result").equals("0")) {
						for (int i = 0; i < lbsPoint.size(); i++) {
							LbsPointItem item = lbsPoint.get(i);
							item.setIsUpload(LbsPointItem.LBS_POINT_UPLOAD_FLAG_OK);
						}
						lbsDao.update(lbsPoint);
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
	 * Builds the upload string of the location points.
	 * 
	 * @param pointList
	 *            location points
	 * @return points as "lon,lat,kind,time,direction,speed;" entries
	 */
	private String getXcData(List<LbsPointItem> pointList) {
		// Example: one point with lon 116.4, lat 39.9, kind k, direction d and speed s gives
		// "116.4,39.9,k,<time>,d,s;", where the time comes from forDateTime2Str. Every entry ends
		// with a semicolon, including the last, and an empty list gives "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pointList.size(); i++) {
			LbsPointItem item = pointList.get(i);
			sb.append(item.getdLon()).append(",");
			sb.append(item.getdLat()).append(",");
			sb.append(item.getPointKind()).append(",");
			Date date = new Date(item.getTimeStamp().getTime());
			sb.append(DateUtils.getIns().forDateTime2Str(date)).append(",");
			sb.append(item.getDirection()).append(",");
			sb.append(item.getSpeed());
			sb.append(";");
		}
		return sb.toString();
	}

	/**
	 * Submits the summary of a stopped trip with its last location.
	 * 
	 * @param travelItem
	 */
	private void sendTravelData(final TravelItem travelItem) {
		// Sends the runtime, xcKiloawlay mileage and current time with the trip id. The end
		// coordinates, address and time come from the trip's last stored point.
		String url = CommonData.SERVER_XINGCHE_PREFIX_URL + "submitTravel.action";
		RequestParams param = new RequestParams();
		param.addBodyParameter("id", CommonData.userId);
		param.addBodyParameter("xcId", travelItem.getXc_id());
		param.addBodyParameter("xcRuntime", "" + travelItem.getRuntime());
		param.addBodyParameter("datestamp", DateUtils.getIns().getStrDateTime());
		param.addBodyParameter("xcKiloawlay", "" + travelItem.getAwlayMileage());

		LbsPointItem lbsItem = lbsDao.getLast(travelItem.getXc_id());
		// Without a stored last point nothing is posted, because the end fields can't be filled.
		if (lbsItem != null) {
			param.addBodyParameter("endLat", "" + lbsItem.getdLat());
			param.addBodyParameter("endLon", "" + lbsItem.getdLon());
			param.addBodyParameter("endPos", lbsItem.getStrAddr());
			Date endDate = new Date(lbsItem.getTimeStamp().getTime());
			param.addBodyParameter("endDate", DateUtils.getIns().forDateTime2Str(endDate));
			sendPostMethod(url, param);
		}
	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first; only the project search and the odometer photo
		// are handled here.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.iv_search_pro:
			onSearch();
			break;
		case R.id.mile_pic:
			// The camera app writes the full-size photo to path plus name. path is kept in a field
			// because onActivityResult and generatInfoPic read the file back from it.
			path = new Utils().getAppPath();
			XJLogUtils.logE("path=" + path);
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			Uri mUri = Uri.fromFile(new File(path, name));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			startActivityForResult(intent, CommonData.PHOTO_MILE);
			break;
		default:
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves isPicOk unchanged, so an earlier photo still counts.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (requestCode == CommonData.PHOTO_MILE) {
			// Rotate, save and show the mileage photo
			if (!TextUtils.isEmpty(path)) {
				// inSampleSize 4 keeps one pixel in four per axis, so a 4000x3000 photo decodes to
				// 1000x750, stored in the 16-bit ARGB_4444 format.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options.inJustDecodeBounds = false;
				options.inSampleSize = 4;
				Bitmap bit = BitmapFactory.decodeFile(path + name, options);
				// readPictureDegree gives the rotation stored with the photo. Rotating by it
				// before saving makes the saved copy upright.
				int degree = BitmapUtils.readPictureDegree(path + name);
				realName += utils.getFileName() + suffix;
				XJLogUtils.logE("degree=" + degree + "realName=" + realName);
				Bitmap bit1 = BitmapUtils.rotateBitmapByDegree(bit, degree);
				BitmapUtils.saveBitmap(path, realName, bit1);
				bit = BitmapUtils.zoomBitmap(bit1, ivMilePic.getWidth(), ivMilePic.getHeight());
				ivMilePic.setImageBitmap(bit);
				bit1.recycle();

				isPicOk = true;
			}
		}
	}

	private void onSearch() {
		// This local proName shadows the field; the field changes only when the user picks an item
		// in the dialog.
		String proName = etSelPro.getText().toString();
		// Empty text and text containing a space are rejected before any request. Otherwise the
		// text is passed through utils.encode as the matching parameter.
		if (TextUtils.isEmpty(proName)) {
			AndroidUtils.getIns().showToast("\u8bf7\u8f93\u5165\u9879\u76ee\u7b80\u79f0", this);
		} else if (proName.contains(" ")) {
			AndroidUtils.getIns().showToast("\u8bf7\u4e0d\u8981\u8f93\u5165\u7a7a\u683c", this);
		} else {
			startProgressDialog();
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST,
					CommonData.SERVER_XINGCHE_PREFIX_URL + "getProList.action" + "?id=" + CommonData.userId
							+ "&matching=" + utils.encode(proName), new RequestCallBack<String>() {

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
									JSONObject jobj = new JSONObject(ret);
									JSONArray arr = new JSONArray(jobj.getString("proList"));
									// An empty proList shows a toast instead of the dialog. An
									// empty or unparsable reply only dismisses the progress
									// dialog.
									if (arr.length() > 0) {
										generateProductView(arr);
									} else {
										AndroidUtils.getIns().showToast("\u6ca1\u6709\u5339\u914d\u7684\u9879\u76ee",
												CarRecordBeginActivity.this);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dismissProgress();
						}
					});
		}
	}

	/**
	 * Shows the matching projects in a selection dialog.
	 */
	private void generateProductView(JSONArray arr) throws JSONException {
		// proList and proArr are rebuilt on every search in server order, so a click position in
		// the list maps straight to proList in onItemClick.
		proList = new ArrayList<HolidayTypeItem>();
		proArr = new String[arr.length()];
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			HolidayTypeItem item = new HolidayTypeItem(obj.getString("proId"), obj.getString("proName"));
			proList.add(item);
			proArr[i] = obj.getString("proName");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, proArr);

		listViewSelPro = new ListView(this);
		listViewSelPro.setAdapter(adapter);
		listViewSelPro.setOnItemClickListener(this);
		listViewSelPro.setItemsCanFocus(true);
		listViewSelPro.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listViewSelPro.setBackgroundColor(Color.WHITE);
		listViewSelPro.setItemChecked(CommonData.curSelIndex, true);

		// Each search creates a new dialog; adSelPro keeps the latest one so onItemClick can
		// dismiss it.
		adSelPro = new AlertDialog.Builder(this).create();
		adSelPro.setView(listViewSelPro);
		adSelPro.show();
	}

	@OnClick(R.id.submit)
	public void onSubmit(View v) {
		// Checks run in order: GPS on, then (outside DEBUG) a location reading and an address,
		// then the photo, then the four text fields, then the mileage bound. The first check that
		// fails shows a toast and stops.
		if(!isGpsOpen()){
			return;
		}
		if (!CommonData.DEBUG) {
			if (dLat < 1) {
				AndroidUtils.getIns().showToast("\u5b9a\u4f4d\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5.", this);
				return;
			}
			if (TextUtils.isEmpty(addr)) {
				AndroidUtils.getIns().showToast("\u5b9a\u4f4d\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5.", this);
				return;
			}
		}
		if (!isPicOk) {
			AndroidUtils.getIns().showToast("\u8bf7\u5bf9\u91cc\u7a0b\u8fdb\u884c\u62cd\u7167.", this);
		} else {
			// Start point of the trip
			String lbsId = utils.getId("XC");
			// The start point is built from the current location, with an empty trip id and marked
			// not uploaded. startTravel fills in the id and marks it uploaded once the server has
			// created the trip.
			lbsItem = new LbsPointItem(lbsId, "", DateUtils.getIns().getDateTime(), dLat, dLon, LbsPointItem.LBS_POINT_FLAG_BEGIN,
					LbsPointItem.LBS_POINT_UPLOAD_FLAG_FAIL, addr, speed, direct);

			carStand = etStandard.getText().toString();
			String strReason = etReason.getText().toString().trim();
			String strStart = etStart_pos.getText().toString().trim();

			String strPro = etSelPro.getText().toString().trim();
			String strMileage = etMileage.getText().toString().trim();
			if (!TextUtils.isEmpty(carStand) && !TextUtils.isEmpty(strReason) && !TextUtils.isEmpty(strPro)
					&& !TextUtils.isEmpty(strMileage)) {
				// Equal mileage is allowed: with lLastMile 1200, a start of 1200 passes while 1199
				// is refused.
				long curStart = Long.parseLong(strMileage);
				// The start mileage must not be below the last end mileage
				if (lLastMile > curStart) {
					AndroidUtils.getIns().showToast(
							"\u5f00\u59cb\u91cc\u7a0b\u5e94\u5927\u4e8e\u4e0a\u6b21\u7ed3\u675f\u91cc\u7a0b.", this);
				} else {
					// The annotated photo is written before the request, so the file exists when
					// the upload begins after success. The preferences are saved here too, even if
					// the server later refuses.
					generatInfoPic(strStart, curStart);
					AndroidUtils.getIns().saveSP(this, FLAG_LAST_PRO_ID, proId);
					AndroidUtils.getIns().saveSP(this, FLAG_LAST_PRO_NAME, strPro);
					AndroidUtils.getIns().saveSP(this, FLAG_CAR_KIND, carTypeId);
					AndroidUtils.getIns().saveSP(this, FLAG_CAR_ID, carId);
					AndroidUtils.getIns().saveSP(this, FLAG_CAR_STANDARD, carStand);
					AndroidUtils.getIns().saveSP(this, FLAG_CAR_NUM, carNum);
					AndroidUtils.getIns().saveSP(this, FLAG_BEGIN_MILE, strMileage);

					// The button is disabled while the request runs and re-enabled on both success
					// and failure, so it can't be tapped twice while waiting.
					btnSub.setEnabled(false);
					startProgressDialog();
					HttpUtils hutils = new HttpUtils();
					// The start data are sent as query parameters of the POST. Free text goes
					// through utils.encode, while ids, mileage and coordinates are appended as
					// they are.
					String url = CommonData.SERVER_XINGCHE_PREFIX_URL + "startRecord.action" + "?id="
							+ CommonData.userId + "&datestamp=" + utils.encode(DateUtils.getIns().getStrDateTime())
							+ "&startPos=" + utils.encode(strStart) + "&carId=" + carId + "&startMileage=" + strMileage + "&proId="
							+ proId + "&startLat=" + dLat + "&startLon=" + dLon + "&reason=" + utils.encode(strReason);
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
							btnSub.setEnabled(true);
							XJLogUtils.logd("ret=" + responseInfo.result);
							String ret = AnalysisUtils.removeJsonP(responseInfo.result);
							ret = AnalysisUtils.analysis(ret);
							try {
								// On a reply naming "result", result "0" yields the new trip id
								// and any other value shows errordesc.
								if (ret.contains("result")) {
									JSONObject jobj = new JSONObject(ret);
									if (jobj.getString("result").equals("0")) {
										String xcId = jobj.getString("xcId");
										
										// startTravel finishes this activity, but the upload is
										// still queued afterwards from the same callback. It sends
										// the annotated photo under the new trip id with type
										// TYPE_CAR_BEGIN.
										startTravel(xcId, strReason);
										if (uploadUtils != null) {
											String id = utils.getId("");
											NeedUploadItem needItem = new NeedUploadItem(id, xcId,
													OnUploadListener.TYPE_CAR_BEGIN, path + withInfoName);
											uploadUtils.uploadFile(needItem);
										}
									} else {
										AndroidUtils.getIns().showToast(jobj.getString("errordesc"), CarRecordBeginActivity.this);
									}
								} else {
									// a refusal: the envelope's errordesc is what analysis returned
									AndroidUtils.getIns().showToast(ret, CarRecordBeginActivity.this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// a refusal whose errordesc names "result" is no JSON: it is shown as it came
								AndroidUtils.getIns().showToast(ret, CarRecordBeginActivity.this);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dismissProgress();
							btnSub.setEnabled(true);
						}
					});
				}
			} else {
				AndroidUtils.getIns().showToast(getResources().getString(R.string.input_all_msg), this);
			}
		}
	}

	/**
	 * Saves a copy of the mileage photo with start time, mileage and address drawn on it.
	 */
	private void generatInfoPic(String strStart, long curStart) {
		// Decodes the raw camera file with the same options as onActivityResult and copies it into
		// a new ARGB_8888 bitmap so red text can be drawn on it.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 4;
		Bitmap bit = BitmapFactory.decodeFile(path + name, options);

		int w = bit.getWidth();
		int h = bit.getHeight();
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(newb);
		Paint paint = new Paint();
		float RATIO = AndroidUtils.getIns().getTxtRadio(this);
		// Text size scales with getTxtRadio: at a ratio of 2 the size is 30.
		int txtSize = Math.round(15 * RATIO);
		paint.setTextSize(txtSize);
		paint.setColor(Color.RED);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		can.drawBitmap(bit, 0, 0, paint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Example: with descent - top of 34.5, fontHigh is 35 + 2 = 37. The first baseline is 37/2
		// + 5 = 23 (integer division), and the next two lines sit at 60 and 97, one fontHigh
		// apart, all at x 10.
		int fontHigh = (int) Math.ceil(fm.descent - fm.top) + 2;
		float textCenterVerticalBaselineY = fontHigh / 2 + 5;
		can.drawText("\u5f00\u59cb\u65f6\u95f4:" + DateUtils.getIns().getStrDateTime(), 10,
				textCenterVerticalBaselineY, paint);
		can.drawText("\u5f00\u59cb\u91cc\u7a0b:" + curStart, 10, fontHigh + textCenterVerticalBaselineY, paint);
		can.drawText("\u5f00\u59cb\u5730\u5740:" + strStart, 10, fontHigh * 2 + textCenterVerticalBaselineY, paint);
		can.save(Canvas.ALL_SAVE_FLAG);
		can.restore();
		BitmapUtils.saveBitmap(path, withInfoName, newb);
		// Both bitmaps are recycled once saved, so only the file remains.
		bit.recycle();
		newb.recycle();
	}

	/**
	 * Saves the start point and the new trip locally and opens the recording screen.
	 * 
	 * @param xcId
	 */
	private void startTravel(String xcId, String reason) {
		// With no start point, nothing is saved and the screen stays open.
		if (lbsItem == null) {
			AndroidUtils.getIns().showToast("\u6682\u65f6\u4e0d\u80fd\u5b9a\u4f4d,\u8bf7\u7a0d\u540e\u91cd\u8bd5.", this);
			return;
		}
		lbsItem.setXcId(xcId);
		// Marked uploaded because the start coordinates already went to the server in the
		// startRecord request.
		lbsItem.setIsUpload(LbsPointItem.LBS_POINT_UPLOAD_FLAG_OK);
		lbsDao.saveLbs(lbsItem);

		TravelItem travelItem = new TravelItem();
		travelItem.setUser_id(CommonData.userId);
		travelItem.setXc_id(xcId);
		travelItem.setBeginTime(DateUtils.getIns().getStrDateTime());
		travelItem.setReason(reason);
		travelItem.setBeginPos(addr);
		travelItem.setStandard(stand);
		travelItem.setProductName(proName);
		// The placeholder name from onCreate means no project, so an empty product id is stored
		// even if proId holds a value.
		if (proName.equals("\u65e0")) {
			travelItem.setProductId("");
		} else {
			travelItem.setProductId(proId);
		}
		travelItem.setCar_id(carId);
		travelItem.setStatus("record");
		TravelDao dao = new TravelDao(this);
		dao.save(travelItem);
		// The trip is read back by id after saving. That stored copy and the start point go to
		// CarRecordingActivity under the same extra key onCreate uses.
		travelItem = dao.findXC(travelItem.getXc_id());

		Intent inte = new Intent(this, CarRecordingActivity.class);
		inte.putExtra("intent_flag_xc", travelItem);
		inte.putExtra("intent_flag_lbs_point", lbsItem);
		startActivity(inte);
		finish();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Each reading dismisses the progress dialog and overwrites the location fields; a null
		// location leaves the previous values.
		dismissProgress();
		if (location != null) {
			addr = location.getAddrStr();
			direct = location.getDirection();
			speed = location.getSpeed();
			XJLogUtils.logE("dir=" + direct + "speed=" + speed);
			etStart_pos.setText(addr);
			dLat = location.getLatitude();
			dLon = location.getLongitude();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLbs();
	}

	/**
	 * Loads the cars of the selected car kind.
	 * 
	 * @param position
	 */
	private void getCar(int position) {
		// Remembers the kind id at the selected position, then loads that kind's cars for the
		// user's company.
		carTypeId = carTypeList.get(position).getStrId();
		startProgressDialog();
		HttpUtils utils = new HttpUtils();
		String url = CommonData.SERVER_XINGCHE_PREFIX_URL + "getCarList.action" + "?id=" + CommonData.userId
				+ "&carType=" + carTypeId + "&datestamp=" + "&companyId=" + CommonData.companyId;
		utils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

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
						JSONObject jobj = new JSONObject(ret);
						JSONArray arr = new JSONArray(jobj.getString("carList"));
						carList = new ArrayList<CarItem>();
						carArr = new String[arr.length()];
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							// Each car gets a fresh local id from getId besides the server's
							// carId, and its standard is read as a double.
							String id = AndroidUtils.getIns().getId();
							CarItem item = new CarItem(id, obj.getString("carId"), obj.getString("carName"),
									obj.getDouble("standard"), carTypeId);
							carList.add(item);
							carArr[i] = obj.getString("carName");
						}
						// setLastCar runs before the adapter is built, so carArr already has the
						// remembered car first. The car listener is attached only after the
						// adapter is set.
						setLastCar();
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(CarRecordBeginActivity.this,
								android.R.layout.simple_spinner_item, carArr);
						spinnerCar.setAdapter(adapter);
						spinnerCar.setOnItemSelectedListener(CarRecordBeginActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgress();
				AndroidUtils.getIns().showToast("\u83b7\u53d6\u8f66\u8f86\u4fe1\u606f\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5.",
						CarRecordBeginActivity.this);
			}
		});
	}

	/**
	 * Moves the last used car to the front.
	 */
	private void setLastCar() {
		// The same swap as for car kinds: for cars [X,Y,Z] with carId Z the list becomes [Z,Y,X].
		// With no match, lastSel stays 0 and the order is kept. carArr is passed with the name
		// from its own slot lastSel.
		if (carId != null && carList.size() > 0) {
			int lastSel = 0;
			for (int i = 0; i < carList.size(); i++) {
				CarItem holidItem = carList.get(i);
				if (holidItem.getCarId().equals(carId)) {
					lastSel = i;
					break;
				}
			}

			CarItem temp = carList.get(lastSel);
			carList.set(lastSel, carList.get(0));
			carList.set(0, temp);
			utils.lastSelToFirstArr(carArr, carArr[lastSel]); // the names in carList's order
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Three spinners share this listener and are told apart by identity. A kind choice reloads
		// the cars, a car choice sets carId (and the standard when it is positive), and spinnerPro
		// sets the project.
		if (parent == spinnerCarKind) {
			getCar(position);
		} else if (parent == spinnerCar) {
			double dStand = carList.get(position).getCarStandard();
			// A standard of 0 or less leaves the previous text and stand unchanged.
			if (dStand > 0) {
				stand = dStand + "";
				etStandard.setText(stand);
			}
			carId = carList.get(position).getCarId().toString();
		} else if (parent == spinnerPro) {
			proId = proList.get(position).getStrId();
			proName = proList.get(position).getStrName();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Acts only on the project dialog's list, once a search has filled proList; the click
		// position indexes proList directly.
		if (parent == listViewSelPro && proList != null) {
			adSelPro.dismiss();
			proId = proList.get(position).getStrId();
			proName = proList.get(position).getStrName();
			etSelPro.setText(proList.get(position).getStrName());
		}
	}

	@Override
	public void onSucc(String msg) {
		// Handles the upload utility's success reply. On result "0" it deletes the local points
		// and the trip record of travelItem.
		try {
			String ret = AnalysisUtils.removeJsonP(msg);
			ret = AnalysisUtils.analysis(ret);
			JSONObject jobj = new JSONObject(ret);
			String result = jobj.getString("result");
			if (result.equals("0")) {
				LbsPointDao carLbsDao = new LbsPointDao(this);
				carLbsDao.delete(travelItem.getXc_id());

				TravelDao travelDao = new TravelDao(this);
				travelDao.delTravelItem(travelItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set only in onCreate from the first stored trip. startTravel works on a local variable of
	 * the same name, so onSucc acts on the trip read at startup.
	 */
	TravelItem travelItem;

	@Override
	public void onUploadSuccess(String ret, NeedUploadItem item) {			
	}

	@Override
	public void onUploadFail(String ret, NeedUploadItem item) {
		// A failed upload is saved to the local database as a NeedUploadItem, while success takes
		// no local action.
		DBDao dbUtil = new DBDao(getApplicationContext());
		dbUtil.save(item);

	}
}
