/*
 * Lets the user set video recording options and stores them through AndroidUtils: a file size, a
 * bit rate chosen from the rates array, and a resolution chosen from the distinguishabilitys
 * array. onCreate calls initView, which injects views, applies the skin and fills each control
 * from its stored value or a CommonData default, and then initListener, which wires the buttons
 * and spinners. The two check boxes save on every toggle. The file size, rate and resolution are
 * written only when the save button is pressed, from the rate and distin fields that the spinner
 * listeners keep current.
 */
package com.dorredor.moa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.change.skin.annotation.IChangeSkinListener;
import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.AndroidUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频录制参数设置界面
 */
@ContentView(R.layout.activity_record_setting)
public class RecordSettingActivity extends BaseActivity implements IChangeSkinListener {
	/**
	 * Both buttons are bound by ViewUtils.inject in initView and take the btn_bg.png skin image.
	 */
	@ChangeSkin(name="btn_bg.png")
	@ViewInject(R.id.save_button)
	public Button save_button;
	@ChangeSkin(name="btn_bg.png")
	@ViewInject(R.id.player_button)
	public Button player_button;
	CheckBox cbEnableRecordVideo;
	CheckBox checkBox;
	Spinner rate_spinner;
	Spinner distin_spinner;
	EditText filesize_edittext;
	/**
	 * Hold the entry text last reported by each spinner. They stay null until a selection event
	 * arrives, and the save handler skips empty values.
	 */
	String rate;
	String distin;
	String filesize;

	boolean enableVideo;

