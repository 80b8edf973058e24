// Stand-in for the Baidu location SDK (com.baidu.location), written for this project.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Location client over Android's GPS provider: start() asks for updates every scan span (on the
 * main looper), every fix reaches each registered listener as a {@link BDLocation}, stop() ends them.
 */
public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	private final LocationListener gps = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			deliver(fix);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, gps,
					Looper.getMainLooper());
			started = true;
		} catch (RuntimeException e) {
			// No GPS provider or no location permission: no fixes.
			Log.e("LocationClient", "GPS updates refused", e);
		}
	}

	public void stop() {
		if (started) {
			manager.removeUpdates(gps);
			started = false;
		}
	}

	public boolean isStarted() {
		return started;
	}

	private void deliver(Location fix) {
		BDLocation location = new BDLocation(fix, option.needAddress);
		for (BDLocationListener l : listeners) {
			l.onReceiveLocation(location);
		}
	}
}
