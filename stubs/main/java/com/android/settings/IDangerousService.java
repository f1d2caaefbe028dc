/*
 * Stand-in for the interface of the phone's Settings service, which is bound by the action that
 * is its class name. A local binder is enough: asInterface answers the binder's own interface.
 */
package com.android.settings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDangerousService extends IInterface {

	/** Makes receiverClass of pkg an active device admin, or no longer one. */
	void setDeviceAdmin(String pkg, String receiverClass, boolean enable) throws RemoteException;

	/** Leaves the device with a slide lock, no secure lock. */
	void SetLockScreenToSlide() throws RemoteException;

	abstract class Stub extends Binder implements IDangerousService {

		private static final String DESCRIPTOR = "com.android.settings.IDangerousService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IDangerousService asInterface(IBinder binder) {
			// A binder from another process gives null here, whereas an AIDL-generated Stub would
			// wrap it in a Proxy.
			return binder == null ? null : (IDangerousService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