	private ArrayAdapter<String> ratesAdapter;
	private ArrayAdapter<String> distinAdapter;
	String[] rateStrs;
	String[] distinStrs;
	Context context = this;
	/**
	 * Gates the spinner listeners' copy into rate and distin; each listener sets its flag back to
	 * true after every event.
	 */
	boolean flag_rate = true;
	boolean flag_distin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content view is set, so this runs ahead
		// of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 修改内容需要继承IChangeSkinListener，并在onCreate方法中添加监听;
		initView();// 初始化组件
		// Must follow initView, because the listeners dereference the spinners and buttons that
		// initView assigns; reversed, these calls would throw a NullPointerException.
		initListener();// 初始化监听
	}


	private void initListener() {
		
		player_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent =new Intent();
				 intent.setClass(context, VideoListActivity.class);
				 startActivity(intent);
				 
			}
		});
		save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//保存文件大小
				filesize =filesize_edittext.getText().toString();
				// An empty or non-numeric size only shows a toast and keeps the old stored value.
				// The rate and resolution are still saved, and the success toast and finish()
				// follow either way.
				if(TextUtils.isEmpty(filesize)){
					Toast.makeText(context, "文件大小不能为空", Toast.LENGTH_SHORT).show();
				}
				else{
					if(AndroidUtils.getIns().isNumeric(filesize)){
						AndroidUtils.getIns().saveSP(context, "SAVE_VIDEO_filesize", filesize);
					}
					else{
						Toast.makeText(context, "非数字不能保存", Toast.LENGTH_SHORT).show();
					}
					
				}
				//保存比特率
				if(!TextUtils.isEmpty(rate)){
					AndroidUtils.getIns().saveSP(context, "SAVE_VIDEO_rate", rate);
				}
					
				//保存分辨率
				if(!TextUtils.isEmpty(distin)){
					AndroidUtils.getIns().saveSP(context, "SAVE_VIDEO_distinguishability", distin);
				}
					
				
				Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		
		rate_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter lists hold the array entries in the same order, so position indexes
				// straight into rateStrs; picking position 2 stores rateStrs[2].
				if(flag_rate){
					rate = rateStrs[position];
				}
				flag_rate = true;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
		
		distin_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(flag_distin){
					distin = distinStrs[position];
				}
				flag_distin = true;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
	}

	private void initView() {
		// Views are injected here rather than by the base class, so the annotated buttons are
		// non-null only after this call.
		ViewUtils.inject(this);
		skinConf = new ChangeSkinConfig();
		skinConf.init(this);
		ChangeSkinUtils skinUtils = new ChangeSkinUtils();
		skinUtils.changSkin(getApplicationContext(), getApplicationContext());
		// This activity is registered as a skin-change listener, so atferChange is called back on
		// later skin changes.
		skinUtils.addChangeListener(this);

		init();
		setFragTitle("视频参数设置", "返回", "");
		
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		boolean checked = AndroidUtils.getIns().getBP(context,
				"SAVE_xc_UPLOAD_VIDEO_FILE");
		checkBox.setChecked(checked);
		// Writes the upload flag as soon as the box is toggled, independent of the save button.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AndroidUtils.getIns().saveBP(context,
						"SAVE_xc_UPLOAD_VIDEO_FILE", isChecked);
			}
		});

		//是否启用录像
		cbEnableRecordVideo = (CheckBox) findViewById(R.id.cbEnableRecordVideo);
		// The enable-recording flag is read through getBPDefaultTrue, so the box starts checked
		// when nothing has been stored yet.
		boolean enableRecordVideo = AndroidUtils.getIns()
				.getBPDefaultTrue(context, "SAVE_xc_ENABEL_RECORD_VODIO");
		cbEnableRecordVideo.setChecked(enableRecordVideo);
		cbEnableRecordVideo
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						AndroidUtils.getIns().saveBP(context,
								"SAVE_xc_ENABEL_RECORD_VODIO",
								isChecked);
					}
				});

		rate_spinner = (Spinner) findViewById(R.id.rate_spinner);
		distin_spinner = (Spinner) findViewById(R.id.distinguishability_spinner);
		filesize_edittext = (EditText) findViewById(R.id.filesize_edittext);
		// Falls back to CommonData.DEFAULT_VIDEO_filesize when no size is stored or the stored
		// string is empty.
		if(TextUtils.isEmpty(AndroidUtils.getIns().getSP(context, "SAVE_VIDEO_filesize"))){
			filesize_edittext.setText(CommonData.DEFAULT_VIDEO_filesize);
		}
		else{
			filesize_edittext.setText(AndroidUtils.getIns().getSP(context, "SAVE_VIDEO_filesize"));
		}
		
		//初始化视频比特率
		rateStrs = getResources().getStringArray(R.array.rates);
		List<String> rateList = new ArrayList<String>();
		for (int i = 0; i < rateStrs.length; i++)
			rateList.add(rateStrs[i]);
		ratesAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, rateList);
		rate_spinner.setAdapter(ratesAdapter);

		//初始化分辨率
		distinStrs = getResources().getStringArray(R.array.distinguishabilitys);
		List<String> distinList = new ArrayList<String>();
		for (int i = 0; i < distinStrs.length; i++)
			distinList.add(distinStrs[i]);
		distinAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, distinList);
		distin_spinner.setAdapter(distinAdapter);
		
		
		//设置视频比特率默认选项为SharedPreferences中存储
		if(!TextUtils.isEmpty(AndroidUtils.getIns().getSP(context, "SAVE_VIDEO_rate"))){
			// getPosition returns -1 when the stored string is not among the array entries.
			// Passing true animates the jump to the stored entry.
			rate_spinner.setSelection(ratesAdapter.getPosition(AndroidUtils.getIns().getSP(context, "SAVE_VIDEO_rate")), true);
		}
		else{
			rate_spinner.setSelection(ratesAdapter.getPosition(CommonData.DEFAULT_VIDEO_rate), true);
		}
		
		//设置分辨率默认选项为SharedPreferences中存储
        if(!TextUtils.isEmpty(AndroidUtils.getIns().getSP(context, "SAVE_VIDEO_distinguishability"))){
        	distin_spinner.setSelection(distinAdapter.getPosition(AndroidUtils.getIns().getSP(context, "SAVE_VIDEO_distinguishability")), true);
		}
		else{
			distin_spinner.setSelection(distinAdapter.getPosition(CommonData.DEFAULT_VIDEO_distin), true);
		}
		
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The skin-change callback has an empty body, so the skin applied in initView stays as it is.
	 */
	@Override
	public void atferChange() {
		
	}


}
