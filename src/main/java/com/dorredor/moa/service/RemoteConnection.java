package com.dorredor.moa.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder LocalService and RemoteService hand each other: it names the process behind it. Written
 * by hand in the shape an AIDL compiler gives (interface + Stub + Proxy), since none runs here.
 */
public interface RemoteConnection extends IInterface {

	String getProcessName() throws RemoteException;

	abstract class Stub extends Binder implements RemoteConnection {
		private static final String DESCRIPTOR = "com.dorredor.moa.service.RemoteConnection";
		static final int TRANSACTION_getProcessName = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object in the same process, else a proxy that calls across the binder. */
		public static RemoteConnection asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof RemoteConnection) {
				return (RemoteConnection) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_getProcessName) {
				data.enforceInterface(DESCRIPTOR);
				String result = getProcessName();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements RemoteConnection {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getProcessName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getProcessName, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
