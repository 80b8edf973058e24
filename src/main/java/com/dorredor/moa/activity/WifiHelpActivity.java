/*
 * Shows a help screen for joining a door lock to the network, with the layout given by the
 * ContentView annotation and bound by ViewUtils.inject. On each resume it reloads the skin
 * settings and runs the skin change over this activity, whose llPanel names the image bg_new.png.
 */
package com.dorredor.moa.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_wifi_help)
public class WifiHelpActivity extends BaseActivity {
	@ChangeSkin(name = "bg_new.png")
	@ViewInject(R.id.llPanel)
	public LinearLayout llPanel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so this comes before
		// inject, which sets the annotated layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// 设置应用换肤配置
		ChangeSkinConfig skinConf = new ChangeSkinConfig();
		skinConf.init(this);

		// 实现换肤功能
		ChangeSkinUtils skinUtils = new ChangeSkinUtils();
		skinUtils.changSkin(this, this);
	}
	
	private void initView(){
		init();
		setFragTitle("门锁入网帮助", "返回", "");
	}
}
