// Stand-in for the Baidu location SDK (com.baidu.location), written for this project.
package com.baidu.location;

import java.util.Locale;

/**
 * One fix as the location client hands it on. There is no geocoder offline: the address text is the
 * coordinates themselves ("lat,lng") when the client's option asks for an address, else null; the
 * city name is always null and the city code is the number of the 1-degree cell that holds the fix
 * (the same code the offline map stand-in uses for its packages).
 */
public class BDLocation {
	/** locType of a GPS fix. */
	private static final int TYPE_GPS_FIX = 61;

	private final double latitude;
	private final double longitude;
	private final float speed;
	private final float direction;
	private final float radius;
	private final String addrStr;
	private final String cityCode;

	BDLocation(android.location.Location fix, boolean needAddress) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		// The SDK gives km/h; Android gives m/s.
		speed = fix.getSpeed() * 3.6f;
		direction = fix.getBearing();
		radius = fix.getAccuracy();
		addrStr = needAddress ? String.format(Locale.US, "%.6f,%.6f", latitude, longitude) : null;
		cityCode = needAddress ? String.valueOf(cellCode(latitude, longitude)) : null;
	}

	/** Number (1..64800) of the 1-degree cell that holds a point. */
	private static int cellCode(double lat, double lng) {
		int row = (int) Math.floor(Math.max(-90, Math.min(89.999999, lat)) + 90);
		int col = (int) Math.floor(Math.max(-180, Math.min(179.999999, lng)) + 180);
		return row * 360 + col + 1;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Speed in km/h. */
	public float getSpeed() {
		return speed;
	}

	/** Bearing in degrees, clockwise from north. */
	public float getDirection() {
		return direction;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public int getLocType() {
		return TYPE_GPS_FIX;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public Address getAddress() {
		return new Address(addrStr);
	}

	public String getCity() {
		return null;
	}

	public String getCityCode() {
		return cityCode;
	}
}
