/*
 * Wraps WifiManager to turn Wi-Fi on, list scan results, add networks and read the gateway, SSID,
 * IP and saved configuration. The constructor calls OpenWifi, which caches connection info only
 * when Wi-Fi was already on. If it had to switch Wi-Fi on, wifiInfo stays null, and getSSID,
 * getIpAddress and getWifiInfo return null until OpenWifi runs again with Wi-Fi enabled.
 */
package com.dorredor.moa.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class MyWifi {

    private WifiManager mwifi;
    private WifiInfo wifiInfo;
    private DhcpInfo dhcpInfo;
    private WifiConfiguration wificonfig;

    public MyWifi(Context con) {
        mwifi = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
        OpenWifi();
    }

    /**
     * 打开WIFI
     */
    public void OpenWifi() {
        if (!mwifi.isWifiEnabled()) {
            mwifi.setWifiEnabled(true);
        } else {
            // Connection info is a snapshot taken here; the getters read it without refreshing it.
            wifiInfo = mwifi.getConnectionInfo();
        }
    }

    /**
     * 获取WIFI列表
     */
    public List<ScanResult> getWifiList() {
        return mwifi.getScanResults();
    }

    /**
     * 获取网关
     */
    public String getGateWay() {
        dhcpInfo = mwifi.getDhcpInfo();
        // The gateway arrives as an int, and Formatter turns it into dotted form the same way
        // intToIp does.
        return FormatIP(dhcpInfo.gateway);

    }

    /**
     * 新增WIFI连接
     */
    public void addNetwork(WifiConfiguration w) {
        int wcgM = mwifi.addNetwork(w);
        // The true flag disables the other saved networks so the device tries the newly added one.
        mwifi.enableNetwork(wcgM, true);
    }

    /**
     * 是否有WIFI
     */
    public boolean isEnabled() {
        return mwifi.isWifiEnabled();
    }

    /**
     * 是否连接
     */
    public int isConnect() {
        // Returns a WifiManager state constant such as WIFI_STATE_ENABLED, not a connected yes or
        // no.
        return mwifi.getWifiState();
    }

    /**
     * 转换IP
     */
    public static String FormatIP(int i) {
        return Formatter.formatIpAddress(i);
    }


    /**
     * 获取SSID
     */
    public String getSSID() {
        return wifiInfo == null ? null : wifiInfo.getSSID();
    }

    /**
     * 遍历 config
     */
    public WifiConfiguration getWifiInfo() {
        if (wifiInfo != null) {
            List<WifiConfiguration> list = mwifi.getConfiguredNetworks();
            for (WifiConfiguration wc : list) {
                // Stops at the first saved network whose SSID equals the SSID in the cached
                // connection info.
                if (wc.SSID.equals(this.getSSID())) {
                    wificonfig = wc;
                    break;
                }
            }
            return wificonfig;
        } else {
            return null;
        }

    }

    /**
     * 获取IP
     */
    public String getIpAddress() {
        return wifiInfo == null ? null : intToIp(wifiInfo.getIpAddress());
    }

    private String intToIp(int ip) {

        // Takes the low byte first: 0x0101A8C0 gives C0=192, A8=168, 01=1, 01=1, so 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
                + "." + (ip >> 24 & 0xFF);
    }

    /**
     * 获取本机局域网IP
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback address in the order the interfaces are
                    // listed, which may be IPv6 or on a non-Wi-Fi interface. Returns null when
                    // none exists or the lookup throws.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            return null;
        }
        return null;
    }

}
