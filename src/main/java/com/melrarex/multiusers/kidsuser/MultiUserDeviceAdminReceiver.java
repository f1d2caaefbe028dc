/*
 * Device-admin receiver that logs each admin and password event the system delivers to it. Only
 * two callbacks do more than log. onDisableRequested returns a warning for the system to show
 * before the admin is removed. onPasswordExpiring compares this admin's password expiration time
 * with the current clock and logs an expired or upcoming message.
 */
package com.melrarex.multiusers.kidsuser;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melrarex.multiusers.R;

public class MultiUserDeviceAdminReceiver extends DeviceAdminReceiver {
	String TAG = "MultiUserDeviceAdminReceiver";
	@Override
	public void onEnabled(Context context, Intent intent) {
		Log.i(TAG, "onEnabled" + android.os.Process.myPid());

	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		Log.i(TAG, "onDisableRequested");
		// The returned text is what the system shows the user as a warning when they ask to
		// deactivate this admin.
		return context.getString(R.string.admin_receiver_status_disable_warning);
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		Log.i(TAG, "onDisabled");
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		Log.i(TAG, "onPasswordChanged");
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
		Log.i(TAG, "onPasswordFailed");
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
		Log.i(TAG, "onPasswordSucceeded");
	}

	@Override
	public void onPasswordExpiring(Context context, Intent intent) {
		Log.i(TAG, "onPasswordExpiring");
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		long expr = dpm.getPasswordExpiration(new ComponentName(context, MultiUserDeviceAdminReceiver.class));
		// A negative delta means the expiration time has already passed; an expiration 1000 ms ago
		// gives delta -1000 and selects the expired message.
		long delta = expr - System.currentTimeMillis();
		boolean expired = delta < 0L;
		final String message = context.getString(expired ? R.string.expiration_message_expired : R.string.expiration_message_in_future);
		
		Log.v(TAG, message);
	}
}
