/*
 * Shows driving records stored through TravelDao for a chosen date range, company and upload
 * state, and uploads the records the user has checked. refreshList is the one path that queries
 * the DAO, restyles the two tabs, sets a fresh XCRecordAdapter and replaces the shared list field;
 * the tab, date, company, select-all and cancel handlers all go through it. Uploading hands each
 * checked record to XcCarUtils.upload together with MyHandler. The handler counts the replies down
 * in currentSelectUploadCount, and at zero it may start a video upload chain that works on the
 * head of videos one message at a time. onResume reloads the data and onPause clears every stored
 * check flag.
 */
package com.dorredor.moa.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.change.skin.annotation.IChangeSkinListener;
import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.adapter.XCRecordAdapter;
import com.dorredor.moa.beans.Company;
import com.dorredor.moa.beans.XcVideo;
import com.dorredor.moa.map.OfflineDemo;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.NetUtils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.utils.XcCarUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 行车记录管理
 *
 */

@ContentView(R.layout.activity_xc_setting)
public class ActivityXCSetting extends BaseActivity implements IChangeSkinListener {

	/**
	 * Number of rows in list when an upload starts, checked or not; it is used only in progress
	 * text. Being static, it is shared by every instance of this screen.
	 */
	static int uploadCount = 0;
	/**
	 * Checked records sent for upload whose reply has not yet arrived; uploadRecords sets it and
	 * each 2000 message in MyHandler decrements it, and zero ends the record phase.
	 */
	static int currentSelectUploadCount = 0;
	Context context = this;
	/**
	 * Rows currently shown; refreshList replaces it with its filtered result, and uploadRecords
	 * and MyHandler both read it, so any refresh changes what they see.
	 */
	List<TravelItem> list = new ArrayList<TravelItem>();
	XCRecordAdapter adapter;
	/**
	 * Assigned in initData on every resume; MyHandler's 2000 case returns early while it is still
	 * null, and the video lookup also queries through it.
	 */
	static TravelDao dao;
	
	@ViewInject(R.id.btnUpload)
    public Button btnUpload;
	
	@ViewInject(R.id.titlePanel)
	@ChangeSkin(name="title.png")
	public RelativeLayout titlePanel;
	
	TextView tvUnUpload;
	TextView tvIsUpload;
	
	ListView listView;
	
	/**
	 * Ids handed to showDialog from onClick and matched in onCreateDialog to pick the start or end
	 * listener.
	 */
	final int DATE_DIALOG = 1; 
	final int DATE_DIALOG_END = 2; 
	TextView tv_startdata,tv_enddata;   
	ImageView rightImage;
	/**
	 * Last picked date, with the month zero-based as Calendar gives it; both picker listeners
	 * write here before getCurrentDate formats it, and the same fields seed both dialogs.
	 */
	int mYear,mMonth,mDay;
	String dateDisplay;
	String start_date,end_date;  //开始结束日期
	
