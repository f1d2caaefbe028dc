/*
 * Sets a numeric device password from the UnLockCode extra and locks the device at once for kids
 * profiles. onCreate pads the code to at least four digits and binds IDangerousService. Once
 * connected, the service is asked to enable MultiUserDeviceAdminReceiver as device admin. Only if
 * that admin is then active does LockScreen set the password policy, reset the password and lock
 * the screen. The activity sets no layout of its own and finishes after LockScreen.
 */
package com.melrarex.multiusers.kidsuser;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.UserInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.settings.IDangerousService;
import com.google.analytics.tracking.android.EasyTracker;

public class KidsLockScreenActivity extends Activity{

	/**
	 * Unlock code of at least four digits, filled in onCreate and used as the new device password
	 * in LockScreen.
	 */
	private String SetPassword;
	private DevicePolicyManager deviceManger;
	private ComponentName mDeviceAdminSample;
	private UserManager mUserManager;
	SharedPreferences prefs;

	private IDangerousService service = null;
	private ServiceConnection svcConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,IBinder binder) {

			service = IDangerousService.Stub.asInterface(binder);
			if (service != null) {
				try {
					service.setDeviceAdmin("com.melrarex.multiusers",
							"com.melrarex.multiusers.kidsuser.MultiUserDeviceAdminReceiver", true);
				}
				catch (RemoteException e) {
					e.printStackTrace();
				}
				if (deviceManger.isAdminActive(mDeviceAdminSample)) {
					// commit writes the flag synchronously, so it is stored before the lock is
					// applied.
					prefs.edit().putBoolean("LockScreenMessageSet", true).commit();
					LockScreen();
				}
			}
		}
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the bindService call in onCreate.
		unbindService(svcConn);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		SetPassword =  getIntent().getExtras().getString("UnLockCode",null);
		
		// Left-pads with zeros to four characters, e.g. "7" becomes "0007"; longer codes are left
		// as they are.
		while (SetPassword.length() < 4)
		{
			Log.i("Lockscreen" ,"SetPassword is less than 4 digit so append 0");
			SetPassword = "0"+SetPassword;
			Log.i("Lockscreen" ,"SetPassword length = "+SetPassword.length());
		}
	
		prefs = PreferenceManager.getDefaultSharedPreferences(KidsLockScreenActivity.this);

		mUserManager = (UserManager) getSystemService(Context.USER_SERVICE);

		deviceManger = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

		mDeviceAdminSample = new ComponentName(KidsLockScreenActivity.this,
				MultiUserDeviceAdminReceiver.class);

		bindService(new Intent(IDangerousService.class.getName()), svcConn,BIND_AUTO_CREATE);

	}


	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void LockScreen()
	{
		Log.i("DeviceAdminSample", "Admin enabled!");

		UserInfo user = mUserManager.getUserInfo(mUserManager.getUserHandle());

		Log.i("Lockscreen" ,"User.ID = "+user.id);

		if(UserHandle.myUserId() != 0) /*Not owner*/{

			// 0x40000000 marks a kids profile
			if ((user.flags & 0x40000000) == 0x40000000) {

				EasyTracker.getTracker().sendEvent("event", "KidsLockScreenTriggered","KidsLockScreenTriggered", 0L);
				// Numeric quality with a minimum length of four matches the padded code, so the
				// code meets the policy that resetPassword checks it against.
				deviceManger.setPasswordQuality(mDeviceAdminSample,
						DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
				deviceManger.setPasswordMinimumLength(mDeviceAdminSample, 4);
				deviceManger.resetPassword(SetPassword, 0);
				// lockNow needs an active device admin, which is why LockScreen is reached only
				// after the isAdminActive check.
				deviceManger.lockNow();
			}
		}
		// Every call ends here, so the activity also closes for the owner or a profile that is not
		// a kids profile.
		finish();
	}
}
