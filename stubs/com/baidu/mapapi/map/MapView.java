// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Map view stand-in: no tiles are drawn; it shows the coordinates of the "my location" point of its
 * {@link BaiduMap} while that layer is on.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final TextView label;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE6E2D6);
		label = new TextView(context);
		label.setTextColor(0xFF1F3A93);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public BaiduMap getMap() {
		return map;
	}

	void showLocation() {
		MyLocationData d = map.getLocationData();
		if (map.myLocationEnabled && d != null) {
			label.setText(String.format(Locale.US, "%.6f,%.6f", d.latitude, d.longitude));
		} else {
			label.setText("");
		}
	}

	/** Lifecycle calls of the real view (its renderer); nothing to do here. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