	TextView tv_company;//选择企业
	/**
	 * Set by a tap on a company row and read when MyHandler handles message 3000, which writes it
	 * into tv_company.
	 */
	static String companyName;//企业名称
	String companydesc;//企业描述
	PopupWindow companyPopup;
	/**
	 * Serves both the company popup, which posts 3000 to it, and XcCarUtils, which receives it
	 * with each record and video upload.
	 */
	final Handler myHandler = new MyHandler(this);
	/**
	 * Dispatches on msg.what and works directly on the activity's fields; the weak reference is
	 * only checked, so once it is cleared every message is dropped without work.
	 */
	class MyHandler extends Handler {
			private final WeakReference<ActivityXCSetting> mActivity;
			public MyHandler(ActivityXCSetting activity){
				mActivity = new WeakReference<ActivityXCSetting>(activity);
			}
            @Override
            public void handleMessage(Message msg) {
            	if (mActivity.get() == null) {
                    return;
                }
                Bundle bundle = msg.getData();
                switch(msg.what){
                	// Posted by a company row: closes the popup, shows the chosen name and reloads
                	// the not-uploaded rows filtered by the new companyId.
                	case 3000:
                		companyPopup.dismiss();
                		tv_company.setText(companyName);
                		refreshList(TravelItem.notUpload, null, false,companyId);
                		break;
                	// One reply per uploaded record, whose bundle carries its xc_id under
                	// "refreshAdapter".
                	case 2000://刷新
                		String xc_id = bundle.getString("refreshAdapter");
                		if(list == null || list.size() == 0 || dao == null){
                			return;
                		}
                		// Finds the replied record in the displayed list; if it now has a car_id
                		// the uploaded tab is reloaded, e.g. with rows A and B shown, a reply for
                		// B with a car_id set swaps list for the uploaded rows and the loop stops.
                		if(!TextUtils.isEmpty(xc_id)){
                			int len;
                			System.out.println("size  " + list.size());
                			len = list.size();
	        				TravelItem tempItem ;
	        				for(int i= 0;i<len;i++){
								 tempItem = list.get(i);
								 if(tempItem == null){
								 	return;
								 }
								if(tempItem.getXc_id().equals(xc_id)){
									if(!TextUtils.isEmpty(tempItem.getCar_id())){
		        						refreshList(TravelItem.IsUpload, null, false,companyId);
		        					}
									break; // refreshList has replaced list, shorter than len
								}
							}
	        				
        				}
                		// When this reaches zero, every checked record has answered and the
                		// progress dialog closes before videos are considered.
                		currentSelectUploadCount -- ;
                		if(currentSelectUploadCount == 0){
                			try {
                				dismissProgress();
							} catch (Exception e) {
								e.printStackTrace();
							}
                			//上传完了成
                			videos = XcCarUtils.getAllNeed2UpdateXCVideos(context,list);
                			videos_size = videos.size();
                			// as on the end screen, videos go up only with the video-upload setting on
                			if(videos.size() > 0 && AndroidUtils.getIns().getBP(context, "SAVE_xc_UPLOAD_VIDEO_FILE")){
                				// Only the head video is handed on; the rest follow one at a time
                				// as later messages remove the head.
                				XcCarUtils.checkNeed2Upload(this, videos.get(0));//检查视频
                				showProgressDialogMsg("共有"+videos_size+"个视频视频需要上传");
                			}
                		}else {
            				// Still waiting: e.g. three records checked, after the first reply
            				// this reports two still pending.
            				showProgressDialogMsg("共有"+uploadCount+"条记录没有上传,当前选择仍有"+currentSelectUploadCount+"条未上传");
            			}
                		break;
                	// The bundle names the part file, the video row and the record; uploadPart
                	// sends that part.
                	case CommonData.MSG_UPLOAD_FILE: //上传视频
                    	XJLogUtils.logE("MSG_UPLOAD_FILE");
                        showProgressDialogMsg("拆分完成,准备上传");
                    	XcCarUtils.uploadPart(this,context, bundle.getString("uploadPath"),bundle.getString("videoId"),bundle.getString("xcId"));
                		break;
                	// Same call for the next part; the count shown includes the video still in
                	// progress.
                	case CommonData.MSG_UPLOAD_PART: //上传视频
                    	XJLogUtils.logE("MSG_UPLOAD_PART");
                    	showProgressDialogMsg("还有"+videos.size()+"个视频视频需要上传");
                    	XcCarUtils.uploadPart(this,context, bundle.getString("uploadPath"),bundle.getString("videoId"),bundle.getString("xcId"));
                    	
                		break;
                	// The head video is finished: it is dropped and the next one is split from
                	// scratch, with null meaning no parts are recorded as sent, or the chain ends
                	// with a toast.
                	case CommonData.MSG_UPLOAD_TEMP_OVER: //上传视频完成
                    	XJLogUtils.logE("MSG_UPLOAD_TEMP_OVER");
                    	videos.remove(0);
                    	if(videos.size() > 0){
                    		XcCarUtils.start2SplitVideo(this, videos.get(0),null);
                    	}else{
                    		dismissProgress();
                    		Toast.makeText(context, "上传完成", Toast.LENGTH_LONG).show();
                    	}
                		break;
                	// The bundle holds the video row id and "updated", a semicolon-separated
                	// record of parts already sent; its entry count is compared with the number of
                	// parts the file splits into.
                	case CommonData.MSG_UPLOAD_READY2UPLOAD:
                		if(bundle != null){
                    		String updated = bundle.getString("updated");
                    		String videoId = bundle.getString("id");
                    		// The XcVideo row is read through the shared TravelDao by its id
                    		// column.
                    		XcVideo video =  dao.selectFirstWhere(XcVideo.class,"id", videoId);
                    		if(video != null){
                    			int count = XcCarUtils.getFilePartsCount(video.getPath());
                    			// E.g. a file of four parts with four entries counts as done and
                    			// the next video is checked; with two entries the file is split
                    			// again and updated is passed on so the upload can resume. A value
                    			// without a semicolon always goes to a new split.
                    			if(updated.contains(";")){
                    				String[] updates = updated.split(";");
                        			if(updates.length >= count){//上传完成
                        				videos.remove(0);
                                    	if(videos.size() > 0){
                                    		showProgressDialogMsg("还有"+videos.size()+"个视频,准备中...");
                                    		XcCarUtils.checkNeed2Upload(this, videos.get(0));
                                    	}else{
                                    		dismissProgress();
                                    	}
                        			}else{ //未上传完成  从上次的开始
                        				showProgressDialogMsg("拆分文件...");
                        				XcCarUtils.start2SplitVideo(this, video,updated);
                        			}
                    			}
                    			else{
                    				showProgressDialogMsg("拆分文件...");
                    				XcCarUtils.start2SplitVideo(this, video,updated);
                    			}
                    			
                    		}
                    	}
                		break;
                	// Only the dialog closes and a toast shows; videos keeps its entries until the
                	// next record upload rebuilds it at the zero count.
                	case CommonData.MSG_UPLOAD_Error: //上传视频的视频大于服务器限制，或查询、上传失败：上传到此为止
                		dismissProgress();
                		Toast.makeText(context,"超出服务器视频容量", Toast.LENGTH_LONG).show();
                		break;
            }
            
	  }
	}
	
