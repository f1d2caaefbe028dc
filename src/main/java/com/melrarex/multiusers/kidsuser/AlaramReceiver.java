/*
 * Schedules a one-shot wake-up alarm and, when it fires, passes the current profile's lock code to
 * KidsLockScreenActivity. SetAlarm registers this same receiver with AlarmManager, so onReceive
 * runs once after the given number of minutes. onReceive holds a screen-bright wake lock while it
 * checks that the running user is a kids profile and not the owner, and it starts the lock screen
 * only in that case.
 */
package com.melrarex.multiusers.kidsuser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

public class AlaramReceiver extends BroadcastReceiver {

@Override
public void onReceive(Context context, Intent intent) {

	Log.i("AlaramReceiver","onReceive");

	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

	// The wake lock turns the screen on so the started activity can be seen; it is released at the
	// end of onReceive whether or not an activity was started.
	PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "");

	wl.acquire();

	UserManager mUserManager;

	mUserManager = (UserManager) context
			.getSystemService(Context.USER_SERVICE);

	UserInfo user = mUserManager.getUserInfo(mUserManager.getUserHandle());

	if(UserHandle.myUserId() != 0) /*Not owner*/{
		// 0x40000000 marks a kids profile
		if ((user.flags & 0x40000000) == 0x40000000) {
			Intent LockScreen = new Intent(context, KidsLockScreenActivity.class);
			Bundle mbundle = new Bundle();			
			// The int becomes a plain decimal string, so 42 is sent as "42";
			// KidsLockScreenActivity pads it back to four digits.
			String tokString = Integer.toString(user.Kid_Application_lock_code);

			mbundle.putString("UnLockCode",tokString);

			LockScreen.putExtras(mbundle);

			// A receiver has no task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			LockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(LockScreen);


		}

	}

	wl.release();
}



public void SetAlarm(Context context, long mtime2wait) {

	// mtime2wait is in minutes; multiplying by 60 here and by 1000 below gives milliseconds, e.g.
	// 60 minutes becomes 3,600,000 ms.
	long onetimetime = mtime2wait * 60; //configurable on UI
	Log.i("AlaramReceiver" ,"SetAlarm to = "+ (onetimetime * 1000));
	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	Intent onetimeintent = new Intent(context, AlaramReceiver.class);

	// Request code 0 and the same target give the same PendingIntent on each call, so a new
	// SetAlarm replaces an earlier pending alarm rather than adding a second one.
	PendingIntent pi = PendingIntent.getBroadcast(context, 0, onetimeintent, 0);


	onetimeintent.putExtra("onetime", Boolean.TRUE);

	// One-time timer after the configured number of minutes
	am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (onetimetime * 1000), pi);

}

}
