/*
 * Two separate flows share this screen. Tapping a scanned network adds an open configuration for
 * it through MyWifi. The send, get and card buttons push one command line to the lock over a
 * ConnectThread, which lives in the LockConnect singleton; the first command creates it and later
 * commands reuse it. Each ConnectThread gets its own LockHandler, whose owner check drops messages
 * from a connection that has since been closed or replaced. Any failure or disconnect calls
 * closeLock, which clears the shared threads so the next command reconnects.
 */
package com.dorredor.moa.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.adapter.WifiListAdapter;
import com.dorredor.moa.beans.LockConnect;
import com.dorredor.moa.thread.ConnectThread;
import com.dorredor.moa.thread.ListenerThread;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.MyWifi;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁入网：列出WiFi，连上门锁的热点，经TCP把路由器的名称和密码、门禁卡命令发给门锁并显示门锁的回复。
 * 门锁地址默认是 CommonData.LOCK_NETWORK_IP:LOCK_NETWORK_PORT，可由 BOYU_MOA 中的
 * SAVE_LOCK_NETWORK_IP / SAVE_LOCK_NETWORK_PORT 改指别处。
 * 发给门锁的命令各占一行: "#wifi#名称#密码#门锁名称"、"#get#"、CommonData.SET_CARD。
 */
@ContentView(R.layout.activity_lock)
public class LockNetWorkActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String SAVE_LOCK_IP = "SAVE_LOCK_NETWORK_IP";
	public static final String SAVE_LOCK_PORT = "SAVE_LOCK_NETWORK_PORT";

	@ViewInject(R.id.et_router_name)
	EditText etName;
	@ViewInject(R.id.et_router_passwd)
	EditText etPasswd;
	@ViewInject(R.id.et_router_boxname)
	EditText etBoxName;
	/** 连接状态 */
	@ViewInject(R.id.text_state)
	TextView tvState;
	/** 收发记录 */
	@ViewInject(R.id.textview)
	TextView tvMsg;
	@ViewInject(R.id.listView)
	ListView wifiListView;

	MyWifi myWifi;
	WifiListAdapter wifiListAdapter;
	/**
	 * This list is handed to WifiListAdapter, and searchWifi refills the same list instead of
	 * replacing it, so the adapter keeps seeing its contents.
	 */
	List<ScanResult> wifiList = new ArrayList<ScanResult>();
	LockConnect lockConnect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		init();
		setFragTitle(getResources().getString(R.string.lock_network), "返回", "");
		lockConnect = LockConnect.getInstance(getApplicationContext());
		myWifi = new MyWifi(this);
		wifiListAdapter = new WifiListAdapter(this, wifiList);
		wifiListView.setAdapter(wifiListAdapter);
		wifiListView.setOnItemClickListener(this);
		searchWifi();
	}

	@OnClick({ R.id.btn_search })
	public void onSearch(View v) {
		searchWifi();
	}

	private void searchWifi() {
		// The list is cleared first, so a null scan result leaves it empty instead of showing the
		// previous results.
		wifiList.clear();
		List<ScanResult> list = myWifi.getWifiList();
		if (list != null) {
			wifiList.addAll(list);
		}
		wifiListAdapter.notifyDataSetChanged();
	}

	/**
	 * 连接所点的WiFi(门锁的热点, 不加密)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScanResult result = wifiList.get(position);
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects a plain-text name wrapped in double quotes, so a network named
		// Lock is stored as "Lock" with the quote characters included.
		config.SSID = "\"" + result.SSID + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		myWifi.addNetwork(config);
		tvState.setText("正在连接 " + result.SSID);
	}

	@OnClick({ R.id.btn_send })
	public void onSend(View v) {
		String name = etName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			AndroidUtils.getIns().showToast("请输入路由器名称", this);
			return;
		}
		// Only the router name is required. Name and lock name are trimmed, the password is taken
		// as typed. With name home, password 1234 and an empty lock name, the line is
		// "#wifi#home#1234#".
		sendToLock("#wifi#" + name + "#" + etPasswd.getText().toString() + "#" + etBoxName.getText().toString().trim());
	}

	@OnClick({ R.id.btn_get })
	public void onGet(View v) {
		sendToLock("#get#");
	}

	@OnClick({ R.id.btn_insertLock })
	public void onInsertLock(View v) {
		sendToLock(CommonData.SET_CARD);
	}

	@OnClick({ R.id.btn_help })
	public void onHelp(View v) {
		startActivity(new Intent(this, WifiHelpActivity.class));
	}

	/**
	 * 发一行命令给门锁, 还没有连接时先连接(命令排队, 连上后发出)
	 */
	private void sendToLock(String cmd) {
		if (lockConnect.connectThread == null) {
			String ip = AndroidUtils.getIns().getSP(getApplicationContext(), SAVE_LOCK_IP);
			if (TextUtils.isEmpty(ip)) {
				ip = CommonData.LOCK_NETWORK_IP;
			}
			int port = AndroidUtils.getIns().getIP(getApplicationContext(), SAVE_LOCK_PORT);
			if (port == 0) {
				port = CommonData.LOCK_NETWORK_PORT;
			}
			LockHandler handler = new LockHandler();
			// The owner is set before the thread is stored and connect is called, so even the
			// first message from this connection passes the owner check.
			handler.owner = new ConnectThread(handler);
			lockConnect.connectThread = handler.owner;
			lockConnect.connectThread.connect(ip, port);
			tvState.setText("正在连接门锁 " + ip + ":" + port);
		}
		// The appended newline ends the command line. This runs right after connect, without
		// waiting for MSG_CONNECTED.
		lockConnect.connectThread.send(cmd + "\n");
		tvMsg.append("发送: " + cmd + "\n");
	}

	private void closeLock() {
		if (lockConnect.connectThread != null) {
			lockConnect.connectThread.close();
			// Both shared references are cleared, so the next sendToLock finds null and opens a
			// new connection with a new handler.
			lockConnect.connectThread = null;
			lockConnect.listenerThread = null;
		}
	}

	/**
	 * 一个连接的消息; 已关闭的连接的消息不再处理
	 */
	private class LockHandler extends Handler {
		ConnectThread owner;

		@Override
		public void handleMessage(Message msg) {
			// After closeLock or a reconnect, lockConnect.connectThread no longer equals owner, so
			// late messages from the old thread stop here.
			if (owner != lockConnect.connectThread) {
				return;
			}
			switch (msg.what) {
			case ConnectThread.MSG_CONNECTED:
				// The listener thread is published to LockConnect only once the connection
				// succeeds.
				lockConnect.listenerThread = owner.getListenerThread();
				tvState.setText("已连接门锁");
				break;
			case ConnectThread.MSG_CONNECT_FAILED:
				tvState.setText(getResources().getString(R.string.connect_server_fail) + ": " + msg.obj);
				closeLock();
				break;
			case ConnectThread.MSG_SEND_FAILED:
				tvState.setText("发送失败: " + msg.obj);
				closeLock();
				break;
			case ListenerThread.MSG_RECEIVED:
				tvMsg.append("门锁: " + msg.obj + "\n");
				break;
			case ListenerThread.MSG_DISCONNECTED:
				tvState.setText("门锁已断开");
				closeLock();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The connection is closed before the activity goes away, so a reopened screen starts with
		// a fresh connection and handler.
		closeLock();
		super.onDestroy();
	}
}
