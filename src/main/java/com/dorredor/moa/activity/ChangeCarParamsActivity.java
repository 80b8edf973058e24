/*
 * Shows one stored trip record, found through the "xc_id" extra, and lets the user pick a car
 * type, a car and a project for it. It then either saves the record back to the local trip table
 * or, once the trip is uploaded, opens its map. onCreate runs initView, which loads the
 * TravelItem, fills the text fields and shows the start and end photos from local paths; initData
 * and getXcInfo then fetch car types and server photo names over HTTP. Picking a type calls
 * getCar, which fills the car spinner from the local database when offline or from the server when
 * online. Picking a car, or a project from the search dialog, writes its id into the shared item,
 * which the submit button persists.
 */
package com.dorredor.moa.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.beans.PicCarRecord;
import com.dorredor.moa.company.WebActivity;
import com.dorredor.moa.mywork.beans.CarItem;
import com.dorredor.moa.mywork.beans.CommonItem;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.FileUtils;
import com.dorredor.moa.utils.NetUtils;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.utils.XcCarUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvonor.diamond.pulltorefresh.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改行车记录
 * 
 */
@ContentView(R.layout.activity_change_car_params)
public class ChangeCarParamsActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener {

	/**
	 * The Activity itself, kept in a field so the anonymous HTTP callbacks can pass it to toasts,
	 * intents and image loading, where "this" would be the callback.
	 */
	Context context = this;

	/**
	 * 上次选择的车辆
	 */
	String car = null;

	/**
	 * 起始和结束拍照的图片路径
	 */
	String startPic = null;
	String endPic = null;

	/**
	 * 从服务器获取图片地址
	 */
	String startPic_fromNet = null;
	/**
	 * Server-side file names read in getXcInfo; each is appended to SERVER_PREFIX_URL plus
	 * "/upload/" to build the image URL.
	 */
	String endPic_fromNet = null;
	@ViewInject(R.id.iv_search_pro)
	private ImageView iv_search_pro;
	@ViewInject(R.id.start_pos)
	private TextView start_pos;
	@ViewInject(R.id.end_pos)
	private TextView end_pos;
	@ViewInject(R.id.standard)
	private TextView standard;

	@ViewInject(R.id.end_mileage)
	private TextView end_mileage;
	@ViewInject(R.id.route_mileage)
	private TextView route_mileage;

	@ViewInject(R.id.car_reason)
	private TextView reason;

	@ViewInject(R.id.tv_car_kind)
	TextView tv_car_kind;

	@ViewInject(R.id.tv_car_sel)
	TextView tv_car_sel;

	@ViewInject(R.id.car_reason)
	public TextView carReason;

	@ViewInject(R.id.start_mile_pic)
	ImageView start_mile_pic;

	@ViewInject(R.id.end_mile_pic)
	ImageView end_mile_pic;

	/**
	 * 视频列表
	 */
	@ViewInject(R.id.btn_videoList)
	@ChangeSkin(name = "btn_bg.png")
	public Button btn_videoList;

	/**
	 * 切换车型和车辆
	 */
	@ViewInject(R.id.ll_car_kind)
	LinearLayout ll_car_kind;

	/**
	 * 设置项目
	 */
	private AlertDialog adSelPro;
	@ViewInject(R.id.sel_pro)
	private TextView sel_pro;
	/**
	 * Set when a project is picked in the dialog; onSearch declares a local proName that hides
	 * this field.
	 */
	String proName;


	/* 纯本地改车辆 */
	@ViewInject(R.id.car_kind)
	private Spinner spinnerCarKind;

	@ViewInject(R.id.car_sel)
	private Spinner spinnerCar;
	/**
	 * Id of the car type last passed to getCar; setCarTypeAdapter moves the matching type to the
	 * front, and CarItem rows are stored and queried with it as their "type".
	 */
	String carTypeId;
	String stand;
	String carId;
	String carNum;
	String proId;
	String carStand;
	/**
	 * Trip being edited; stays null when there is no extra or no matching row, and then initView
	 * skips all field filling. Spinner, dialog and click handlers modify it in memory, and onClick
	 * writes it back through TravelDao.
	 */
	TravelItem item;
	Utils utils;

	@ViewInject(R.id.refreshLayout)
	RefreshLayout refreshLayout;

