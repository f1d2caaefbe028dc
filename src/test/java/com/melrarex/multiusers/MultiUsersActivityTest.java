/*
 * Checks the launcher under Robolectric. Every test starts with user 10 added without flags, and
 * some tests add kids-flagged user 11 to decide what the kids row does and how its switch looks.
 * Rows are clicked by list position, and started activities are read back from the application's
 * shadow. The last test checks the help activity and that the bundled asset holds both section
 * anchors the app links to.
 */
package com.melrarex.multiusers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;
import android.preference.Preference;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import com.melrarex.multiusers.kidsuser.KidsProfileActivity;
import com.melrarex.multiusers.packagelist.ModifyUsersAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

/** The launcher, its kids switch row, and the help page. */
@RunWith(RobolectricTestRunner.class)
public class MultiUsersActivityTest {

	private Application phone;
	private UserManager users;

	@Before
	public void setUp() {
		phone = RuntimeEnvironment.getApplication();
		users = (UserManager) phone.getSystemService(Context.USER_SERVICE);
		// User 10 has no flags, so the kids lookup has to skip it.
		shadowOf(users).addUser(10, "Anna", 0);
	}

	@Test
	public void kidsRowOpensTheFirstKidsProfileAndTheOtherRowTheAppLists() {
		shadowOf(users).addUser(11, "Kid", 0x40000000);
		MultiUsersActivity launcher = Robolectric.setupActivity(MultiUsersActivity.class);

		// Row 0 is the kids switch row and row 1 the app-lists row, in the order of the launcher
		// preferences.
		shadowOf(launcher.getListView()).performItemClick(0);
		Intent started = shadowOf(phone).getNextStartedActivity();
		assertEquals(KidsProfileActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(11, started.getIntExtra("userId", -1));
		// The default of true makes this check fail if the extra is missing.
		assertFalse(started.getBooleanExtra("onCreating", true));

		shadowOf(launcher.getListView()).performItemClick(1);
		assertEquals(ModifyUsersAppActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void kidsRowOpensNothingWithoutAKidsProfile() {
		MultiUsersActivity launcher = Robolectric.setupActivity(MultiUsersActivity.class);
		shadowOf(launcher.getListView()).performItemClick(0);
		// With only user 10 present, the loop finds no kids flag and nothing starts.
		assertNull(shadowOf(phone).getNextStartedActivity());
	}

	@Test
	public void kidsSwitchIsOnOnlyWhileAKidsProfileExists() {
		MultiUsersActivity launcher = Robolectric.setupActivity(MultiUsersActivity.class);
		Preference row = launcher.getPreferenceScreen().getPreference(0);
		// The switch is taken from a freshly bound row view, so it shows the users at bind time.
		// Binding again after adding user 11 must show it checked.
		Switch kidsSwitch = (Switch) row.getView(null, launcher.getListView()).findViewById(R.id.autoupdate_toggle);
		assertFalse(kidsSwitch.isChecked());
		// The switch carries its own preference row as its tag.
		assertSame(row, kidsSwitch.getTag());
		assertEquals(0x7f020033, shadowOf(kidsSwitch.getTrackDrawable()).getCreatedFromResId());

		shadowOf(users).addUser(11, "Kid", 0x40000000);
		kidsSwitch = (Switch) row.getView(null, launcher.getListView()).findViewById(R.id.autoupdate_toggle);
		assertTrue(kidsSwitch.isChecked());
	}

	@Test
	public void helpPageLoadsTheBundledSectionItIsGiven() throws Exception {
		Intent help = new Intent(phone, webviewHelpTips.class).putExtra("URL", "file:///android_asset/MultiUser.html#part2");
		webviewHelpTips page = Robolectric.buildActivity(webviewHelpTips.class, help).setup().get();
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/MultiUser.html#part2", shadowOf(view).getLastLoadedUrl());

		// The help links point at sections part2 and part3, so both anchors must exist in the
		// asset.
		try (InputStream asset = phone.getAssets().open("MultiUser.html")) {
			// The \A delimiter makes Scanner return the whole stream as one token.
			String html = new Scanner(asset, "UTF-8").useDelimiter("\\A").next();
			assertTrue(html.contains("id=\"part2\"") && html.contains("id=\"part3\""));
		}
	}
}
