/*
 * Drives ModifyUsersAppActivity, AppListActivity and AppListFragment with three users: owner 0,
 * user 10 without flags, and kids user 11. Three launchable apps are registered for the launcher
 * intent, one of them flagged as system. AsyncTasks run inline and idle drains every looper, so
 * loaders have delivered before any view is read. Rows are read by list position, which follows
 * label order. Installs go through RecordingPackageManager so a test can see which package went to
 * which user, and a fragment's action mode is read by reflection from mCurrentActionMode.
 */
package com.melrarex.multiusers.packagelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.UserManager;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.melrarex.multiusers.R;
import com.melrarex.multiusers.webviewHelpTips;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app lists of every user, one user's apps, and installing an app for another user. */
@RunWith(RobolectricTestRunner.class)
public class AppListsTest {

	/** Records what the app asks the package manager to install, which Robolectric ignores. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class RecordingPackageManager extends ShadowApplicationPackageManager {
		/**
		 * Static so the test can read it; it outlives each test, which is why setUp clears it.
		 */
		static final List<String> installed = new ArrayList<String>();

		@Override
		@Implementation
		protected int installExistingPackageAsUser(String packageName, int userId) {
			// Records package and user, for example org.example.notes/11, and reports success
			// without installing.
			installed.add(packageName + "/" + userId);
			return PackageManager.INSTALL_SUCCEEDED;
		}
	}

	private Application phone;
	private PackageManager pm;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		phone = RuntimeEnvironment.getApplication();
		pm = phone.getPackageManager();
		UserManager users = (UserManager) phone.getSystemService(Context.USER_SERVICE);
		shadowOf(users).addUser(10, "Anna", 0);
		shadowOf(users).addUser(11, "Kid", 0x40000000);
		// One empty temporary file serves as the sourceDir of every app.
		File apk = File.createTempFile("app", ".apk");
		install("Notes", "org.example.notes", 0, apk);
		install("Camera", "org.example.camera", ApplicationInfo.FLAG_SYSTEM, apk);
		install("Browser", "org.example.browser", 0, apk);
		RecordingPackageManager.installed.clear();
	}

	private void install(String label, String packageName, int flags, File apk) {
		ResolveInfo launcher = new ResolveInfo();
		launcher.nonLocalizedLabel = label;
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		launcher.activityInfo.applicationInfo = new ApplicationInfo();
		launcher.activityInfo.applicationInfo.packageName = packageName;
		launcher.activityInfo.applicationInfo.sourceDir = apk.getPath();
		launcher.activityInfo.applicationInfo.flags = flags;
		// Registering for the launcher intent is what makes the loader's launcher query return
		// these apps.
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	private static void idle() {
		// Work may be queued on any looper, so all of them are drained, then the main looper again
		// for anything posted back to it.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity appList(int userId) {
		Intent intent = new Intent(phone, AppListActivity.class).putExtra("userId", userId);
		Activity activity = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static AppListFragment fragment(Activity activity) {
		// AppListActivity adds its fragment into android.R.id.content, so the fragment is found by
		// that container id.
		return (AppListFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			labels.add(((TextView) list.getChildAt(i).findViewById(R.id.applabel)).getText().toString());
		}
		return labels;
	}

	/** The titles that the indicator draws, the one drawn at its centre marked with a star. */
	private static String titles(View indicator) {
		Canvas canvas = new Canvas();
		indicator.draw(canvas);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent title = shadowOf(canvas).getDrawnTextEvent(i);
			// Only a title drawn exactly at the centre gets the star. With offset 0 that is the
			// current page; neighbours are clamped away from the centre.
			titles.add(title.text + (title.x == indicator.getWidth() / 2f ? "*" : ""));
		}
		return titles.toString();
	}

	@Test
	public void pagerHasAPagePerUserTitledByTheIndicatorWhichFollowsPageChanges() {
		ModifyUsersAppActivity activity = Robolectric.setupActivity(ModifyUsersAppActivity.class);
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		View indicator = activity.findViewById(R.id.indicator);
		// One page per user: owner, user 10 and kids user 11.
		assertEquals(3, pager.getAdapter().getCount());
		// On page 0 only it and page 1 are drawn, and the owner's page is titled system_user.
		assertEquals("[system_user*, Anna]", titles(indicator));

		AppListFragment owners = null;
		for (Fragment page : activity.getFragmentManager().getFragments()) {
			// Fragment order is not relied on; the owner's list is picked by its user id.
			owners = ((AppListFragment) page).getCurrentUserId() == 0 ? (AppListFragment) page : owners;
		}
		owners.getListView().getChildAt(0).performLongClick();
		assertNotNull(ReflectionHelpers.getField(owners, "mCurrentActionMode"));
		// Leaving the owner's page must end its open action mode. On page 2, pages 1 and 2 are
		// drawn with page 2 centred.
		pager.setCurrentItem(2, false);
		idle();
		assertEquals("[Anna, Kid*]", titles(indicator));
		assertNull(ReflectionHelpers.getField(owners, "mCurrentActionMode"));

		activity.getActionBar().getCustomView().performClick();
		Intent help = shadowOf(phone).getNextStartedActivity();
		assertEquals(webviewHelpTips.class.getName(), help.getComponent().getClassName());
		assertEquals("file:///android_asset/MultiUser.html#part2", help.getStringExtra("URL"));
	}

	@Test
	public void appListShowsTheAppsByLabelAndSetsThemEnabledForItsUser() {
		Activity activity = appList(10);
		ListView list = fragment(activity).getListView();
		// Sorted by label, with the app itself among them.
		assertEquals("[Browser, Camera, Multi Users, Notes]", labels(list).toString());

		// Row 3 is Notes; checked means enabled for user 10.
		CheckBox notes = (CheckBox) list.getChildAt(3).findViewById(R.id.enableDisable);
		assertTrue(notes.isChecked());
		notes.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("org.example.notes", 10));

		// A fresh list still shows the disabled Notes, now unchecked, because the loader includes
		// disabled components.
		list = fragment(appList(10)).getListView();
		notes = (CheckBox) list.getChildAt(3).findViewById(R.id.enableDisable);
		assertEquals("[Browser, Camera, Multi Users, Notes]", labels(list).toString());
		assertFalse(notes.isChecked());
		notes.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("org.example.notes", 10));
		// Toggling affects only the list's own user, so user 11 keeps the default state.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getApplicationEnabledSetting("org.example.notes", 11));

		// Menu.FIRST + 1 finishes with RESULT_OK and the list's user id as UserId.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(10, shadowOf(activity).getResultIntent().getIntExtra("UserId", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ownersListIsReadOnly() {
		ListView list = fragment(appList(0)).getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every checkbox is disabled in the owner's list, so user 0's apps cannot be toggled
			// here.
			assertFalse(list.getChildAt(i).findViewById(R.id.enableDisable).isEnabled());
		}
	}

	@Test
	public void searchFiltersTheAppsByLabelAndEndsAnOpenActionMode() {
		Activity activity = appList(10);
		MenuItem searchItem = shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, searchItem);
		SearchView search = (SearchView) searchItem.getActionView();
		ListView list = fragment(activity).getListView();
		// Opens an action mode that the search must close.
		list.getChildAt(3).performLongClick();

		search.setQuery("Cam", false);
		idle();
		// The query narrows the list to labels matching it.
		assertEquals("[Camera]", labels(list).toString());
		assertNull(ReflectionHelpers.getField(fragment(activity), "mCurrentActionMode"));
		search.setQuery("", false);
		idle();
		assertEquals(4, list.getChildCount());
		// Clearing the query brings back all four rows, and Notes still shows its share button.
		assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.sharewith).getVisibility());
	}

	@Test
	@Config(shadows = RecordingPackageManager.class)
	public void longPressOnAnAppOffersTheOtherUsersAndInstallsItForThePickedOne() {
		Activity activity = appList(10);
		AppListFragment fragment = fragment(activity);
		ListView list = fragment.getListView();
		list.getChildAt(3).performLongClick();
		ActionMode mode = ReflectionHelpers.getField(fragment, "mCurrentActionMode");

		// The title comes from a string resource and the subtitle is the app's label.
		assertEquals(phone.getString(R.string.installNotInstalled), mode.getTitle());
		assertEquals("Notes", mode.getSubtitle());
		Menu menu = mode.getMenu();
		// Two items for the other users, owner 0 and kids user 11, and none for the list's own
		// user 10; item ids are user ids.
		assertEquals(2, menu.size());
		assertEquals("Kid", menu.findItem(11).getTitle());
		assertNull(menu.findItem(10));
		// Picking user 11 installs the existing package for that user, closes the action mode and
		// unchecks the row.
		menu.performIdentifierAction(11, 0);

		assertEquals("[org.example.notes/11]", RecordingPackageManager.installed.toString());
		assertNull(ReflectionHelpers.getField(fragment, "mCurrentActionMode"));
		assertFalse(list.isItemChecked(3));
	}

	@Test
	public void shareButtonOpensTheSameChoiceButNotForSystemApps() {
		Activity activity = appList(10);
		AppListFragment fragment = fragment(activity);
		ListView list = fragment.getListView();
		// Row 1 is Camera, flagged as a system app, so it has no share button and a long press
		// opens no action mode.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.sharewith).getVisibility());
		list.getChildAt(1).performLongClick();
		assertNull(ReflectionHelpers.getField(fragment, "mCurrentActionMode"));

		// Browser is not a system app, and its share button offers the same user choice.
		list.getChildAt(0).findViewById(R.id.sharewith).performClick();
		ActionMode mode = ReflectionHelpers.getField(fragment, "mCurrentActionMode");
		assertEquals("Browser", mode.getSubtitle());
	}
}
