/*
 * Wraps one launchable app resolved by the loader: its ApplicationInfo, a lazily loaded label and
 * icon, and its enabled state for each user. The label and icon are reloaded while the APK file is
 * missing or marked unmounted, falling back to the package name or the default app icon. The
 * blacklist and whitelist setters store a flag and also disable or enable the package at once for
 * the given user. The system and action-mode flags are plain state read by the adapter and the
 * fragment.
 */
package com.melrarex.multiusers.packagelist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.io.File;

public class AppEntry {
	private final AppListActivity.AppListLoader mLoader;
	private final ApplicationInfo mInfo;
	private final PackageManager mPm;
	private final File mApkFile;
	private final ResolveInfo rInfo;
	private String mLabel;
	private Drawable mIcon;
	/**
	 * Records whether the APK file existed at the last load; while false, getIcon and loadLabel
	 * load again.
	 */
	private boolean mMounted;
	private boolean isSystemApp = false;
	private boolean isBlackListed = false;
	private boolean isWhiteListed = false;
	private boolean inActionMode = false;

	public AppEntry(AppListActivity.AppListLoader loader, ResolveInfo rinfo) {
		mLoader = loader;
		mInfo = rinfo.activityInfo.applicationInfo;
		mPm = loader.mPm;
		mApkFile = new File(mInfo.sourceDir);
		rInfo = rinfo;
	}

	public ApplicationInfo getApplicationInfo() {
		return mInfo;
	}

	public String getLabel() {
		return mLabel;
	}

	public Drawable getIcon() {
		// Trace: on the first call with the APK present, the icon is loaded here, but mMounted is
		// left unchanged. If loadLabel has not set it, the next call skips the early return and
		// reloads the icon below.
		if (mIcon == null) {
			if (mApkFile.exists()) {
				mIcon = rInfo.loadIcon(mLoader.mPm);
				return mIcon;
			} else {
				mMounted = false;
			}
		} else if (mMounted) {
			return mIcon;
		}
		if (mApkFile.exists()) {
			mMounted = true;
			mIcon = rInfo.loadIcon(mLoader.mPm);
			return mIcon;
		} else {
			// The default icon is not cached, so a later call tries the APK file again.
			return (mLoader.getContext().getResources().getDrawable(android.R.drawable.sym_def_app_icon));
		}
	}

	@Override
	public String toString() {
		return mLabel;
	}

	void loadLabel(Context context) {
		// getLabel returns null until this has run once. The label is reloaded whenever the last
		// check found the APK missing.
		if (mLabel == null || !mMounted) {
			if (!mApkFile.exists()) {
				mMounted = false;
				mLabel = mInfo.packageName;
			} else {
				mMounted = true;
				CharSequence label = rInfo.loadLabel(context.getPackageManager());
				mLabel = label != null ? label.toString() : mInfo.packageName;
			}
		}
	}

	public boolean getPackageEnabledState(int userId) {
		int enableState;
		if (mPm != null) {
			enableState = mPm.getApplicationEnabledSetting(mInfo.packageName, userId);
		} else {
			// Without a PackageManager, 0 is COMPONENT_ENABLED_STATE_DEFAULT, which the check
			// below treats as enabled.
			enableState = 0;
		}
		// Only an explicit DISABLED counts as off; DEFAULT, ENABLED and DISABLED_USER all return
		// true.
		return enableState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}

	public void setPackageEnabled(int userId, boolean enable) {
		if (mPm != null) {
			// Flags of 0 do not include DONT_KILL_APP.
			mPm.setApplicationEnabledSetting(mInfo.packageName, enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0, userId);
		}
	}

	public boolean getSystemFlag() {
		return isSystemApp;
	}

	public void setSystemFlag(boolean enable) {
		isSystemApp = enable;
	}

	public void setBlackListed(boolean flag, int mUserIdentity) {
		this.isBlackListed = flag;
		// The package is disabled for that user whatever value flag has.
		setPackageEnabled(mUserIdentity, false);
	}

	public boolean getBlackListed() {
		return isBlackListed;
	}

	public void setWhiteListed(boolean flag, int mUserIdentity) {
		this.isWhiteListed = flag;
		// The package is enabled for that user whatever value flag has.
		setPackageEnabled(mUserIdentity, true);

	}

	public boolean getWhiteListed() {
		return isWhiteListed;
	}

	public void setInActionMode(boolean flag) {
		this.inActionMode = flag;
	}

	public boolean isInActionMode() {
		return inActionMode;
	}
}
