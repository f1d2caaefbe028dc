/*
 * Activity that pages through every live user on the device, one AppListFragment per user, with a
 * title indicator showing user names and a help button in the action bar. onCreate queries the
 * users, builds a bundle with each user's id and name, and adds a page for it to UsersAdapter. The
 * adapter creates the fragment with that bundle when the pager asks for it. Analytics tracking
 * starts in onStart and stops in onStop, and the help button opens a web view on a bundled HTML
 * page.
 */
package com.melrarex.multiusers.packagelist;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.UserManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.melrarex.multiusers.R;
import com.melrarex.multiusers.webviewHelpTips;

import java.util.ArrayList;
import java.util.List;

public class ModifyUsersAppActivity extends Activity implements View.OnClickListener {
	private final String TAG = "FragmentPager";
	static int NUM_ITEMS = 0;
	ViewPager mViewPager;
	UsersAdapter mTabsAdapter;
	TitlePageIndicator mIndicator;
	private UserManager mUserManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageButton button = new ImageButton(this);
		button.setOnClickListener(this);
		button.setImageResource(R.drawable.ic_help);
		button.setBackgroundColor(Color.TRANSPARENT);

		// The mask limits the change to the custom-view flag, leaving the other display options as
		// they were.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(button, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));

		// The content must be set before the pager and indicator can be found below.
		setContentView(R.layout.fragment_pager);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		mIndicator.setFooterResource(R.drawable.focused);
		mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Resource);
		mIndicator.setBackgroundResource(R.drawable.bg);
		mIndicator.setFooterColor(getResources().getColor(R.color.title_background_unselected));
		mIndicator.setFooterIndicatorHeight(15.8f);
		mIndicator.setFooterLineHeight(0);
		mIndicator.setOnPageChangeListener(null);
		mUserManager = (UserManager) getSystemService(Context.USER_SERVICE);

		/************Adding user tabs by number of users******/

		List<UserInfo> users;
		users = mUserManager.getUsers(true);
		// The constructor attaches the adapter to the pager itself.
		mTabsAdapter = new UsersAdapter(this, mViewPager);
		for (UserInfo user : users) {
			Bundle b = new Bundle();
			b.putInt("userId", user.id);
			b.putString("userName", user.name);
			mTabsAdapter.addUser(AppListFragment.class, b);
		}

		// The indicator is bound after all pages are added, so it sees the full page count.
		mIndicator.setViewPager(mViewPager);

	}

	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);

	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	public void onClick(View v) {
		Log.i(TAG, "Info clicked");
		final Intent intent1 = new Intent(this, webviewHelpTips.class);
		Bundle args = new Bundle();
		// The fragment part of the URL selects a section within the bundled help page.
		args.putString("URL", "file:///android_asset/MultiUser.html#part2");
		intent1.putExtras(args);
		startActivity(intent1);
	}

	public void onActionModeFinished(ActionMode mActionMode) {
		super.onActionModeFinished(mActionMode);
		Log.i(TAG, "actionMode Finished" + mActionMode);
	}

	public void onActionModeStarted(ActionMode mActionMode) {
		super.onActionModeStarted(mActionMode);
	}

	/**
	 * Keeps one page descriptor per user, in the order users were added. The page-change methods
	 * are empty.
	 */
	public static class UsersAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		private final Context mContext;

		private final ArrayList<UserPage> mUser = new ArrayList<UserPage>();
		private final ViewPager mViewPager;

		static final class UserPage {
			private final Class<?> clss;
			private final Bundle args;

			UserPage(Class<?> fragmentClass, Bundle arguments) {
				clss = fragmentClass;
				args = arguments;
			}
		}

		public UsersAdapter(Activity activity, ViewPager pager) {
			super(activity.getFragmentManager());
			mContext = activity;
			mViewPager = pager;
			mViewPager.setAdapter(this);
		}

		public void addUser(Class<?> clss, Bundle args) {
			UserPage info = new UserPage(clss, args);
			mUser.add(info);
			// The pager is already attached, so it must be told the page count changed after each
			// add.
			notifyDataSetChanged();
		}

		public int getCount() {
			return mUser.size();
		}

		public Fragment getItem(int position) {
			UserPage info = mUser.get(position);
			Fragment mFragment;
			// The fragment is given the page's bundle, and the same bundle is set again on the
			// next line.
			mFragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
			mFragment.setArguments(info.args);
			Log.i("TabsAdapter", "getItem of position" + info.args.toString());
			return mFragment;
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageSelected(int position) {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			UserPage info = mUser.get(position);
			// The tab title is the user name stored in that page's bundle.
			return info.args.getString("userName");
		}
	}
}
