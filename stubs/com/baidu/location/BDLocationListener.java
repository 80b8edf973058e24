// Stand-in for the Baidu location SDK (com.baidu.location), written for this project.
package com.baidu.location;

/** Receives the fixes of a {@link LocationClient}. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
