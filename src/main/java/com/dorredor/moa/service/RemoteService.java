/*
 * Keeps LocalService alive by staying bound to it and bringing it back when the binding drops.
 * Each start command binds LocalService through the shared connection. When that connection is
 * lost, the service starts LocalService again and rebinds. Binders from onBind answer
 * getProcessName with this service's name.
 */
package com.dorredor.moa.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorredor.moa.utils.XJLogUtils;

/**
 * LocalService's keep-alive partner: each binds the other, and when LocalService goes away this
 * starts and binds it again (LocalService does the same for this one).
 */
public class RemoteService extends Service {

	private MyBinder binder;
	private MyServiceConnection conn;

	@Override
	public void onCreate() {
		super.onCreate();
		// The binder is made once and handed to every client that binds.
		if (binder == null) {
			binder = new MyBinder();
		}
		conn = new MyServiceConnection();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Binding runs on every start command, not in onCreate, so a restart after a kill binds
		// again.
		bindService(new Intent(this, LocalService.class), conn, Context.BIND_IMPORTANT);
		// START_STICKY asks the system to recreate the service after it kills the process.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	class MyBinder extends RemoteConnection.Stub {
		@Override
		public String getProcessName() throws RemoteException {
			return "RemoteService";
		}
	}

	class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			XJLogUtils.logE("RemoteService 与 LocalService 建立连接");
		}

		// LocalService 断开后重新启动并绑定
		@Override
		public void onServiceDisconnected(ComponentName name) {
			XJLogUtils.logE("LocalService服务被干掉了，重新启动");
			// Starting it first keeps LocalService running as a started service, not only while
			// this binding lasts.
			startService(new Intent(RemoteService.this, LocalService.class));
			bindService(new Intent(RemoteService.this, LocalService.class), conn, Context.BIND_IMPORTANT);
		}
	}
}
