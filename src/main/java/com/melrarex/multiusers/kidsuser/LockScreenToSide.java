/*
 * Binds IDangerousService on creation and, once connected, calls SetLockScreenToSlide on it. For a
 * kids profile it then schedules the AlaramReceiver alarm for the profile's timeout and finishes.
 * The service connection drives the whole flow, so nothing happens until the bind succeeds, and
 * onDestroy undoes the bind.
 */
package com.melrarex.multiusers.kidsuser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.UserInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserManager;

import com.android.settings.IDangerousService;

public class LockScreenToSide extends Activity {

	private IDangerousService service = null;

	private ServiceConnection svcConn = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,

				IBinder binder) {

			service = IDangerousService.Stub.asInterface(binder);

			if (service != null) {

				handle_lock();
			}
		}

		public void onServiceDisconnected(ComponentName className) {

			service = null;
		}
	};

	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		bindService(new Intent(IDangerousService.class.getName()), svcConn,
				BIND_AUTO_CREATE);
	}
	private void handle_lock()
	{
		try {

			// A failed remote call is only logged; the alarm is still scheduled.
			service.SetLockScreenToSlide();

		} catch (RemoteException e) {

			e.printStackTrace();

		}

		AlaramReceiver alarm =  new AlaramReceiver();

		UserManager mUserManager;

		mUserManager = (UserManager) getSystemService(Context.USER_SERVICE);

		UserInfo user = mUserManager.getUserInfo(mUserManager.getUserHandle());

		// 0x40000000 marks a kids profile
		if((user.flags & 0x40000000) == 0x40000000)

			alarm.SetAlarm(LockScreenToSide.this,user.Kid_ProfileTimeout);



		finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		unbindService(svcConn);
	}

}
