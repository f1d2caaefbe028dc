/*
 * Checks KidsProfileActivity for kids user 10. setUp runs AsyncTask work inline and keeps user
 * 10's UserInfo, whose fields the tests read to see what the screen saved. open starts the screen
 * in normal or creating mode, text reads a TextView, and press clicks a dialog button and idles
 * the main looper. Tests cover the display formats, the defaults written for an unset profile, the
 * three edit dialogs with their refusals, navigation to the app list and help, and the result
 * handed back to the caller.
 */
package com.melrarex.multiusers.kidsuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.Looper;
import android.os.UserManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melrarex.multiusers.R;
import com.melrarex.multiusers.packagelist.AppListActivity;
import com.melrarex.multiusers.webviewHelpTips;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The kids profile screen. */
@RunWith(RobolectricTestRunner.class)
public class KidsProfileActivityTest {

	private Application phone;
	private UserManager users;
	private UserInfo kid;

	@Before
	public void setUp() {
		// Running AsyncTasks on the calling thread makes the screen's background work finish
		// within setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		phone = RuntimeEnvironment.getApplication();
		users = (UserManager) phone.getSystemService(Context.USER_SERVICE);
		shadowOf(users).addUser(10, "Kid", 0x40000000);
		// Saved values are read from this UserInfo's fields after each dialog.
		kid = users.getUserInfo(10);
	}

	private KidsProfileActivity open(boolean onCreating) {
		Intent intent = new Intent(phone, KidsProfileActivity.class).putExtra("userId", 10).putExtra("onCreating", onCreating);
		return Robolectric.buildActivity(KidsProfileActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Idling after the click lets the button's handler run before the caller asserts.
	 */
	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheStoredSettings() {
		users.setKidProfileTimeout(10, 125);
		users.setKidProfileAppLockCode(10, 7);
		users.setKidProfileGurdianEmail(10, "mum@example.org");
		KidsProfileActivity activity = open(false);

		// 125 minutes shows as hours and minutes, 02:05, and code 7 is padded to four digits,
		// 0007.
		assertEquals("02:05", text(activity, R.id.KidsTimeOut));
		assertEquals("0007", text(activity, R.id.AppUnLock));
		assertEquals("mum@example.org", text(activity, R.id.KidAccountemail));
		assertEquals("Modify Packages", text(activity, R.id.ModifyPackages));
	}

	@Test
	public void writesOneHourAnd1234WhenNoneIsSet() {
		KidsProfileActivity activity = open(false);

		// With no timeout or code stored, the screen writes and shows 60 minutes and 1234.
		assertEquals("01:00", text(activity, R.id.KidsTimeOut));
		assertEquals("1234", text(activity, R.id.AppUnLock));
		assertEquals(60, kid.Kid_ProfileTimeout);
		assertEquals(1234, kid.Kid_Application_lock_code);
	}

	@Test
	public void timePickerOkSavesTheMinutesRefusesZeroAndCancelSavesNothing() {
		KidsProfileActivity activity = open(false);
		activity.findViewById(R.id.KidsTimeOut).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();

		// 1 hour 30 minutes is saved as 90.
		picker.updateTime(1, 30);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals(90, kid.Kid_ProfileTimeout);
		assertEquals("01:30", text(activity, R.id.KidsTimeOut));

		// The test keeps using the first picker, so a later click must show that same dialog
		// again.
		activity.findViewById(R.id.KidsTimeOut).performClick();
		picker.updateTime(0, 0);
		// Zero minutes is refused with a toast.
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Cannot Set TimeOut O Minutes", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.KidsTimeOut).performClick();
		// Cancelling after setting 2:00 must leave the saved value at 90.
		picker.updateTime(2, 0);
		press(picker, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(90, kid.Kid_ProfileTimeout);
	}

	@Test
	public void codeDialogSavesFourDigitsAndRefusesFewer() {
		KidsProfileActivity activity = open(false);
		activity.findViewById(R.id.AppUnLock).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		((EditText) shadowOf(dialog).getView()).setText("12");
		// Two digits are refused with a toast, and the default code 1234 stays.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Set 4 Digit Value", ShadowToast.getTextOfLatestToast());
		assertEquals(1234, kid.Kid_Application_lock_code);

		activity.findViewById(R.id.AppUnLock).performClick();
		((EditText) shadowOf(dialog).getView()).setText("4321");
		// Four digits are saved and shown as entered.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(4321, kid.Kid_Application_lock_code);
		assertEquals("4321", text(activity, R.id.AppUnLock));
	}

	@Test
	public void emailDialogSavesAnAddressAndIgnoresAnEmptyOne() {
		KidsProfileActivity activity = open(false);
		activity.findViewById(R.id.KidAccountemail).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		((EditText) shadowOf(dialog).getView()).setText("guardian@example.org");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		activity.findViewById(R.id.KidAccountemail).performClick();
		((EditText) shadowOf(dialog).getView()).setText("");
		// An empty entry is ignored, so the earlier address stays stored and shown.
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		assertEquals("guardian@example.org", kid.Kid_Gurdian_Email_Id);
		assertEquals("guardian@example.org", text(activity, R.id.KidAccountemail));
	}

	@Test
	public void modifyPackagesOpensTheProfilesAppListAndHelpOpensPart3() {
		KidsProfileActivity activity = open(false);
		activity.findViewById(R.id.ModifyPackages).performClick();
		Intent started = shadowOf(phone).getNextStartedActivity();
		assertEquals(AppListActivity.class.getName(), started.getComponent().getClassName());
		// The app list opens for this profile's user id.
		assertEquals(10, started.getIntExtra("userId", -1));

		// The action bar's custom view is the help button, which opens section part3.
		activity.getActionBar().getCustomView().performClick();
		started = shadowOf(phone).getNextStartedActivity();
		assertEquals(webviewHelpTips.class.getName(), started.getComponent().getClassName());
		assertEquals("file:///android_asset/MultiUser.html#part3", started.getStringExtra("URL"));
	}

	@Test
	public void whileCreatingFinishReturnsNoUserAndAReturnedResultIsForwarded() {
		KidsProfileActivity activity = open(true);
		// In creating mode the bottom button reads Finish and returns RESULT_OK with UserId -1.
		assertEquals("Finish", text(activity, R.id.ModifyPackages));
		activity.findViewById(R.id.ModifyPackages).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("UserId", 0));
		assertTrue(activity.isFinishing());

		activity = open(false);
		// A returned UserId becomes this screen's result and the screen finishes. A cancelled
		// return with no data gives -1.
		activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("UserId", 10));
		assertEquals(10, shadowOf(activity).getResultIntent().getIntExtra("UserId", 0));
		assertTrue(activity.isFinishing());
		activity = open(false);
		activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("UserId", 0));
	}
}
