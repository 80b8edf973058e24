/*
 * Base screen that wires a shared title bar, a progress dialog and skinning. On each resume it
 * reloads skin settings and reskins its public ChangeSkin fields, including the title bar fields
 * declared here; on destroy it clears those backgrounds and drops its listener. Subclasses call
 * init after setting their layout, so the title bar views exist before setFragTitle and the button
 * helpers use them. Title bar clicks go to handlers set with setOnLeftClick and setOnRightClick.
 */
package com.dorredor.moa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.moa.inter.IOnLeftBtn;
import com.dorredor.moa.inter.IOnRightBtn;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

/***
 * Activity超类
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Receives the current skin's title.png as background; init also assigns it by findViewById.
	 */
	@ViewInject(R.id.titlePanel)
	@ChangeSkin(name = "title.png")
	public  RelativeLayout titlePanel;
	
	/**
	 * Tagged with name " ", so skinning clears these backgrounds; tvTitle also takes the skin text
	 * color.
	 */
	@ChangeSkin(name = " ")
	public TextView tvTitle;
	
	@ChangeSkin(name = " ")
	public ImageView btnRight;

	@ChangeSkin(name = " ")
	public ImageView btnLeft;
	public IOnLeftBtn onLeftClick;
	public IOnRightBtn onRightClick;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	ProgressDialog progressDialog;
	public ChangeSkinUtils skinUtils;
	public ChangeSkinConfig skinConf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with BoyuApplication, which onClick later uses through finishActivity.
		BoyuApplication.getInstance().addActivity(this);
	}

	
	@Override
    protected void onDestroy() {
		if(this != null && skinUtils != null){
			skinUtils.recycleSkin(this, this);
		}
		// 换肤监听中不再保留已关闭的界面
		new ChangeSkinUtils().removeChangeListener(this);
		System.gc();
		super.onDestroy();
	}



	public void init() {
		// Must run after setContentView; if the layout lacks these ids, the setOnClickListener
		// calls below throw NullPointerException.
		titlePanel = (RelativeLayout) findViewById(R.id.titlePanel);
		tvTitle = (TextView) findViewById(R.id.title);
		
		btnLeft = (ImageView) findViewById(R.id.leftImage);

		btnRight = (ImageView) findViewById(R.id.rightImage);
		
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// 判断是竖屏还是横屏
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Rebuilt on each resume so a skin saved while this screen was hidden applies when it
		// returns; init must precede changSkin, which reads the CommonData values it sets.
		skinConf = new ChangeSkinConfig();
		skinConf.init(this);
		skinUtils = new ChangeSkinUtils();
		skinUtils.changSkin(this, this);
	}
	
	/**
	 * 设置标题栏左键背景
	 */
	public void setLeftBtn(String msg) {
		setTitleBtn(btnLeft,msg,true,R.drawable.back);
	}

	
	/**
	 * 设置标题栏右键背景
	 */
	public void setRightBtn(String msg) {
		setTitleBtn(btnRight,msg,true,R.drawable.set_icon);
	}
	
	/**
	 * 设置标题栏右键背景
	 */
	public void setRightBtn(String msg,int draw) {
		setTitleBtn(btnRight,msg,true,draw);
	}
	

	
	/**
	 * 根据文字设置标题栏右键是否可见
	 */
	public void setBtnText(String msg,boolean isRight) {
		// A null or empty message hides btnRight and any text shows it; the text itself is not
		// displayed.
		if (TextUtils.isEmpty(msg)){
			btnRight.setVisibility(View.GONE);
		}
		else {
			btnRight.setVisibility(View.VISIBLE);
		}
	}
	

	private void setTitleBtn(ImageView btn,String msg,boolean isRight,int draw) {
		if (TextUtils.isEmpty(msg))
			btn.setVisibility(View.GONE);
		else {
			btn.setVisibility(View.VISIBLE);
			if(isRight){
				if(draw == 0){
					ImageLoader.getInstance().displayImage("drawable://" + R.drawable.back, btn);
				}else{
					ImageLoader.getInstance().displayImage("drawable://" + draw, btn);
				}
			}
		}
	}
	

	/**
	 * 设置Title
	 */
	public void setFragTitle(String msg) {
		tvTitle.setText(msg);
	}

	public void setFragTitle(String msg, String left, String right) {
		tvTitle.setText(msg);
		setLeftBtn(left);
		// Empty right text hides the right button; any other text shows it with
		// R.drawable.set_icon.
		if(TextUtils.isEmpty(right)){
			setRightBtn(right);
		}else{
			setRightBtn(right,R.drawable.set_icon);
		}
	}
	
	/**
	 * 设置Title
	 */
	public void setFragTitle(int msg, int left, int right) {
		tvTitle.setText(msg);
		// A left id of 0 leaves the left button as it was, while a right id of 0 hides the right
		// button.
		if (left != 0) {
			setLeftBtn(getString(left));
		}
		
		if (right != 0) {
			setRightBtn(getString(right));
		}else{
			setRightBtn("");
		}
	}
	
	


	/**
	 * 响应标题栏左键事件
	 */
	public void setOnLeftClick(IOnLeftBtn listener) {
		onLeftClick = listener;
	}

	/**
	 * 响应标题栏右键事件
	 */
	public void setOnRightClick(IOnRightBtn listener) {
		onRightClick = listener;
	}

	/**
	 * 显示进度对话框
	 */
	public void startProgressDialog(String msg) {
		// The dialog is created on first use and shared by all progress methods; dismissProgress
		// hides it without discarding it.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * 显示进度对话框
	 */
	public void startProgressDialog() {
		try {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(this);
			// The default message is set only when not already showing, so a message already on
			// screen is kept.
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage("正在加载，请稍后");
				progressDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示进度对话框 自定义提示文字
	 */
	public void showProgressDialogMsg(String msg) {
		try {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(this);
			if (progressDialog.isShowing()) {
				progressDialog.setMessage(msg);
			} else {
				progressDialog.setMessage(msg);
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImage:
			// Without a left handler the left button finishes this screen; without a right handler
			// the right button does nothing.
			if (onLeftClick == null)
				BoyuApplication.getInstance().finishActivity(this);
			else
				onLeftClick.OnLeftBtn();
			break;
		case R.id.rightImage:
			if (onRightClick != null)
				onRightClick.OnRightBtn();
			break;
		}
	}
	
}
