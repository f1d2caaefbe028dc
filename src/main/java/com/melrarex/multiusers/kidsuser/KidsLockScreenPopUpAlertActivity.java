/*
 * Shows one alert dialog over the lock screen with the text from the alert_message extra, and
 * closes itself once the dialog is dismissed. onCreate reads the message before calling
 * showDialog(0), so onCreateDialog can build the dialog with it. Without the extra, the dialog
 * shows no message text.
 */
package com.melrarex.multiusers.kidsuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.melrarex.multiusers.R;

public class KidsLockScreenPopUpAlertActivity extends Activity {

	private String message = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_SHOW_WHEN_LOCKED lets the alert appear on top of the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// get intent data
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			message = extras.getString("alert_message");
		}

		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().sendEvent("event", "KidsLockScreenPopUpAlertTriggered","KidsLockScreenPopUpAlertTriggered", 0L);
		showDialog(0);
	}

	//Called when start of the activity
	@Override
	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/*
	 * 1. onCreateDialog
	 * Dialog is created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.kids_alert_icon)
			.setTitle(R.string.kids_alert_title)
			.setMessage(message)
			.setCancelable(true)
			.create();

			// Because the dialog is cancelable, dismissing it with Back also ends up here, so
			// every way of closing the alert ends the activity.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					finish();
				}

			});
			break;
		}
		return dialog;
	}




}
