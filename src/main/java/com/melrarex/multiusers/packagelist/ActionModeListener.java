/*
 * Contextual action-bar callback that offers to install the long-pressed app for another user.
 * onCreateActionMode fills the menu with one item per live user other than the fragment's own, in
 * group 100, with the user id as the item id. onActionItemClicked reads the list's checked
 * position, looks up that entry and calls installExistingPackageAsUser with the clicked item's id
 * as the target user. Ending the mode calls back into the fragment, which clears the checked row
 * and the entry's action-mode flag.
 */
package com.melrarex.multiusers.packagelist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.melrarex.multiusers.R;

import java.util.List;

public class ActionModeListener implements ActionMode.Callback {

	AppListFragment mFragment;
	PackageManager mPm;
	UserManager mUm;
	ActionMode mActionMode;
	AppListAdapter mAdapter;

	public ActionModeListener(AppListFragment fragment, AppListAdapter adapter) {
		mFragment = fragment;
		mPm = mFragment.getActivity().getPackageManager();
		mUm = (UserManager) mFragment.getActivity().getSystemService(Context.USER_SERVICE);
		mAdapter = adapter;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean actionTaken = false;
		switch (item.getGroupId()) {
		case 100:
			actionTaken = true;
			// This relies on the fragment having checked the long-pressed row before starting the
			// mode, in the list's single-choice mode.
			AppEntry app = mAdapter.getItem(mFragment.getListView().getCheckedItemPosition());
			ApplicationInfo appinfo = app.getApplicationInfo();
			Log.d("ActionModeListener", " itemId " + item.getItemId() + "package selected " + appinfo.packageName);
			Log.d("ActionModeListener", "position " + mFragment.getListView().getCheckedItemPosition());
			try {
				// The item id is the user id set in onCreateActionMode. A NameNotFoundException is
				// only printed, and the mode still finishes below.
				mPm.installExistingPackageAsUser(appinfo.packageName, item.getItemId());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		default:
			Log.d("ActionModeListener", "Unknown action taken");
			break;
		}
		// The mode finishes after any click, including unknown groups, so one action ends it and
		// onDestroyActionMode runs.
		mActionMode.finish();
		return actionTaken;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		Log.d("ActionModeListener", "onCreateActionMode");
		mActionMode = mode;
		menu.clear();
		// Passing true leaves out users that are being removed.
		List<UserInfo> users = mUm.getUsers(true);
		for (UserInfo user : users) {
			/********************************Adding users******************************************************/
			if (user.id != mFragment.getCurrentUserId()) {
				Log.d("ActionModeListener", "adding user   " + user.id);
				MenuItem item = menu.add(100, user.id, 0, user.name);
				Bitmap bitmap = mUm.getUserIcon(user.id);
				if (bitmap != null) {
					Drawable icon = new BitmapDrawable(bitmap);
					item.setIcon(icon);
				}
			}
		}
		mActionMode.setTitle(R.string.installNotInstalled);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionMode = null;
		mFragment.destroyActionMode();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed, so the menu built in
		// onCreateActionMode stays as it is.
		return false;
	}
}
