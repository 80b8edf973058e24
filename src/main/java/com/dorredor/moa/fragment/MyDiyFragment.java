/*
 * Shows the user's chosen menu entries as a grid and sends a tap on an entry to the screen that
 * matches its title. Two lists hold the selected and the non-selected entries for
 * CommonData.companyId, and both are read from DBManager cursors. On every resume the grid is
 * rebuilt from the selected list, and a prompt panel appears when that list is empty. Tapping the
 * right image hands both lists to ChannelActivity2, and a RESULT_OK reply re-reads them from the
 * database. Item clicks find the tapped SecondMenuItem by position and switch on its title, mostly
 * opening WebActivity with a FLAG_WEB key.
 */
package com.dorredor.moa.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.moa.BaseFragment;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.activity.ActivityInspirationCollect;
import com.dorredor.moa.adapter.SecondMenuAdapter;
import com.dorredor.moa.beans.SecondMenuItem;
import com.dorredor.moa.company.WebActivity;
import com.dorredor.moa.db.DBManager;
import com.dorredor.moa.mywork.CarRecordBeginActivity;
import com.dorredor.moa.mywork.PunchCardActivity;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.ChannelSetting;
import com.example.slidingmenuwangyi.addmenu.ChannelActivity2;
import com.example.slidingmenuwangyi.bean.ChannelItem;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyDiyFragment extends BaseFragment {
	/**
	 * Request code used when starting ChannelActivity2. onActivityResult matches it to tell its own
	 * result apart from others.
	 */
	private static int request_diyicon = 2000;
	/**
	 * Selected entries, kept in the order the MenuSelected query returns them. That order becomes
	 * the grid order, so grid position i shows diylist element i.
	 */
	ArrayList<ChannelItem> diylist=new ArrayList<ChannelItem>();
	/**
	 * Non-selected entries from the MenuNonSelected query. They are only handed to
	 * ChannelActivity2 and are not shown in this grid.
	 */
	ArrayList<ChannelItem> nlist=new ArrayList<ChannelItem>();
	ImageView right;
	SecondMenuAdapter adapter;
	/**
	 * Rebuilt by every loadWorkView call. onItemClick indexes it with the grid position, so it
	 * must stay the list the current adapter was built from.
	 */
	ArrayList<SecondMenuItem> lstImageItem;
	/**
	 * Application context, set in onCreateView before any onResume runs. loadWorkView uses it for
	 * the adapter, and several onItemClick cases use it to start activities.
	 */
	private Context mAppContext;
	/**
	 * An instance field, so checkUpdate runs once per fragment object. A view recreated on the
	 * same instance skips it.
	 */
	boolean isCheck=true;	
	@ViewInject(R.id.fragPanel)
	@ChangeSkin(name = "bg_new.png")
	public LinearLayout  fragPanel;
	ImageView ivPrompt;
	RelativeLayout rlPrompt;
	ChannelSetting setting;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_my_diy, container, false);
		init(view);
		mAppContext=inflater.getContext().getApplicationContext();
		
		right=(ImageView) view.findViewById(R.id.rightImage);
		right.setOnClickListener(this);

		// This listener replaces the one set on the line above, so tapping the right image always
		// opens ChannelActivity2 instead of calling this fragment's own onClick.
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ChannelActivity2.class);
				Bundle bundle = new Bundle();
				// Both lists go to ChannelActivity2 as serializable extras. The result is not read
				// back from the returned intent; on RESULT_OK the lists are reloaded from the
				// database instead.
				bundle.putSerializable("userlist", diylist);
				bundle.putSerializable("nlist", nlist);
				intent.putExtras(bundle);
				startActivityForResult(intent, request_diyicon);
			}
		});
		// Looked up here so that initData, which onResume calls after this method, can load the
		// prompt image and toggle the panel.
		ivPrompt=(ImageView) view.findViewById(R.id.ivPrompt);
		rlPrompt=(RelativeLayout) view.findViewById(R.id.rlPrompt);
		setFragTitle("个性化");
		setLeftBtn("");

		if (isCheck) {
			checkUpdate();
			isCheck = false;
		}
		setSkin();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();		
		// Runs on every resume, including the return from ChannelActivity2, so the grid shows
		// diylist as it stands at that moment.
		initData();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();		
	}
	/**
	 * Only the ChannelActivity2 request with RESULT_OK is handled; any other request code or
	 * result leaves both lists untouched. The grid is not redrawn here. onResume, which follows
	 * when the fragment comes back to the foreground, rebuilds it from diylist.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == request_diyicon) {
			if (resultCode == Activity.RESULT_OK) {
                
				DBManager db = new DBManager(getActivity());
				Cursor cursor = db.queryTheCursor(CommonData.MenuSelected, CommonData.companyId);
				Cursor nCursor=db.queryTheCursor(CommonData.MenuNonSelected,CommonData.companyId);
				// Cleared before reading so the rows are not appended after the entries already
				// held.
				diylist.clear();
				nlist.clear();
				// Each row's id, name, orderId and selected columns are copied into a new
				// ChannelItem. Any exception while reading is printed and swallowed, leaving the
				// lists filled only up to the failing row.
				try {
					while (cursor.moveToNext()) {
						int id = cursor.getInt(cursor.getColumnIndex("id"));
						String name = cursor.getString(cursor.getColumnIndex("name"));
						int orderId = cursor.getInt(cursor.getColumnIndex("orderId"));
						int selected = cursor.getInt(cursor.getColumnIndex("selected"));
						ChannelItem item = new ChannelItem();
						item.setId(id);
						item.setName(name);
						item.setOrderId(orderId);
						item.setSelected(selected);
						diylist.add(item);
					}
					while(nCursor.moveToNext()){
						int id = nCursor.getInt(nCursor.getColumnIndex("id"));
						String name = nCursor.getString(nCursor.getColumnIndex("name"));
						int orderId = nCursor.getInt(nCursor.getColumnIndex("orderId"));
						int selected = nCursor.getInt(nCursor.getColumnIndex("selected"));
						ChannelItem item = new ChannelItem();
						item.setId(id);
						item.setName(name);
						item.setOrderId(orderId);
						item.setSelected(selected);
						nlist.add(item);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Both cursors are closed whether or not the reading succeeded.
					cursor.close();
					nCursor.close();
				}

				

			}
		}
	}
	/**
	 * Builds one SecondMenuItem per ChannelItem, copying only the id and the name, which becomes
	 * the title. Every item gets count 0, icon 0 and text background 1. A fresh adapter replaces
	 * the old one, and this fragment is registered again as the item listener. Example: a diylist
	 * of three entries gives a three-cell grid with positions 0 to 2.
	 */
	private void loadWorkView(ArrayList<ChannelItem> list) {
		lstImageItem = new ArrayList<SecondMenuItem>();
		lstImageItem.clear();
		for (int i = 0; i < list.size(); i++) {
			SecondMenuItem item = new SecondMenuItem();
			item.setId(list.get(i).getId());
			item.setMenuNum(0);
			item.setMenuIcon(0);
			item.setMenuTitle(list.get(i).getName());
			item.setTxtBackground(1);
			lstImageItem.add(item);
		}
		adapter = new SecondMenuAdapter(mAppContext, lstImageItem);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}
	/**
	 * 跳转到webview展示的页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The position indexes lstImageItem, which is the adapter's data, so the title is the name
		// stored in the database for that entry.
		SecondMenuItem item = lstImageItem.get(position);
		String title = item.getMenuTitle();
		Intent inte = new Intent();
		// Routing uses the exact title text through String.equals, so an entry whose stored name
		// matches no case falls through to default and does nothing. A null title throws
		// NullPointerException at this switch. Most cases differ only in the FLAG_WEB value that
		// WebActivity receives.
		switch (title) {
		case "创建项目日志":
			inte.setClass(mAppContext, WebActivity.class);
			inte.putExtra("FLAG_WEB", "Production_CreateRizhi");
			startActivity(inte);
			break;
		case "我的项目日志":
			inte.setClass(mAppContext, WebActivity.class);
			inte.putExtra("FLAG_WEB", "Production_MyRizhi");
			startActivity(inte);
			break;
		case "会议系统":
			inte.setClass(mAppContext, WebActivity.class);
			inte.putExtra("FLAG_WEB", "MeetingSystem");
			startActivity(inte);
			break;
		case "入职登记":
			inte.setClass(mAppContext, WebActivity.class);
			inte.putExtra("FLAG_WEB", "RL_Entry");
			startActivity(inte);
			break;
		case "录用审批":
			inte.setClass(mAppContext, WebActivity.class);
			inte.putExtra("FLAG_WEB", "RL_Hire");
			startActivity(inte);
			break;
		case "工作交接":
			inte.setClass(mAppContext, WebActivity.class);
			inte.putExtra("FLAG_WEB", "RL_HandOver");
			startActivity(inte);
			break;
		case "转正申请":
			inte.setClass(mAppContext, WebActivity.class);
			inte.putExtra("FLAG_WEB", "RL_RegularWorkApply");
			startActivity(inte);
			break;
		case "调薪调岗":
			inte.setClass(mAppContext, WebActivity.class);
			inte.putExtra("FLAG_WEB", "RL_ChangeSalaryPost");
			startActivity(inte);
			break;
		case "创建日志":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "CreateLog");
			startActivity(inte);
			break;
		case "我的日志":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MyLog");
			startActivity(inte);
			break;
		case "灵感列表":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "InspirationList");
			startActivity(inte);
			break;
		case "灵感采集":
			// Opens a native screen and puts no FLAG_WEB extra.
			inte.setClass(getActivity(), ActivityInspirationCollect.class);
			startActivity(inte);
			break;
		case "好文分享":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "FLAG_ArticleShare");
			startActivity(inte);
			break;
		case "分享列表":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "FLAG_ArticleShareList");
			startActivity(inte);
			break;
			case "出勤记录":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "Attendance");
			startActivity(inte);
			break;
		case "我的出勤":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MyAttendance");
			startActivity(inte);
			break;
			case "标准规范":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "CompanyRegulations");
			startActivity(inte);
			break;
			case "每日新闻":
			// This entry has no screen; a short toast saying it is under construction is shown
			// instead.
			Toast.makeText(getActivity(),"正在建设中",Toast.LENGTH_SHORT).show();
			break;
			case "签到签退":
			// Opens the native punch-card screen without extras.
			inte.setClass(getActivity(), PunchCardActivity.class);
			startActivity(inte);
			break;
			case "公司通知":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "CompanyNotice");
			startActivity(inte);
			break;
			case "公司活动":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "CompanyActivity");
			startActivity(inte);
			break;
			case "党团活动":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "PartyActivity");
			startActivity(inte);
			break;
			case "员工名册":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "StaffList");
			startActivity(inte);
			break;
			case "企业简介":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "CompanyAbout");
			startActivity(inte);
			break;
			case "公司地址":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "CompanyAddress");
			startActivity(inte);
			break;
			case "企业文化":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "CompanyCulture");
			startActivity(inte);
			break;
			case "个人才艺":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "PersonalTalent");
			startActivity(inte);
			break;
			case "基本制度":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "CompanyRules");
			startActivity(inte);
			break;
			case "开票信息":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "InvoiceInfo");
			startActivity(inte);
			break;
			case "我的付款":
			// Same under-construction toast as the daily news entry.
			Toast.makeText(getActivity(),"正在建设中",Toast.LENGTH_SHORT).show();
			break;
			case "出差申请":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "FLAG_Apply_Chuchai");
			startActivity(inte);
			break;
			case "补卡申请":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "FLAG_Apply_Buka");
			startActivity(inte);
			break;
			case "调休申请":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "FLAG_Apply_Tiaoxiu");
			startActivity(inte);
			break;
			case "加班申请":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "FLAG_Apply_Jiaban");
			startActivity(inte);
			break;
			case "请假申请":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "FLAG_Apply_Qingjia");
			startActivity(inte);
			break;
			case "离职申请":
			inte.setClass(mAppContext, WebActivity.class);
			inte.putExtra("FLAG_WEB", "FLAG_RL_Dimission");
			startActivity(inte);
			break;
			case "行车记录":
			// Opens a native screen, started without extras.
			inte.setClass(mAppContext, CarRecordBeginActivity.class);
			startActivity(inte);
			break;
			case "我的申请":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MyApplyFor");
			startActivity(inte);
			break;
			case "待办任务":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MyGtasks");
			startActivity(inte);
			break;
			case "办结任务":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "HaveDoneTask");
			startActivity(inte);
			break;
			case "我的借款":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MyLoan");
			startActivity(inte);
			break;
			case "我的报销":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MyReimbursement");
			startActivity(inte);
			break;
			case "我的预算":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "MyBudget");
			startActivity(inte);
			break;
			case "日程安排":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "Schedule");
			startActivity(inte);
			break;
			case "预算审批":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "BudgetApproval");
			startActivity(inte);
			break;
			case "借款审批":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "LoanApproval");
			startActivity(inte);
			break;
			case "报销审批":
			inte.setClass(getActivity(), WebActivity.class);
			inte.putExtra("FLAG_WEB", "ReimbursementApproval");
			startActivity(inte);
			break;
			case "新建周报":
			inte.setClass(mAppContext, WebActivity.class);
			inte.putExtra("FLAG_WEB", "Week_CreatReports");
			startActivity(inte);
			break;
			case "我的周报":
			inte.setClass(mAppContext, WebActivity.class);
			inte.putExtra("FLAG_WEB", "Week_MyReports");
			startActivity(inte);
			break;
		// Titles with no matching case are ignored without any feedback to the user.
		default:
			break;
		}
	}
	/**
	 * Reloads both lists only when the stored boolean for "SAVE_firstIN_DB" is true. Otherwise the
	 * lists keep what they already held, for example the result of onActivityResult, and the grid
	 * is rebuilt from that.
	 */
	private void initData() {
        boolean firstInAPP=AndroidUtils.getIns().getBP(getActivity(), "SAVE_firstIN_DB");

		
		setting=new ChannelSetting(getActivity());
		if(firstInAPP){			
			 // diylist is cleared in place, while nlist is cleared and then replaced by a new
			 // empty list object just below.
			 diylist.clear();
			 nlist.clear();
			
		   DBManager db = new DBManager(getActivity());
		   Cursor cursor = db.queryTheCursor(CommonData.MenuSelected,CommonData.companyId);
		    nlist=new ArrayList<ChannelItem>();
			Cursor nCursor=db.queryTheCursor(CommonData.MenuNonSelected,CommonData.companyId);
			// Uses the same row-to-ChannelItem copy as onActivityResult. A failure is printed, and
			// the lists keep the rows read before it.
			try{
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				int orderId = cursor.getInt(cursor.getColumnIndex("orderId"));
				int selected = cursor.getInt(cursor.getColumnIndex("selected"));
				ChannelItem item = new ChannelItem();
				item.setId(id);
				item.setName(name);
				item.setOrderId(orderId);
				item.setSelected(selected);
				diylist.add(item);
				
			}
			while(nCursor.moveToNext()){
				int id = nCursor.getInt(nCursor.getColumnIndex("id"));
				String name = nCursor.getString(nCursor.getColumnIndex("name"));
				int orderId = nCursor.getInt(nCursor.getColumnIndex("orderId"));
				int selected = nCursor.getInt(nCursor.getColumnIndex("selected"));
				ChannelItem item = new ChannelItem();
				item.setId(id);
				item.setName(name);
				item.setOrderId(orderId);
				item.setSelected(selected);
				nlist.add(item);
				
			}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				cursor.close();
				nCursor.close();
			}
		}
			
		ImageLoader.getInstance().displayImage("assets://" + ChangeSkinUtils.getAssetBitName(getActivity(), "prompt.png"), ivPrompt);
		// An empty selection shows the prompt panel and a non-empty one hides it. The grid is
		// rebuilt in both cases, with zero cells when diylist is empty.
		if (diylist.size()==0) {
			rlPrompt.setVisibility(View.VISIBLE);
		}else {
			rlPrompt.setVisibility(View.GONE);
		}
		loadWorkView(diylist);


	}

	/**
	 * Reloads the two skin-dependent images, the add button on the right and the prompt, from the
	 * asset names ChangeSkinUtils gives for the current skin.
	 */
	@Override
	public void atferChange() {
		ImageLoader.getInstance().displayImage("assets://" + ChangeSkinUtils.getAssetBitName(getActivity(), "add.png"), right);
		ImageLoader.getInstance().displayImage("assets://" + ChangeSkinUtils.getAssetBitName(getActivity(), "prompt.png"), ivPrompt);
	}
}
