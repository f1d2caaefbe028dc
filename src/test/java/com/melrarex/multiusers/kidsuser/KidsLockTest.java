/*
 * Covers the kids lock chain. LockScreenToSide arms an alarm, AlaramReceiver starts
 * KidsLockScreenActivity with the profile's code, and that activity becomes device admin and locks
 * with the code. The pop-up alert and the admin receiver are checked on their own. setUp gives
 * kids user 10 a 45-minute timeout and code 42, leaves user 11 without flags and registers
 * DangerousServiceStandIn. Each test then picks the current user with switchUser, and the main
 * looper is idled after setup so posted work has run before the assertions.
 */
package com.melrarex.multiusers.kidsuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.settings.DangerousServiceStandIn;
import com.melrarex.multiusers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The kids timeout alarm, the lock with the kids code, the alert and the device admin. */
@RunWith(RobolectricTestRunner.class)
public class KidsLockTest {

	private Application phone;
	private UserManager users;
	private DevicePolicyManager dpm;
	private KeyguardManager keyguard;
	/**
	 * The admin component the lock screen must activate; its package has to match the app's.
	 */
	private final ComponentName admin = new ComponentName("com.melrarex.multiusers", MultiUserDeviceAdminReceiver.class.getName());

	@Before
	public void setUp() {
		phone = RuntimeEnvironment.getApplication();
		users = (UserManager) phone.getSystemService(Context.USER_SERVICE);
		dpm = (DevicePolicyManager) phone.getSystemService(Context.DEVICE_POLICY_SERVICE);
		keyguard = (KeyguardManager) phone.getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(users).addUser(10, "Kid", 0x40000000);
		shadowOf(users).addUser(11, "Anna", 0);
		// 45 minutes, checked later as 45 * 60 * 1000 ms added to the time the alarm was set.
		users.setKidProfileTimeout(10, 45);
		// Stored as the int 42. It travels unpadded and is padded only when the device is locked.
		users.setKidProfileAppLockCode(10, 42);
		DangerousServiceStandIn.register(phone);
	}

	@Test
	public void lockScreenToSideArmsTheTimeoutInsideAKidsProfile() {
		shadowOf(users).switchUser(10);
		// Starting secure lets the later assertFalse show that the activity cleared the keyguard's
		// security.
		shadowOf(keyguard).setIsDeviceSecure(true);
		long before = System.currentTimeMillis();
		LockScreenToSide activity = Robolectric.setupActivity(LockScreenToSide.class);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(keyguard.isDeviceSecure());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) phone.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Taking the timeout off the trigger time gives the moment the alarm was set, which must
		// fall between the two clock reads. Example: set at 1000 ms, trigger at 2,701,000, so due
		// is 1000.
		long due = alarm.getTriggerAtMs() - 45 * 60 * 1000L;
		assertTrue(due >= before && due <= System.currentTimeMillis());
		// The alarm's pending intent must target AlaramReceiver.
		assertEquals(AlaramReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lockScreenToSideSetsNoAlarmOutsideAKidsProfile() {
		shadowOf(users).switchUser(11);
		LockScreenToSide activity = Robolectric.setupActivity(LockScreenToSide.class);
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf((AlarmManager) phone.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alarmOpensTheLockScreenWithTheProfilesCodeOnlyInsideAKidsProfile() {
		// This first call runs as the default current user, which is neither 10 nor 11. It must
		// start nothing, and so must the call as non-kids user 11.
		new AlaramReceiver().onReceive(phone, new Intent());
		assertNull(shadowOf(phone).getNextStartedActivity());

		shadowOf(users).switchUser(11);
		new AlaramReceiver().onReceive(phone, new Intent());
		assertNull(shadowOf(phone).getNextStartedActivity());

		shadowOf(users).switchUser(10);
		new AlaramReceiver().onReceive(phone, new Intent());
		Intent started = shadowOf(phone).getNextStartedActivity();
		assertEquals(KidsLockScreenActivity.class.getName(), started.getComponent().getClassName());
		// The code comes through as a string extra, still unpadded.
		assertEquals("42", started.getStringExtra("UnLockCode"));
	}

	@Test
	public void lockScreenLocksTheDeviceWithTheCodePaddedToFourDigits() {
		shadowOf(users).switchUser(10);
		KidsLockScreenActivity activity = lock("42");

		assertTrue(dpm.isAdminActive(admin));
		assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
		// Numeric quality with a minimum length of 4 is why the code is padded: 42 becomes 0042,
		// while 1234 passes unchanged.
		assertEquals(4, dpm.getPasswordMinimumLength(admin));
		assertEquals("0042", shadowOf(dpm).getLastSetPassword());
		assertTrue(keyguard.isKeyguardLocked());
		assertTrue(activity.isFinishing());

		lock("1234");
		assertEquals("1234", shadowOf(dpm).getLastSetPassword());
	}

	private KidsLockScreenActivity lock(String code) {
		Intent intent = new Intent(phone, KidsLockScreenActivity.class).putExtra("UnLockCode", code);
		KidsLockScreenActivity activity = Robolectric.buildActivity(KidsLockScreenActivity.class, intent).setup().get();
		// Runs whatever the activity posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void popUpAlertShowsTheMessageAboveTheLockScreenAndAnyDismissalFinishes() {
		Intent intent = new Intent(phone, KidsLockScreenPopUpAlertActivity.class).putExtra("alert_message", "Time is up");
		KidsLockScreenPopUpAlertActivity activity = Robolectric.buildActivity(KidsLockScreenPopUpAlertActivity.class, intent).setup().get();
		android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals("Time is up", shadowOf(alert).getMessage().toString());
		// The title must equal the string resource with that id.
		assertEquals(phone.getString(0x7f050066), shadowOf(alert).getTitle().toString());
		assertEquals(R.drawable.kids_alert_icon, shadowOf(((ImageView) alert.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
		// Cancelling stands for any dismissal; the activity must finish after it.
		alert.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// Started without an alert_message extra, the dialog must show an empty message rather
		// than fail.
		Robolectric.setupActivity(KidsLockScreenPopUpAlertActivity.class);
		assertTrue(TextUtils.isEmpty(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void deviceAdminReceiverWarnsOnDisableAndLogsPasswordExpiry() {
		MultiUserDeviceAdminReceiver receiver = new MultiUserDeviceAdminReceiver();
		// onDisableRequested returns the warning text shown before the admin is disabled.
		assertEquals(phone.getString(R.string.admin_receiver_status_disable_warning), receiver.onDisableRequested(phone, new Intent()));

		shadowOf(dpm).setActiveAdmin(admin);
		// An expiry one second in the past must log the expired message, and one a minute ahead
		// the in-future message.
		shadowOf(dpm).setPasswordExpiration(admin, System.currentTimeMillis() - 1000);
		receiver.onPasswordExpiring(phone, new Intent());
		shadowOf(dpm).setPasswordExpiration(admin, System.currentTimeMillis() + 60000);
		receiver.onPasswordExpiring(phone, new Intent());

		StringBuilder logged = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MultiUserDeviceAdminReceiver")) {
			logged.append(item.msg).append('\n');
		}
		// endsWith ignores anything logged before the expired message. The tail must be the
		// expired message, then the second call's onPasswordExpiring line, then the in-future
		// message.
		assertTrue(logged.toString().endsWith(phone.getString(R.string.expiration_message_expired) + "\n"
				+ "onPasswordExpiring\n" + phone.getString(R.string.expiration_message_in_future) + "\n"));
	}
}
