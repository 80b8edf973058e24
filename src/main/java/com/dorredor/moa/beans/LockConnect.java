/*
 * Shares Wi-Fi connection state through one lazily created instance. The WifiManager, a network
 * id, a WifiConfiguration and a Wi-Fi list adapter are static and so shared by all callers, while
 * the listener and connect threads belong to the instance.
 */
package com.dorredor.moa.beans;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.dorredor.moa.adapter.WifiListAdapter;
import com.dorredor.moa.thread.ConnectThread;
import com.dorredor.moa.thread.ListenerThread;

public class LockConnect {

	static LockConnect _instance = null;
	Context context ; 
	public static WifiManager wifiManager;
	public static int wcgID;
	public static WifiConfiguration config;
	public ListenerThread listenerThread;
	public ConnectThread connectThread;
	public static WifiListAdapter wifiListAdapter;

	
	public LockConnect(Context context) {
		this.context = context ; 
	}
	
	/**
	 * The context from the first call is the one kept; contexts passed on later calls are ignored.
	 */
	public static LockConnect getInstance(Context context) {
		if (_instance == null) {
			_instance = new LockConnect(context);
		}
		return _instance;
	}
	 
	
}
