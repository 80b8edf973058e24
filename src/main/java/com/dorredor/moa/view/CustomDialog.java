/*
 * Wraps a dialog built from R.layout.dialog with a message view and two buttons; callers set the
 * message, labels and click listeners before show(), which hides the second button when its label
 * is empty.
 */
package com.dorredor.moa.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorredor.moa.R;

public class CustomDialog extends Dialog{

	
	
	Button btnOk;
	
	
	Button btnCancel;
	TextView tvMsg;
	
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog);
		
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
	}
	
	public void setMessage(String msg){
		tvMsg.setText(msg);
	}
	
	
	public void setButton(String msg, View.OnClickListener onclick){
		btnOk.setText(msg);
		btnOk.setOnClickListener(onclick);
	}
	
	/**
	 * Fills the second button; leaving its label unset or empty makes show() hide it, giving a
	 * one-button dialog.
	 */
	public void setButton2(String msg, View.OnClickListener onclick){
		btnCancel.setText(msg);
		btnCancel.setOnClickListener(onclick);
				
	}
	/**
	 * 如果取消按钮没有文字，就不显示取消按钮
	 */
	@Override
    public void show() {
    	try {
    		String strCan = btnCancel.getText().toString();
    		if(TextUtils.isEmpty(strCan)){
    			btnCancel.setVisibility(View.GONE);
    		}
    		
    		super.show();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	

	
}
