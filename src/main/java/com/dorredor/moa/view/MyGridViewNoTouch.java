package com.dorredor.moa.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid for the workstation popups: it measures to the full height of all its rows, so the popup
 * shows every item, and it does not scroll (move events are swallowed; taps still click).
 */
public class MyGridViewNoTouch extends GridView {

	public MyGridViewNoTouch(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