	/**
	 * Null until a company row is tapped; it is passed unchanged to every findXCListByTime query.
	 */
	String companyId = null;
	/**
	 * Last isUpload passed to refreshList; the date listeners reload with it so a date change
	 * stays on the tab last loaded.
	 */
	String currentSelectIsUpload = TravelItem.notUpload;
	List<Company> companylist = new ArrayList<Company>();
	 /**
	  * Queue of videos still to upload; index 0 is the one in progress and the handler removes it
	  * when done.
	  */
	 List<XcVideo> videos = new ArrayList<XcVideo>();
	 int videos_size = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request must come before content is set, which happens in initView through
        // ViewUtils injection.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
        initView();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every return to the screen, so the range resets to the first of the picked month
        // and the listeners are reinstalled.
        initData();
        initlistViewListener();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
	        case DATE_DIALOG:
	            return new DatePickerDialog(this,mdateListener, mYear, mMonth, mDay);
	        case DATE_DIALOG_END:
	            return new DatePickerDialog(this,mdateEndListener, mYear, mMonth, mDay);
        }
        return null;
    }
    
    /* 时间选择 */
    
    private DatePickerDialog.OnDateSetListener mdateListener =new DatePickerDialog.OnDateSetListener() {
        // The picked date is written to the shared fields first; displayStart then formats and
        // validates it.
        public void onDateSet(DatePicker v, int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
            displayStart(currentSelectIsUpload);
        }
    };
    
    private DatePickerDialog.OnDateSetListener mdateEndListener =new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker v, int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
            displayEnd(currentSelectIsUpload);
        }
    };
    
    public void displayStart(String isUpload) {
    	String date = getCurrentDate();
    	// The dates are fixed-width yyyy-MM-dd strings, so comparing them as strings gives
    	// calendar order. A rejected date is not kept.
    	if(date.compareTo(end_date)>0){
    		Toast.makeText(getApplicationContext(), "所选日期不能超过结束日期", Toast.LENGTH_SHORT).show();
    	}else{
    		start_date = date;
    		tv_startdata.setText("开始日期:" + start_date);
        	changeAdapter(isUpload);
    	}
    }
    
    public void displayEnd(String isUpload) {
    	String date = getCurrentDate();
    	// The end date is rejected only when it is both earlier than today and earlier than the
    	// start date; a rejected date is not kept.
    	if(date.compareTo(getCurrentDay())<0 && date.compareTo(start_date)<0){
    		Toast.makeText(getApplicationContext(), "所选日期不能小于开始日期", Toast.LENGTH_SHORT).show();
    	}else{
    		end_date = date;
    		tv_enddata.setText("结束日期:" + end_date);
    		changeAdapter(isUpload);
    	}
    	
    }
    private void changeAdapter(String isUpload) {
		// refreshList sets a new adapter on the list view, which may have none yet (empty first range)
		refreshList(isUpload, null, false, companyId);
	}
    
    
    
    /**
     * Formats the picked fields as yyyy-MM-dd, padding to two digits; mMonth is zero-based, so
     * mMonth 8 with mDay 5 gives month "09" and day "05", while mMonth 9 gives "10". It also
     * stores the text in dateDisplay.
     */
    private String getCurrentDate(){
	    String dayDisplay = null;
	    String monthDisplay = null;
	    if (mDay <= 9) {
	        dayDisplay = "0" + mDay;
	    } else {
	        dayDisplay = "" + mDay;
	    }
	
	    if (mMonth < 9) {
	        monthDisplay = "0" + (mMonth + 1);
	    } else {
	        monthDisplay = "" + (mMonth + 1);
	    }
    	
    	dateDisplay = new StringBuffer().append(mYear).append("-")
	    	.append(monthDisplay).append("-").append(dayDisplay).toString();
	    	return dateDisplay;
    }
    
    
    private String getCurrentDay(){ 
        // Today from the device clock, in the same yyyy-MM-dd form, so string comparison with
        // picked dates is meaningful.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" ); 
        return sdf.format(new Date());
    }
    
    /**
     * Same formatting as getCurrentDate but with the day fixed at 01, giving the first day of the
     * picked month.
     */
    private String getCurrentMonthFirstDay(){
	    String dayDisplay = "01";
	    String monthDisplay = null;
	    if (mMonth < 9) {
	        monthDisplay = "0" + (mMonth + 1);
	    } else {
	        monthDisplay = "" + (mMonth + 1);
	    }
    	
    	dateDisplay = new StringBuffer().append(mYear).append("-")
	    	.append(monthDisplay).append("-").append(dayDisplay).toString();
	    	return dateDisplay;
    }
    
    /**
     * Both listeners do nothing; returning false leaves the long click unconsumed.
     */
    private void initlistViewListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            }
        });
        listView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

    }

    private void initView() {
    	// Binds btnUpload and titlePanel from their annotations; this must happen before btnUpload
    	// is used below.
    	ViewUtils.inject(this);
        // Registering this activity lets the skin utilities call atferChange once a skin is
        // applied.
        skinConf = new ChangeSkinConfig();
        skinConf.init(this);
        ChangeSkinUtils skinUtils = new ChangeSkinUtils();
        skinUtils.changSkin(getApplicationContext(), getApplicationContext());
        skinUtils.addChangeListener(this);
        init();
        setFragTitle("行车记录设置", "返回", "是");
        /* 获取日期 */
        Calendar ca = Calendar.getInstance(); 
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
        tv_startdata = (TextView) findViewById(R.id.tv_startdata);
        tv_enddata = (TextView) findViewById(R.id.tv_enddata);
        // Both ends start at today; initData later moves the start to the first of the month.
        start_date = getCurrentDate();
        end_date = getCurrentDate();
        tv_startdata.setText("开始日期:" + start_date);
        tv_enddata.setText("结束日期:"+ end_date);

        tv_company = (TextView)findViewById(R.id.tv_company);
        tv_company.setOnClickListener(this);
        rightImage = (ImageView) findViewById(R.id.rightImage);
        rightImage.setBackground(getResources().getDrawable(R.drawable.pause));
        listView = (ListView) findViewById(R.id.listView);

        // These click listeners all lead to this activity's onClick below, which switches on the
        // view id.
        btnUpload.setOnClickListener(this);
        
        tvUnUpload = (TextView)findViewById(R.id.tvUnUpload);
        tvIsUpload = (TextView)findViewById(R.id.tvIsUpload);
        tvUnUpload.setOnClickListener(this);
        tvIsUpload.setOnClickListener(this);
        TextView tv_allSelect = (TextView)findViewById(R.id.tv_allSelect);
        LinearLayout ll_dateSelect = (LinearLayout)findViewById(R.id.ll_dateSelect);
        LinearLayout ll_dateSelect_end = (LinearLayout)findViewById(R.id.ll_dateSelectEnd);
        TextView tv_allCancel = (TextView)findViewById(R.id.tv_allCancel);
        tv_allSelect.setOnClickListener(this);
        ll_dateSelect.setOnClickListener(this);
        ll_dateSelect_end.setOnClickListener(this);
        tv_allCancel.setOnClickListener(this);
        
    }
    private void initData() {
    	// Computed from the picked month, so a month chosen earlier in the end dialog survives a
    	// resume.
    	start_date = getCurrentMonthFirstDay();
    	tv_startdata.setText("开始日期:" + start_date);
    	end_date = getCurrentDate();
        dao = new TravelDao(getApplicationContext());
        // as a tap on the not-uploaded tab: its rows (refreshList queries them and sets the list's
        // adapter), its upload button, its select-all
        currentSelect = TravelItem.notUpload;
        btnUpload.setVisibility(View.VISIBLE);
        refreshList(TravelItem.notUpload,null,false,companyId);
        // A separate DBDao loads the companies; with fewer than two, the company selector is
        // hidden because there is nothing to choose between.
        DBDao dao = new DBDao(getApplicationContext());
        companylist = dao.select(Company.class);
        
        if(companylist == null || companylist.size() < 2){
            tv_company.setVisibility(View.GONE);
        }
    }

    String currentSelect = TravelItem.notUpload;
    @Override
    public void onClick(android.view.View v) {
        super.onClick(v);
        switch (v.getId()) {
        	// Unchecks and stores every row in the current range for currentSelect, then redraws.
        	case R.id.tv_allCancel://全部取消
        		refreshList(currentSelect, "check", false,companyId);
	            break;
	        case R.id.tv_company://选择企业
	        	showCompanyPopup(tv_company);
	        	break;
	        case R.id.tv_allSelect:
        		// Same path as cancel but with true, so every row returned by the query is checked
        		// and saved.
        		refreshList(currentSelect, "check", true,companyId);
	            break;
	        case R.id.ll_dateSelect:
	        	showDialog(DATE_DIALOG);
	        	break;
	        case R.id.ll_dateSelectEnd:
	        	showDialog(DATE_DIALOG_END);
	        	break;
        	
        	case R.id.tvUnUpload:
        		currentSelect = TravelItem.notUpload;
        		btnUpload.setVisibility(View.VISIBLE);
        		refreshList(TravelItem.notUpload, null, false,companyId);
	        	break;
        	case R.id.tvIsUpload:
        		currentSelect = TravelItem.IsUpload;
        		// With video upload enabled, the button stays and becomes a video upload action;
        		// otherwise it is hidden on this tab.
        		if(AndroidUtils.getIns().getBP(context, "SAVE_xc_UPLOAD_VIDEO_FILE")){
        			btnUpload.setText("上传视频");
        			
        		}else{
        			btnUpload.setVisibility(View.GONE);
        		}
        		refreshList(TravelItem.IsUpload, null, false,companyId);
	        	break;
            case R.id.btnUpload:
                // Passes the rows currently shown; only those with their check flag set are sent.
                UploadXCRecord(list);
                break;
        	case R.id.rightImage:
        		showSettingPopup(rightImage);
        		break;
        }
    }
    /*选择企业*/
    private void showCompanyPopup(View rightImage) {
        try {
            // 设置layout
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate( R.layout.common_popup_window, null);
            // 创建并显示popWindow
            if (companyPopup == null) {
            	
            	if(companylist == null || companylist.size() == 0){
            		return;
            	}
            	for (int i = 0; i < companylist.size(); i++) {
            		final Company company = companylist.get(i);
					TextView tv = new TextView(context);
					tv.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					tv.setText(company.getCompanyName());
					tv.setTextColor(Color.WHITE);
					tv.setPadding(50, 50, 50, 50);
					tv.setBackgroundColor(getResources().getColor(R.color.grey));
					contentView.addView(tv);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							companyId = company.getId();
							companydesc = company.getCompanyDesc();
							companyName = company.getCompanyName();
							Message message = Message.obtain();
							message.what=3000;
   	   				        myHandler.sendMessage(message);
						}
					});
				}
            	
            // A focusable popup that allows outside touches and has a background drawable closes
            // when the user taps outside it.
            companyPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            companyPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            companyPopup.setContentView(contentView);
            companyPopup.setBackgroundDrawable(new BitmapDrawable());
            companyPopup.setFocusable(true);
            companyPopup.setOutsideTouchable(true);
        	 if(contentView != null){
        		 companyPopup.showAsDropDown(rightImage, 0, 20,getViewHeight(rightImage)*2);
        	 }
        	 
            } else if (companyPopup != null) {
                if(contentView != null){
               	 companyPopup.showAsDropDown(rightImage, 0, 50, 100);
               }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Measures with UNSPECIFIED specs, so it returns the view's wanted height even before layout
     * has run.
     */
    private int getViewHeight(View v){
    	 int w = View.MeasureSpec.makeMeasureSpec(0,
                 View.MeasureSpec.UNSPECIFIED);
         int h = View.MeasureSpec.makeMeasureSpec(0,
                 View.MeasureSpec.UNSPECIFIED);
         v.measure(w, h);
         int height = v.getMeasuredHeight();
         v.getMeasuredWidth();
    	 return height;
    }

    private PopupWindow mCartoonBespearPopup;

    /**
     * Offers two rows, one opening the offline map screen and one opening the recording settings
     * screen. The field is cleared right after showing, so each call builds a new popup.
     */
    private void showSettingPopup(View rightImage) {
        try {
            // 设置layout
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate( R.layout.common_popup_window, null);
            // 创建并显示popWindow
            if (mCartoonBespearPopup == null) {
            	
            	TextView tvMapSetting = new TextView(context);
            	tvMapSetting.setLayoutParams(new ViewGroup.LayoutParams(
            			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            	tvMapSetting.setText("离线地图设置");
            	tvMapSetting.setTextColor(Color.WHITE);
            	tvMapSetting.setPadding(50, 50, 50, 50);
            	tvMapSetting.setBackgroundColor(getResources().getColor(R.color.grey));
            	contentView.addView(tvMapSetting);
            	
            	TextView tvXcSetting = new TextView(context);
            	tvXcSetting.setLayoutParams(new ViewGroup.LayoutParams(
            			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            	tvXcSetting.setText("行车视频设置");
            	tvXcSetting.setTextColor(Color.WHITE);
            	tvXcSetting.setPadding(50, 50, 50, 50);
            	tvXcSetting.setBackgroundColor(getResources().getColor(R.color.grey));
            	contentView.addView(tvXcSetting);
            	
            	
            	tvMapSetting.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			Intent intent = new Intent();
            			intent.setClass(context, OfflineDemo.class);
            			startActivity(intent);
            		}
            	});
            	tvXcSetting.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			Intent intent = new Intent();
            			intent.setClass(context, RecordSettingActivity.class);
            			startActivity(intent);
            		}
            	});
            	
        	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        	int height = wm.getDefaultDisplay().getHeight();
        	int centerY = height/2;
            mCartoonBespearPopup = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mCartoonBespearPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mCartoonBespearPopup.setContentView(contentView);
            mCartoonBespearPopup.setBackgroundDrawable(new BitmapDrawable());
            mCartoonBespearPopup.setFocusable(true);
            mCartoonBespearPopup.setOutsideTouchable(true);
        	 if(contentView != null){
        		 // Shows the menu at the window's top right, pushed down by twice the anchor's
        		 // measured height.
        		 mCartoonBespearPopup.showAtLocation(rightImage, Gravity.TOP |Gravity.RIGHT, 20,getViewHeight(rightImage)*2);
        	 }
        	 mCartoonBespearPopup = null;
            } else if (mCartoonBespearPopup != null) {
                if(contentView != null){
               	 mCartoonBespearPopup.showAtLocation(rightImage, Gravity.NO_GRAVITY,50, 100);
               	 mCartoonBespearPopup = null;
               }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * isUpload picks the tab and the DB filter. A non-null check sets every returned item's check
     * flag to flag and stores it, as a row's checkbox does; onPause clears the stored flags.
     */
    private void refreshList(String isUpload,String check,boolean flag,String companyId){
    	// The selected tab gets a green background with white text and the other tab the reverse;
    	// other isUpload values leave both unchanged.
    	if(isUpload.equals(TravelItem.IsUpload)){
    		tvUnUpload.setTextColor(getResources().getColor(R.color.green));
    		tvUnUpload.setBackgroundColor(getResources().getColor(R.color.white));
    		tvIsUpload.setTextColor(getResources().getColor(R.color.white));
    		tvIsUpload.setBackgroundColor(getResources().getColor(R.color.green));
    	}else if(isUpload.equals(TravelItem.notUpload)){
    		tvUnUpload.setTextColor(getResources().getColor(R.color.white));
    		tvUnUpload.setBackgroundColor(getResources().getColor(R.color.green));
    		tvIsUpload.setTextColor(getResources().getColor(R.color.green));
    		tvIsUpload.setBackgroundColor(getResources().getColor(R.color.white));
    	}
    	currentSelectIsUpload = isUpload;
		TravelItem item;
    	// Rows with a null item or an empty status are dropped; the literal status "null" is kept
    	// on either tab; any other status is kept only when it equals isUpload. E.g. statuses
    	// notUpload, "null" and "" give two rows on the not-uploaded tab.
    	list = dao.findXCListByTime(start_date,end_date,companyId,isUpload);
    	List<TravelItem> newList = new ArrayList<TravelItem>();
    	if(list != null && list.size() > 0){
    		for(int i=0 ; i < list.size(); i++){
    			item = list.get(i);
    			if(item == null || TextUtils.isEmpty(item.getIsUpload())){
				}else{
	    			
	    			// The flag is saved before the tab filter runs, so rows of the other status
	    			// that the query returned are updated too.
	    			if(check != null){
	    				item.setCheck(flag);
	    				dao.update(item);
	    			}
	    			if(item.getIsUpload().equals("null")){
	    				newList.add(item);
	    			}else{
	    				if(item.getIsUpload().equals(isUpload)){
	    					newList.add(item);
	    				}
	    			}
    			}
    		}
    	}
    	// A new adapter is built on every call, and list then holds exactly the rows it shows.
    	if(newList != null ){
    		adapter = new XCRecordAdapter(context, newList);
    		listView.setAdapter(adapter);
    		adapter.notifyDataSetChanged();
    	}
    	list = newList;
    }
    
    
    @Override
    protected void onPause() {
    	// Clears the flag on every stored record, not only the shown ones, and saves them in one
    	// updateList call.
    	TravelDao dao = new TravelDao(context);
    	List<TravelItem> list = dao.select(TravelItem.class);
		for(int i=0;i<list.size();i++){
			list.get(i).setCheck(false);
		}
		dao.updateList(list);
        super.onPause();
    }
    /** 上传行车记录 **/
    private void UploadXCRecord(List<TravelItem> list) {

        // Checked in order: network, then a non-empty list, then a logged-in user. An empty list
        // does nothing, and a missing userId sends the user to login tagged "XC_SETTING".
        boolean isNetWorkAvailable = NetUtils.isNetworkConnected(getApplicationContext());
        if (!isNetWorkAvailable) {
            Toast.makeText(getApplicationContext(), "不联网不能上传哦", Toast.LENGTH_SHORT).show();
        } else {
            if (list == null || list.size() == 0) {
            } else {
                if (TextUtils.isEmpty(CommonData.userId)) {
                    AndroidUtils.getIns().toLogin(context, "请登录后上传", "XC_SETTING", null);
                } else {
                	uploadRecords();
                }
            }
        }
    }
    
    public void uploadRecords(){
    	// E.g. five rows with two checked: two upload calls, the counter ends at 2 and the dialog
    	// reads five and two. Replies come through myHandler on the main thread, so none can
    	// decrement the counter while this loop runs.
    	uploadCount = list.size();
    	currentSelectUploadCount = 0;
		for(int i=0 ; i< list.size();i++){
			if(list.get(i).isCheck()){
				XcCarUtils.upload(myHandler,getApplicationContext(), list.get(i));
				currentSelectUploadCount ++;
			}
		}
		if(currentSelectUploadCount > 0){
			startProgressDialog("共有"+uploadCount+"条记录没有上传,当前选择"+currentSelectUploadCount+"条");
		}
    }
	
	@Override
	public void atferChange() {
		ImageLoader.getInstance().displayImage("assets://"+ChangeSkinUtils.getAssetBitName(context,"set_icon.png") , rightImage);
	}
}