	/**
	 * Order here is the order shown in the type spinner, because setCarTypeAdapter reorders this
	 * list itself before building the names.
	 */
	List<CommonItem> carTypeList = new ArrayList<CommonItem>();
	/**
	 * Kept in the same order as carArr, so a position in the car spinner indexes straight into
	 * this list in onItemSelected.
	 */
	List<CarItem> carList = new ArrayList<CarItem>();
	String[] proArr;
	List<CommonItem> proList = new ArrayList<CommonItem>();
	private ListView listViewSelPro;

	String addr;
	String[] carArr;//车辆名字集合
	String[] carKind;//车种类名字集合
	DBDao dao;

	/**
	 * 网络出错提示
	 */
	@ViewInject(R.id.tv_showMsg)
	public TextView tv_showMsg;

	@ViewInject(R.id.llPanel)
	@ChangeSkin(name = "bg_new.png")
	public LinearLayout llPanel;

	/**
	 * 保存或者查看地图按钮
	 */
	@ChangeSkin(name = "btn_bg.png")
	@ViewInject(R.id.submit)
	public Button btnSub;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before ViewUtils.inject, which sets the layout from the ContentView
		// annotation; Android rejects window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Binds every ViewInject field; initView uses those views, so this must come first.
		ViewUtils.inject(this);
		// Created before initView because its offline branch reads car types from this DAO.
		dao = new DBDao(getApplicationContext());
		initView();
		initData();
		// Does nothing when item is null or there is no network; otherwise it loads both photos
		// from the server.
		getXcInfo(item);
		// Only onSearch uses utils, to encode the project filter, and that runs on a later click,
		// so creating it after initView is enough.
		utils = new Utils();
	}

	private void initView() {
		init();
		setFragTitle("行车记录详情", "返回", "");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			String xc_id = bundle.getString("xc_id");
			TravelDao dao = new TravelDao(getApplicationContext());
			if (!TextUtils.isEmpty(xc_id)) {
				// The trip's existing car id goes into car; an empty value switches the screen
				// below to the editable spinner layout.
				item = dao.findXC(xc_id);
				if (item != null) {
					car = item.getCar_id();
				}
			}

		}
		btn_videoList.setOnClickListener(this);
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
		// onClick repeats this IsUpload test, so the label always matches what the button does:
		// save for local trips, map for uploaded ones.
		if (item != null && item.getIsUpload().equals(TravelItem.IsUpload)) {
			
			btnSub.setText("查看地图");
			
		}else {
			
			btnSub.setText("保存");
		}
		start_mile_pic.setOnClickListener(this);
		end_mile_pic.setOnClickListener(this);
		btnSub.setOnClickListener(this);
		refreshLayout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A zero delay still posts the work to the message queue, so it runs after the
				// refresh callback returns. Without a login it goes to the login screen with the
				// "XC_SHOW" tag and the trip id; otherwise it reloads car types.
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.refreshComplete();
						if (TextUtils.isEmpty(CommonData.userId)) {
							AndroidUtils.getIns().toLogin(
									ChangeCarParamsActivity.this, "您还没有登录",
									"XC_SHOW", item.getXc_id());
							refreshLayout.refreshComplete();
						} else {
							initData();
						}

					}
				}, 0);
			}
		});

		{//判断是网络状态显示提示
			if (item != null) {
				if (NetUtils.isNetworkConnected(getApplicationContext())) {
					tv_showMsg.setVisibility(View.GONE);
					
				}else {
					tv_showMsg.setVisibility(View.VISIBLE);
				}
				// No car yet: the type and car spinners become editable. autoRefresh fires the
				// refresh listener, which reloads types online.
				if (TextUtils.isEmpty(car)) {
					
					refreshLayout.autoRefresh();
					if (NetUtils.isNetworkConnected(getApplicationContext())) {
						tv_showMsg.setVisibility(View.GONE);
					}else {
						// Offline, the spinner is filled from car types cached by an earlier
						// online initData.
						refreshLayout.refreshComplete();
						tv_showMsg.setVisibility(View.VISIBLE);
						//尝试从本地获取车辆种类
						carTypeList = dao.selectWhere(CommonItem.class,
								"type", CommonItem.CAR_TYPE);
						// A null result becomes an empty list, so setCarTypeAdapter returns early
						// and leaves the spinner untouched.
						if (carTypeList == null) {
							carTypeList = new ArrayList<CommonItem>();
						}
						setCarTypeAdapter();
					}
					
					//获取项目信息
					iv_search_pro.setOnClickListener(this);
					spinnerCar.setVisibility(View.VISIBLE);
					spinnerCarKind.setVisibility(View.VISIBLE);
					// Only the type spinner gets its listener here; carSetAdapter attaches the car
					// spinner's listener each time it replaces that adapter.
					spinnerCarKind.setOnItemSelectedListener(this);
					spinnerCarKind.setClickable(true);
					spinnerCar.setClickable(true);
					
				} else {
					
					// The trip already has a car: the selectors are hidden and the id is shown as
					// text, so getCar never runs, carId stays null and saving keeps the item's own
					// car id.
					tv_car_kind.setVisibility(View.GONE);
					ll_car_kind.setVisibility(View.GONE);
					tv_car_sel.setVisibility(View.VISIBLE);
					tv_car_sel.setText(item.getCar_id());
					spinnerCar.setVisibility(View.GONE);
					
				}//end  if car
				
				// When several records share a type, the later one in the list overwrites the
				// path, so the last start and last end record win.
				List<PicCarRecord> pics = XcCarUtils.getInstance().getPicFromDb(context, item.getXc_id());
				if (pics != null) {
					for (int i = 0; i < pics.size(); i++) {
						if (pics.get(i).getType().equals(PicCarRecord.TYPE_START)) {
							startPic = pics.get(i).getPath();
						}else if (pics.get(i).getType().equals(PicCarRecord.TYPE_END)) {
							endPic = pics.get(i).getPath();
						}
					}
				}
				//判断起始图片存不存在，存在则显示本地图片
				if (!(TextUtils.isEmpty(startPic)) && FileUtils.isExist(startPic)) {
					ImageLoader.getInstance().displayImage("file://"+startPic, start_mile_pic);
				}else {
					Toast.makeText(context, "行程开始时候的照片飞走了", Toast.LENGTH_SHORT).show();
				}


				// The end photo is shown only for trips whose status is "stop"; any other status
				// just shows a toast.
				if (item.getStatus().equals("stop")) {

					//判断结束的图片存不存在，存在则显示本地图片
					if (!(TextUtils.isEmpty(endPic)) && FileUtils.isExist(endPic)) {
						ImageLoader.getInstance().displayImage("file://"+endPic, end_mile_pic);
					}else {
						Toast.makeText(context, "行程结束时候的照片飞走了", Toast.LENGTH_SHORT).show();
					}
				}else{

					Toast.makeText(getApplicationContext(), "该次行程还没有结束", Toast.LENGTH_SHORT).show();
				}
				//本地图片缺失则从网络获取图片
				if (!(FileUtils.isExist(startPic)) || !(FileUtils.isExist(endPic))) {
					
					getXcInfo(item);
					
				}

				if (!(TextUtils.isEmpty(item.getStandard()))) {

					standard.setText(item.getStandard());
				}
				 
				if (!(TextUtils.isEmpty(item.getBeginPos()))) {

					start_pos.setText(item.getBeginPos());
				}
				if (!(TextUtils.isEmpty(item.getEndPos()))) {

					end_pos.setText(item.getEndPos());
				}
				// A project with an id locks the search button; without one the button stays
				// enabled so a project can be chosen.
				if (!(TextUtils.isEmpty(item.getProductId()))) {
					sel_pro.setText(item.getProductName());
					iv_search_pro.setEnabled(false);
					
				}else {
					
					sel_pro.setText(item.getProductName());
					iv_search_pro.setEnabled(true);
					iv_search_pro.setOnClickListener(this);
					
				}

				if (!(TextUtils.isEmpty(item.getEndMileage()))) {

					end_mileage.setText(item.getEndMileage());
				}
				// Appending "" turns the mileage into text, so only a value whose text form is
				// empty skips the view.
				if (!(TextUtils.isEmpty(item.getAwlayMileage() + ""))) {

					route_mileage.setText(item.getAwlayMileage() + "");
				}
				
				if (!(TextUtils.isEmpty(item.getReason()))) {
					
					carReason.setText(item.getReason());
				}
			}
		}//end 判断是网络状态显示提示
	}

	/**
	 * 从网络获取照片
	 * 
	 * @param item
	 */
	private void getXcInfo(TravelItem item) {

		// Needs both a trip and a network connection; otherwise no request is made and the image
		// views stay as initView left them.
		if ((item!=null) && NetUtils.isNetworkConnected(context)) {

			HttpUtils hutils = new HttpUtils();
			// The trip id travels as a query parameter of a POST with no body.
			String url = CommonData.SERVER_XINGCHE_PREFIX_URL+"getRecordInfo.action"+"?xcId="
					+ item.getXc_id();
			hutils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (!TextUtils.isEmpty(responseInfo.result)) {
						String ret = AnalysisUtils
								.removeJsonP(responseInfo.result);
						ret = AnalysisUtils.analysis(ret);
						try {
							// The cleaned response is parsed as a record only if its text contains
							// "xcId"; a missing "startPic" or "endPic" key throws into the catch
							// before both images are displayed.
							if (ret.contains("xcId")) {
								JSONObject jsonObject = new JSONObject(ret);
								startPic_fromNet = jsonObject.getString("startPic");
								endPic_fromNet = jsonObject.getString("endPic");
								ImageLoader.getInstance().displayImage(
										CommonData.SERVER_PREFIX_URL+"/upload/"+startPic_fromNet,
										start_mile_pic);
								ImageLoader.getInstance().displayImage(
										CommonData.SERVER_PREFIX_URL+"/upload/"+endPic_fromNet,
										end_mile_pic);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Failures are ignored, so the views keep any locally loaded photos.
				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		}
	}

	/**
	 * 初始化车辆种类和车辆
	 */
	private void initData() {
		// Offline it does nothing; the refresh indicator has already been completed by the caller.
		if (NetUtils.isNetworkConnected(context)) {
			//从网络获取车型
			HttpUtils hutils = new HttpUtils();
			String url = CommonData.SERVER_XINGCHE_PREFIX_URL+"getCarType.action" + "?id="
					+ CommonData.userId + "&datestamp=";
			hutils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (!TextUtils.isEmpty(responseInfo.result)) {
						String ret = AnalysisUtils
								.removeJsonP(responseInfo.result);
						ret = AnalysisUtils.analysis(ret);
						try {
							// The list is emptied before parsing, so a JSON error later leaves it
							// empty or partly filled while the spinner keeps its previous adapter.
							if (carTypeList != null) {
								carTypeList.clear();
							}
							JSONObject jobj = new JSONObject(ret);
							JSONArray arr = new JSONArray(
									jobj.getString("carType"));
							// Built here in server order, but setCarTypeAdapter rebuilds it after
							// reordering the list.
							carKind = new String[arr.length()];
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								// This local item hides the trip field of the same name for the
								// rest of the loop.
								CommonItem item = new CommonItem(
										obj.getString("carTypeId"),
										obj.getString("carTypeName"),
										CommonItem.CAR_TYPE,CommonData.companyId);
								carTypeList.add(item);
								carKind[i] = obj.getString("carTypeName");
							}//end for 
							if (carTypeList != null && carTypeList.size() > 0) {
								// Stored so the offline branch of initView can show the same types
								// without a connection.
								dao.updateList(carTypeList);
							}
							setCarTypeAdapter();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Runs for an empty response too, so the pull indicator never stays open after
					// a reply.
					refreshLayout.refreshComplete();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					refreshLayout.refreshComplete();
				}
			});//end 获取车型
		}
	}

	/**
	 * 车类型适配器
	 */
	private void setCarTypeAdapter() {

		// With no types the spinner keeps whatever adapter it had.
		if (carTypeList == null || carTypeList.size() == 0) {
			return;
		}
		this.carKind = new String[carTypeList.size()];
		// Swaps the previously chosen type into position 0. For types [A, B, C] with carTypeId
		// matching C, lastSel is 2 and the list becomes [C, B, A]. With no match, lastSel stays 0
		// and the swap changes nothing.
		int lastSel =0;
		for (int i = 0; i < carTypeList.size(); i++) {
			CommonItem item = carTypeList.get(i);
			if (item.getId().equals(carTypeId)) {
				lastSel = i;
				break;
			}
		}
		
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

		// Same view as spinnerCarKind; the new adapter starts at position 0, so the type chosen
		// before becomes the selected one again.
		Spinner spinner = (Spinner) findViewById(R.id.car_kind);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.spinner_stytle, kindList);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_stytle);
		spinner.setAdapter(adapter);

	}

	/**
	 * 从数据库或者网络获取车辆
	 * 
	 * @param position
	 */
	private void getCar(int position) {

		// The position indexes the reordered carTypeList, which matches the spinner order built in
		// setCarTypeAdapter.
		carTypeId = carTypeList.get(position).getId();

		if (!NetUtils.isNetworkConnected(getApplicationContext())) {

			// Offline, cars come from the CarItem rows cached under this type by an earlier online
			// call.
			carList = dao.selectWhere(CarItem.class, "type",
					carTypeId);

			if ((carList == null)) {
				carId = "";
				carArr = new String[0];
			} else {
				// The first car becomes the default carId, and the names go into carArr in carList
				// order. If the first entry is null, carId and carArr keep their earlier values.
				if (carList.size() > 0) {
					if (carList.get(0) != null) {

						carId = carList.get(0).getCarId();
						carArr = new String[carList.size()];
						for (int i = 0; i < carList.size(); i++) {
							carArr[i] = carList.get(i).getCarNum();
						}
					}
				} else {
					carId = "";
					carArr = new String[0];
				}

			}
			carSetAdapter(carId);
			return;
		}

		// 判断用户是否登录
		if (TextUtils.isEmpty(CommonData.userId)) {
			AndroidUtils.getIns().toLogin(ChangeCarParamsActivity.this,
					"您还没有登录,不能获得平台车辆信息", "XC_SHOW",item.getXc_id());
			return;
		}
		
		if (NetUtils.isNetworkConnected(context)) {
			startProgressDialog();

			// 正在刷新数据
			HttpUtils utils = new HttpUtils();

			// Both the user id and the company id go in the query; the datestamp parameter is sent
			// empty.
			String url = CommonData.SERVER_XINGCHE_PREFIX_URL+"getCarList.action?id="
					+ CommonData.userId + "&carType=" + carTypeId
					+ "&datestamp=" + "&companyId="+CommonData.companyId;
			utils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					dismissProgress();

					if (!TextUtils.isEmpty(responseInfo.result)) {
						String ret = AnalysisUtils
								.removeJsonP(responseInfo.result);
						ret = AnalysisUtils.analysis(ret);
						XJLogUtils.logE("car list="+ret);
						try {
							
							//获取车辆信息前先删除本地车辆
							{
								// The cached cars for this type are deleted before the response is
								// parsed, so a parse failure leaves this type with no cached cars.
								List<CarItem> list = dao.selectWhere(
										CarItem.class, "type", carTypeId);
								if (list != null && list.size() > 0) {
									dao.deleteWhere(CarItem.class, "type",
											carTypeId);
								}
							}
						
							
							JSONObject jobj = new JSONObject(ret);
							JSONArray arr = new JSONArray(
									jobj.getString("carList"));
							// Cleared in place because carList may still be the list returned
							// earlier by the DAO.
							if (carList != null && carList.size() > 0) {//添加之前先清空集合内容
								carList.clear();
							}
							carArr = new String[arr.length()];
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								// This local carId is the server's id and hides the field; the
								// field is set only after the loop, from the first car.
								String carId = obj.getString("carId");
								String carName = obj.getString("carName");
								// Each cached row gets a fresh local id from getId, while the
								// server's car id is stored in its own CarItem field.
								String id = AndroidUtils.getIns().getId();
								CarItem item = new CarItem(id,
										carId, carName,
										obj.getDouble("standard"), carTypeId);
								
								//添加车辆信息
								carList.add(item);
								carArr[i] = obj.getString("carName");
							}//end for
							
							if ((carList != null) && (carList.size()>0)) {//插入到数据库
								dao.insertList(carList);
								if (carList.get(0) != null) {
									carId = carList.get(0).getCarId();
								}
							}
							carSetAdapter(carId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}//end onSuccess
				

				@Override
				public void onFailure(HttpException error, String msg) {
					dismissProgress();
				}
			});
		}
	}

	/**
	 * 车辆适配器
	 */
	private void carSetAdapter(String carId) {
		// A local list of names that hides the carList field; the field stays the source for
		// onItemSelected.
		List<String> carList = new ArrayList<String>();
		// An empty carArr clears the shown standard and the trip's car id and standard, so a later
		// save stores empty values for them.
		if (carArr.length > 0) {
			for (int i = 0; i < carArr.length; i++) {
				carList.add(carArr[i]);
			}
		} else {
			//没有车辆时清空标准和车辆信息
			standard.setText("");
			item.setCar_id("");
			item.setStandard("");
		}
		Spinner spinner = (Spinner) findViewById(R.id.car_sel);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.spinner_stytle, carList);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_stytle);
		spinner.setAdapter(adapter);
		// Re-attached with each new adapter; selecting a car then reads the carList field at the
		// same position.
		spinner.setOnItemSelectedListener(this);
	}

	private void onSearch() {
		// Offline, projects come from the CommonItem rows with PRO_TYPE that the last online
		// search stored.
		if (!NetUtils.isNetworkConnected(getApplicationContext())) {
			if (proList != null) {
				proList.clear();
			}
			proList = dao.selectWhere(CommonItem.class,"type", CommonItem.PRO_TYPE);
			getProListData(proList);
			proAdapterData();
			return;
		}

		// The current project text is the match filter; the placeholder text checked below is sent
		// as an empty filter instead.
		String proName = sel_pro.getText().toString();

		if (TextUtils.isEmpty(CommonData.staffId)) {
			AndroidUtils.getIns().toLogin(ChangeCarParamsActivity.this,
					"您要先登录,才能获取项目内容", "XC_SHOW",item.getXc_id());
		}

		
		startProgressDialog();
		HttpUtils httpUtils = new HttpUtils();
		if (proName.equals("无")) {

			proName = "";
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, CommonData.SERVER_XINGCHE_PREFIX_URL+"getProList.action?id="+ CommonData.userId + "&matching="+ utils.encode(proName), new RequestCallBack<String>() {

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
						// An empty match list only shows a toast; no dialog opens.
						if (arr.length() > 0) {
							generateProductView(arr);
						} else {
							AndroidUtils.getIns().showToast("没有匹配的项目",
									ChangeCarParamsActivity.this.context);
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

	/**
	 * 生成项目集合布局
	 * @param arr
	 * @throws JSONException
	 */
	private void generateProductView(JSONArray arr) throws JSONException {

		// Starts a fresh list and sizes proArr to the response, so getProListData can fill both at
		// the same indexes.
		proList.clear();
		// 创建产品信息实体
		proList = new ArrayList<CommonItem>();
		proArr = new String[arr.length()];

		getProListData(arr);
		proAdapterData();

	}
	
	/**
	 * 获取本地数据库项目
	 */
	private void getProListData(List<CommonItem> list)
	{
		// Null or empty input leaves proArr with its previous contents, which proAdapterData will
		// then show.
		if (list == null || list.size()==0) {
			return;
		}
		proArr = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			proArr[i] = list.get(i).getName();
			
		}
	}
	
	/**
	 * 获取接口数据
	 * @param arr
	 */
	private void getProListData(JSONArray arr) 
	{
		// Any exception, such as a missing key, ends the loop silently, leaving proList, proArr
		// and the cache only partly filled.
		try {
			//前提 判空
			if (arr == null || arr.length() == 0) {
				return;
			}
			
			// All cached projects are replaced by the server's list, one insert per item.
			dao.deleteWhere(CommonItem.class, "type",CommonItem.PRO_TYPE);
			
			
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				CommonItem item = new CommonItem(obj.getString("proId"),
						obj.getString("proName"), CommonItem.PRO_TYPE,CommonData.companyId);
			
				proList.add(item);
				proArr[i] = obj.getString("proName");
				
				//项目添加到数据库
				dao.insert(item);
			}
		} catch (Exception e) {
		}
	
	}

	/**
	 * 项目布局适配器
	 */
	private void proAdapterData() {

		// Nothing opens when there are no project names.
		if (proArr == null || proArr.length == 0 ) {
			return;
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.list_item,proArr);

		listViewSelPro = new ListView(context);
		listViewSelPro.setAdapter(adapter);
		listViewSelPro.setOnItemClickListener(this);
		listViewSelPro.setItemsCanFocus(true);
		listViewSelPro.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listViewSelPro.setBackgroundColor(Color.WHITE);
		// The shared CommonData.curSelIndex decides which row starts checked.
		listViewSelPro.setItemChecked(CommonData.curSelIndex, true);
		// A new dialog and list view are built for every search; onItemClick tells this list apart
		// by comparing against listViewSelPro.
		adSelPro = new AlertDialog.Builder(context).create();
		adSelPro.setView(listViewSelPro);
		adSelPro.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		//项目选择
		if (parent == listViewSelPro && proList != null) {
			adSelPro.dismiss();
			
			proId = proList.get(position).getId();
			proName = proList.get(position).getName();
			
			// Changes the trip only in memory; the submit button's save writes it to the database.
			item.setProductId(proId);
			item.setProductName(proName);
			
			sel_pro.setText(proList.get(position).getName());
		}
		
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// A new type reloads the car list for it, and that rebuilds the car spinner.
		if (parent == spinnerCarKind) {
			getCar(position);
			
		}else if (parent == spinnerCar) {
			
			if (carList.size()>0) {
				// The standard is shown only when positive. For cars [X with 0.12, Y with 0],
				// picking Y leaves the earlier text "0.12" on screen, while carId becomes Y's id.
				double dStand = carList.get(position).getCarStandard();
				
				if (dStand>0) {
					stand = dStand+"";
					standard.setText(stand);
				}
				
				carId = carList.get(position).getCarId().toString();
				
				item.setCar_id(carId);
				
			}else{
				
				carId = "";
				item.setCar_id(carId);
			}
			
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View view) {

		super.onClick(view);
		switch (view.getId()) {
		
		case R.id.iv_search_pro:// 项目名称
			onSearch();
			break;
			
		case R.id.submit:
			// Trips whose status is not "stop" can be neither saved nor shown on the map.
			if (!item.getStatus().equals("stop")) {
				
				Toast.makeText(getApplicationContext(),"该次行程还没有结束,还不能保存或者上传", Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			if (!item.getIsUpload().equals(TravelItem.IsUpload)) {
				// 保存
				if (!TextUtils.isEmpty(item.getXc_id())) {

					TravelDao travelDao = new TravelDao(getApplicationContext());
					// An empty carId means no car was picked in the spinner, so the item keeps its
					// current car id.
					if (!TextUtils.isEmpty(carId)) {
						item.setCar_id(carId);
					}
					// Writes the whole item, including project and standard changes made on this
					// screen, then closes the activity.
					travelDao.updateXC(item, item.getXc_id());
					Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "没有选择车辆还是不能上传哦",Toast.LENGTH_SHORT).show();
				}

			} else {// 查看地图
				// Viewing the map needs a login; WebActivity receives the trip id and the
				// "FLAG_XC_MAP" mode.
				if (TextUtils.isEmpty(CommonData.userId)) {
					AndroidUtils.getIns().toLogin(this, "没有登录不能查看",
							"XC_SHOW", item.getXc_id());
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("xc_id", item.getXc_id());
					intent.putExtras(bundle);
					intent.putExtra("FLAG_WEB","FLAG_XC_MAP");
					startActivity(intent);

				}
			}
			break;

		//起始拍照的照片
		case R.id.start_mile_pic:
			
			// Opens the full-size photo only when the local file exists; a stored path whose file
			// is gone does nothing, and server-loaded images cannot be opened here.
			if (!(TextUtils.isEmpty(startPic))) {
				
				File f = new File(startPic);
				
				if (f.exists()) {

					Intent intent = new Intent();
					intent.setClass(context, ActivityPhotoShow.class);
					intent.putExtra("photo", startPic);
					startActivity(intent);
				}

				
			}else {
				
				
				Toast.makeText(getApplicationContext(), "找不到图片了", Toast.LENGTH_SHORT).show();
			}
			
			break;

			
			//结束拍照的照片
		case R.id.end_mile_pic:
			
			// The end photo can be opened only after the trip has stopped, then follows the same
			// file checks as the start photo.
			if (!item.getStatus().equals("stop")) {

				Toast.makeText(getApplicationContext(), "该次行程还没有结束", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (!(TextUtils.isEmpty(endPic))) {
				
				File f = new File(endPic);
				
				if (f.exists()) {

					Intent intent = new Intent();
					intent.setClass(context, ActivityPhotoShow.class);
					intent.putExtra("photo", endPic);
					startActivity(intent);
				}

				
			}else {
				
				
				Toast.makeText(getApplicationContext(), "找不到图片了", Toast.LENGTH_SHORT).show();
			}
			
			
			break;

			//显示视频列表
		case R.id.btn_videoList:

			// The video list is opened for this trip through its xc_id extra.
			Intent intent = new Intent();
			intent.setClass(context, VideoListActivity.class);
			intent.putExtra("xc_id", item.getXc_id());
			startActivity(intent);
			
			break;
		}
	}

	
	
}
