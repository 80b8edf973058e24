// Stand-in for the Baidu location SDK (com.baidu.location), written for this project.
package com.baidu.location;

/** Address of a fix. No geocoder works offline, so it holds only the text that BDLocation.getAddrStr gives. */
public class Address {
	public final String address;

	Address(String address) {
		this.address = address;
	}
}
