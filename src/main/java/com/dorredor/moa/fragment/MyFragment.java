/*
 * A personal "my" page. It shows a three-item menu grid for salary, resume and points, plus help,
 * settings and card-record rows, and styles each from skin asset images. onCreateView inflates the
 * layout and binds the rows, and onStart rebuilds the grid adapter and backgrounds each time the
 * fragment starts. A grid tap is checked for a login id in CommonData and for network access, then
 * opens a centered popup that is built once and reused. Taps on that popup's text rows reach
 * onClick, which mostly opens WebActivity with a FLAG_WEB string. atferChange reapplies the skin
 * images after a theme change.
 */
package com.dorredor.moa.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.moa.BaseFragment;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.activity.ActivitySystemSetting;
import com.dorredor.moa.adapter.SecondMenuAdapter;
import com.dorredor.moa.beans.SecondMenuItem;
import com.dorredor.moa.company.WebActivity;
import com.dorredor.moa.mywork.NewCarRecordBeginActivity;
import com.dorredor.moa.utils.NetUtils;
import com.dorredor.moa.view.CustomDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyFragment extends BaseFragment {

	 GridView gridView;

	View view;
	/**
	 * Marked for xUtils view injection by id and for the skin library's asset lookup by name;
	 * nothing else in this class reads it.
	 */
	@ViewInject(R.id.fragPanel)
	@ChangeSkin(name="bg_new.png")
	public LinearLayout fragPanel;

	ImageView imgHelp,imgSetting;

	/**
	 * Each popup is created on its first use and then kept, so later taps reuse the same window,
	 * its rows and its listeners.
	 */
	PopupWindow myIntegralWindow, myResumeWindow, mySalaryWindow;

	/**
	 * Points popup rows; like the resume and salary rows below, they are assigned only when their
	 * popup is first built.
	 */
	TextView tvIntegralSystem, tvIntegralDetail, tvIntegralAnalyze;

	TextView tvBaseInfo, tvEducation, tvFamily, tvWorkExperience, tvPersonalHonor;

	TextView tvSalaryStandard, tvPersonalSalary, tvAdjustRecord;
	ImageView right;
	 RelativeLayout rlSetting,rlHelp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_my, container, false);
		init(view);
		right = (ImageView) view.findViewById(R.id.rightImage);
		right.setBackgroundDrawable(ChangeSkinUtils.getAssetBit(getActivity(),
				"set_icon.png"));
		right.setOnClickListener(this);
		// This listener replaces the one set just above, so taps on the settings icon open
		// ActivitySystemSetting directly instead of going through onClick.
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivitySystemSetting.class);
				startActivity(intent);
			}
		});
		// The application context is kept for the grid adapter, so the adapter does not hold the
		// activity.
		mAppContext = inflater.getContext().getApplicationContext();
		// Must run after view is inflated because it looks children up from view; loadWorkView in
		// onStart relies on the fields it fills.
		initView();
		setSkin();

		return view;
	}
	private Context mAppContext;
	@Override
	public void onStart() {
		super.onStart();
		// Guards against running while detached, when getActivity() would return null and the skin
		// asset lookups in loadWorkView would fail.
		if(isAdded()){
			loadWorkView();
		}
	}

	private void initView() {

		// 第二级菜单
		gridView = (GridView) view.findViewById(R.id.grid);
		rlSetting=(RelativeLayout)view.findViewById(R.id.rlSetting);
		rlHelp=(RelativeLayout)view.findViewById(R.id.rlHelp);
		rlHelp.setOnClickListener(this);
		rlSetting.setOnClickListener(this);
		// The card-record row is not kept as a field; its taps are handled by the
		// R.id.rlCardRecord case in onClick.
		view.findViewById(R.id.rlCardRecord).setOnClickListener(this);
		imgHelp=(ImageView)view.findViewById(R.id.imgHelp);
		imgSetting=(ImageView)view.findViewById(R.id.imgSetting);
	}

	/**
	 * 加载第二级菜单信息
	 * */
	private void loadWorkView() {
		 // The insertion order fixes the grid positions that onItemClick switches on: 0 is salary,
		 // 1 is resume and 2 is points.
		 ArrayList<SecondMenuItem> lstImageItem = new ArrayList<SecondMenuItem>();
		 SecondMenuItem workSalaryItem = new SecondMenuItem("个人工资", "grgz.png", 0, "", "", "");
			lstImageItem.add(workSalaryItem);
			SecondMenuItem resumeItem = new SecondMenuItem("个人简历", "grjl.png", 0, "", "", "");
			lstImageItem.add(resumeItem);
			SecondMenuItem integralItem = new SecondMenuItem("个人积分", "grjf.png", 0, "", "", "");
			lstImageItem.add(integralItem);
		right.setBackground(ChangeSkinUtils.getAssetBit(getActivity(),
				"set_icon.png"));
		imgHelp.setBackground(ChangeSkinUtils.getAssetBit(getActivity(),
				"setting_bz.png"));
		imgSetting.setBackground(ChangeSkinUtils.getAssetBit(getActivity(),
				"setting_bz_sz.png"));
		gridView.setBackground(ChangeSkinUtils.getAssetBit(getActivity(),
				"list_bg.png"));
		rlSetting.setBackground(ChangeSkinUtils.getAssetBit(getActivity(),
				"list_bg.png"));
		rlHelp.setBackground(ChangeSkinUtils.getAssetBit(getActivity(),
				"list_bg.png"));
		// 生成适配器的Item和动态数组对应的元素
		SecondMenuAdapter adapter = new SecondMenuAdapter(mAppContext, lstImageItem);

		// 添加并且显示
		gridView.setAdapter(adapter);
		// Routes grid taps to onItemClick below, which checks parent == gridView before acting.
		gridView.setOnItemClickListener(this);

		setFragTitle("我的");
		setLeftBtn("");

	}

	/**
	 * The popup layout must contain tvPopTitle and ivPopTitle, or the setter calls throw a
	 * NullPointerException.
	 */
	private void setPopTitle(View contentView,String title){
		TextView tvPopTitle = (TextView) contentView.findViewById(R.id.tvPopTitle);
		tvPopTitle.setText(title);
		ImageView ivPopTitle = (ImageView) contentView.findViewById(R.id.ivPopTitle);
		ivPopTitle.setBackground(ChangeSkinUtils.getAssetBit(getActivity(),
				"tanchu.png"));
	}
	
	/**
	 * 我的积分弹出框
	 * 
	 * */
	private void myIntegralPopupWindow() {
		// A new content view is inflated on every call, but it is used only while the window is
		// still null; on later calls it is discarded and the first one is shown again.
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_my_integral, null);
		if (myIntegralWindow == null) {
			setPopTitle(contentView, "个人积分");
			tvIntegralSystem = (TextView) contentView
					.findViewById(R.id.tvIntegralSystem);
			tvIntegralDetail = (TextView) contentView
					.findViewById(R.id.tvIntegralDetail);
			tvIntegralAnalyze = (TextView) contentView
					.findViewById(R.id.tvIntegralAnalyze);

			tvIntegralSystem.setOnClickListener(this);
			tvIntegralDetail.setOnClickListener(this);
			tvIntegralAnalyze.setOnClickListener(this);

			// The true argument makes the popup focusable, so it takes key and touch input while
			// shown.
			myIntegralWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			myIntegralWindow.setContentView(contentView);
			// A background drawable lets outside touches dismiss the popup, since on older Android
			// versions a PopupWindow with no background ignores them.
			myIntegralWindow.setBackgroundDrawable(new BitmapDrawable());
			myIntegralWindow.setFocusable(true);
			myIntegralWindow.setOutsideTouchable(true);
		}

		// Anchored to the fragment's root view, which must be attached to a window when this runs.
		myIntegralWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	/**
	 * 我的简历弹出框
	 * 
	 * */
	private void myResumePopupWindow() {
		// Same build-once pattern as the points popup; only the layout, the title and the five
		// resume rows differ.
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_my_resume, null);
		if (myResumeWindow == null) {
			
			setPopTitle(contentView, "个人简历");
			tvBaseInfo = (TextView) contentView.findViewById(R.id.tvBaseInfo);
			tvEducation = (TextView) contentView.findViewById(R.id.tvEducation);
			tvFamily = (TextView) contentView.findViewById(R.id.tvFamily);
			tvWorkExperience = (TextView) contentView
					.findViewById(R.id.tvWorkExperience);
			tvPersonalHonor = (TextView) contentView
					.findViewById(R.id.tvPersonalHonor);

			tvBaseInfo.setOnClickListener(this);
			tvEducation.setOnClickListener(this);
			tvFamily.setOnClickListener(this);
			tvWorkExperience.setOnClickListener(this);
			tvPersonalHonor.setOnClickListener(this);

			myResumeWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			myResumeWindow.setContentView(contentView);
			myResumeWindow.setBackgroundDrawable(new BitmapDrawable());
			myResumeWindow.setFocusable(true);
			myResumeWindow.setOutsideTouchable(true);
		}

		myResumeWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	/**
	 * 我的工资弹出框
	 * 
	 * */
	private void mySalaryPopupWindow() {
		// Same build-once pattern, with three salary rows.
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_my_salary, null);
		
		if (mySalaryWindow == null) {
			setPopTitle(contentView, "个人工资");
			
			tvSalaryStandard = (TextView) contentView
					.findViewById(R.id.tvSalaryStandard);
			tvPersonalSalary = (TextView) contentView
					.findViewById(R.id.tvPersonalSalary);
			tvAdjustRecord = (TextView) contentView
					.findViewById(R.id.tvAdjustRecord);

			tvSalaryStandard.setOnClickListener(this);
			tvPersonalSalary.setOnClickListener(this);
			tvAdjustRecord.setOnClickListener(this);

			mySalaryWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			mySalaryWindow.setContentView(contentView);
			mySalaryWindow.setBackgroundDrawable(new BitmapDrawable());
			mySalaryWindow.setFocusable(true);
			mySalaryWindow.setOutsideTouchable(true);
		}
		mySalaryWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The checks run in order: login first, then network, and only then the grid branch, so a
		// logged-out user sees only the login toast even when offline.
		if (TextUtils.isEmpty(CommonData.staffId)) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.need2Login),
					Toast.LENGTH_SHORT).show();
		}else if(!NetUtils.isNetworkConnected(getActivity())){
			Toast.makeText(getActivity(),
					getResources().getString(R.string.needNet),
					Toast.LENGTH_SHORT).show();
		} else if (parent == gridView) {

			// Positions follow the list order set in loadWorkView; any other position shows a
			// dismissible under-construction dialog.
			switch (position) {
			case 0: // 我的工资
				mySalaryPopupWindow();
				break;
			case 1: // 我的简历
				myResumePopupWindow();
				break;
			case 2: // 我的积分
				myIntegralPopupWindow();
				break;
			default:
				final CustomDialog dialog = new CustomDialog(getActivity(),
						R.style.MyDialog);
				dialog.setMessage("正在建设中...");
				dialog.setButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			}
		} 
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// One Intent serves every branch; only the branches that launch an activity set its class,
		// and the toast branches leave it unused.
		Intent inte = new Intent();
		// The cases cover the fragment's three rows and the rows of all three popups, because
		// every one of them registers this fragment as its listener.
		switch (v.getId()) {
		
		case R.id.rlHelp:
			Toast.makeText(getActivity(),"正在建设中。。。",Toast.LENGTH_SHORT).show();
			break;
		case R.id.rlSetting:
			inte.setClass(getActivity(), ActivitySystemSetting.class);
			getActivity().startActivity(inte);
			break;
		case R.id.rlCardRecord:
			inte.setClass(getActivity(), NewCarRecordBeginActivity.class);
			getActivity().startActivity(inte);
			break;
		case R.id.tvIntegralSystem:
			Toast.makeText(getActivity(),"正在建设中。。。",Toast.LENGTH_SHORT).show();
			break;
		case R.id.tvIntegralDetail:
			Toast.makeText(getActivity(),"正在建设中。。。",Toast.LENGTH_SHORT).show();
			break;
		case R.id.tvIntegralAnalyze:
			Toast.makeText(getActivity(),"正在建设中。。。",Toast.LENGTH_SHORT).show();
			break;
		case R.id.tvBaseInfo:
			// The web-backed rows differ only in the FLAG_WEB string they hand to WebActivity, for
			// example "MyResume_BaseInfo" here.
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB","MyResume_BaseInfo");
			startActivity(inte);
			break;
		case R.id.tvEducation:
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MyResume_Educate");
			startActivity(inte);
			break;
		case R.id.tvFamily:
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MyResume_Family");
			startActivity(inte);
			break;
		case R.id.tvWorkExperience:
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MyResume_Experience");
			startActivity(inte);
			break;
		case R.id.tvPersonalHonor:
			Toast.makeText(getActivity(),"正在建设中。。。",Toast.LENGTH_SHORT).show();
			break;
		case R.id.tvSalaryStandard:
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MySalary_Standard");
			startActivity(inte);
			break;
		case R.id.tvPersonalSalary:
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MySalary_Salary");
			startActivity(inte);
			break;
		case R.id.tvAdjustRecord:
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MySalary_Adjust");
			startActivity(inte);
			break;
		}
	
	}

	@Override
	public void atferChange() {
		ImageLoader.getInstance().displayImage(
				"assets://"+ChangeSkinUtils.getAssetBitName(getActivity(),
				"set_icon.png"),right);
		ImageLoader.getInstance().displayImage(
				"assets://"+ChangeSkinUtils.getAssetBitName(getActivity(),
				"setting_bz.png"),imgHelp);
		ImageLoader.getInstance().displayImage(
				"assets://"+ChangeSkinUtils.getAssetBitName(getActivity(),
				"setting_bz_sz.png"),imgSetting);
		gridView.setBackground(ChangeSkinUtils.getAssetBit(getActivity(),
				"list_bg.png"));
		rlSetting.setBackground(ChangeSkinUtils.getAssetBit(getActivity(),
				"list_bg.png"));
		rlHelp.setBackground(ChangeSkinUtils.getAssetBit(getActivity(),
				"list_bg.png"));
	}


	@Override
	public void onDestroyView() {
		// Clearing the backgrounds before the superclass call makes the views drop their skin
		// bitmaps when the view hierarchy is torn down.
		gridView.setBackground(null);
		rlSetting.setBackground(null);
		rlHelp.setBackground(null);
		super.onDestroyView();
	}
}
