package com.dorredor.moa.service;

import android.os.Binder;
import android.os.RemoteException;

/**
 * The binder LocalService and RemoteService hand each other (each returns its MyBinder from onBind):
 * it names the process behind it.
 */
public interface RemoteConnection {

	String getProcessName() throws RemoteException;

	abstract class Stub extends Binder implements RemoteConnection {
	}
}
