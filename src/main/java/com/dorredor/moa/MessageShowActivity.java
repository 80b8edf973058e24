/*
 * Activity for showing a message; apart from BaseActivity, it only drops the window title.
 */
package com.dorredor.moa;

import android.os.Bundle;
import android.view.Window;

/**
 * 
 *         消息显示界面，不带标题。
 * 
 */

public class MessageShowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除框内标题
	}

}
