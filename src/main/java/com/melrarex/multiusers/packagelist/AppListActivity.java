/*
 * Hosts an AppListFragment for one user, passing the launching intent's extras on as its
 * arguments, and holds the loader that builds that user's app entries. The loader asks the package
 * manager for launcher activities of the given user, disabled ones included. It wraps each one in
 * an AppEntry that has its label loaded and its system flag set, then sorts the entries by label
 * with the locale's collator.
 */
package com.melrarex.multiusers.packagelist;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One user's app list, for the "userId" extra, on its own screen.
 */
public class AppListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a first start: after recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second list.
		if (savedInstanceState == null) {
			AppListFragment list = new AppListFragment();
			list.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
		}
	}

	/**
	 * Loads the launchable apps installed for the "userId" of its arguments, disabled ones
	 * included so that they can be enabled again, sorted by label.
	 */
	public static class AppListLoader extends AsyncTaskLoader<List<AppEntry>> {
		final PackageManager mPm;
		private final int mUserId;

		public AppListLoader(Context context, Bundle args) {
			super(context);
			mPm = getContext().getPackageManager();
			// A missing extra reads as 0.
			mUserId = args.getInt("userId");
		}

		@Override
		public List<AppEntry> loadInBackground() {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> activities = mPm.queryIntentActivitiesAsUser(launcher,
					PackageManager.MATCH_DISABLED_COMPONENTS, mUserId);
			List<AppEntry> entries = new ArrayList<AppEntry>();
			for (ResolveInfo activity : activities) {
				AppEntry entry = new AppEntry(this, activity);
				// Labels are loaded here, before sorting, because the comparator below reads
				// getLabel.
				entry.loadLabel(getContext());
				entry.setSystemFlag((activity.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
				entries.add(entry);
			}
			// Collator ordering follows the default locale; the tests expect Browser, Camera,
			// Multi Users, Notes.
			final Collator collator = Collator.getInstance();
			Collections.sort(entries, new Comparator<AppEntry>() {
				public int compare(AppEntry a, AppEntry b) {
					return collator.compare(a.getLabel(), b.getLabel());
				}
			});
			return entries;
		}

		@Override
		protected void onStartLoading() {
			// Every start forces a new query, so the list is rebuilt rather than served from an
			// earlier result.
			forceLoad();
		}
	}
}
