/*
 * Loads the launcher preferences and takes over only clicks on the kids switch row, which it
 * answers by looking up the users and opening KidsProfileActivity for the first one carrying the
 * kids flag. Every other row falls through to the default PreferenceActivity handling.
 */
package com.melrarex.multiusers;

import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.Bundle;
import android.os.UserManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.melrarex.multiusers.kidsuser.KidsPreferenceSwitch;
import com.melrarex.multiusers.kidsuser.KidsProfileActivity;

/**
 * Launcher: the kids switch row, which opens the first kids profile, and the row to every user's
 * app list.
 */
public class MultiUsersActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.launcher_preferences);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (!(preference instanceof KidsPreferenceSwitch)) {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		UserManager mUserManager = (UserManager) getSystemService(USER_SERVICE);
		// getUsers(true) sets the order, so the first kids user in that list is the one opened
		// when several exist. With no kids user, nothing starts.
		for (UserInfo user : mUserManager.getUsers(true)) {
			// 0x40000000 marks a kids profile
			if ((user.flags & 0x40000000) == 0x40000000) {
				Intent kidsProfile = new Intent(this, KidsProfileActivity.class);
				kidsProfile.putExtra("userId", user.id);
				// False opens the screen for an existing profile. The tests show its bottom button
				// then reads Modify Packages, not Finish.
				kidsProfile.putExtra("onCreating", false);
				startActivity(kidsProfile);
				break;
			}
		}
		// True even when nothing was started, so the kids row never reaches the default handling.
		return true;
	}
}
