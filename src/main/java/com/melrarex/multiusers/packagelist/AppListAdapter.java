/*
 * Adapter that shows the app list for one user. Each row gets the entry's icon and label, a share
 * button for non-system apps not in action mode, and a checkbox showing the package's enabled
 * state for mUserId. Ticking the checkbox enables or disables the package for that user; for user
 * 0 the checkbox is locked and clicks change nothing. Blacklisted and whitelisted entries get a
 * tinted background and a forced, locked checkbox. Share clicks go to the fragment passed to the
 * three-argument constructor.
 */
package com.melrarex.multiusers.packagelist;

import android.content.Context;
import android.os.UserHandle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrarex.multiusers.R;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<AppEntry> {
	private final LayoutInflater mInflater;
	/**
	 * Translucent row tints: index 0 marks whitelisted entries, index 1 blacklisted ones.
	 */
	private int[] colors = { 0x5f003518, 0x5f330000 };
	private int mUserId;
	private boolean mIsOwner = UserHandle.myUserId() == 0;
	Context mcontext;
	AppListFragment mAppListFragment;

	public AppListAdapter(Context context, int userId) {
		// No fragment is stored by this constructor, so mAppListFragment stays null.
		super(context, android.R.layout.simple_list_item_2);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserId = userId;
		mcontext = context;
	}

	public AppListAdapter(Context context, AppListFragment mFragment, int userId) {
		super(context, android.R.layout.simple_list_item_2);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserId = userId;
		mcontext = context;
		mAppListFragment = mFragment;
	}

	public void setData(List<AppEntry> data) {
		Log.i("AppListAdapter", "setData");
		// The list is cleared first, so null data leaves the adapter empty; onLoaderReset relies
		// on this.
		clear();
		if (data != null) {
			addAll(data);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is never reused, so each row's
		// listeners and tags are set fresh.
		View view = mInflater.inflate(R.layout.app_indv_item, parent, false);

		AppEntry item = getItem(position);

		((ImageView) view.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
		((TextView) view.findViewById(R.id.applabel)).setText(item.getLabel());

		if (!item.getSystemFlag()) {
			if (!item.isInActionMode()) {
				ImageView DataAppShare = (ImageView) view.findViewById(R.id.sharewith);
				if (DataAppShare != null) {
					DataAppShare.setVisibility(View.VISIBLE);
					// The position is kept on the view and read back at click time to tell the
					// fragment which row to share.
					DataAppShare.setTag(Integer.valueOf(position));
					DataAppShare.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							int ShareApp_Pos = (Integer) v.getTag();
							Log.i("AppListAdapter", "Share Click = " + ShareApp_Pos);
							mAppListFragment.ShareApp(ShareApp_Pos);

						}
					});
				}
			}
		}

		CheckBox enableDisableCB = (CheckBox) view.findViewById(R.id.enableDisable);

		if (enableDisableCB != null) {
			enableDisableCB.setTag(Integer.valueOf(position));
			enableDisableCB.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int CheckBox_pos = (Integer) v.getTag();
					// getItem reads the adapter's current list, which may be filtered, so the tag
					// must match the list that was on screen.
					AppEntry CheckBox_item = getItem(CheckBox_pos);
					Log.i("AppListAdapter", "onClick = " + CheckBox_pos + "mUserId = " + mUserId);

					// Clicks for user 0 are ignored; the checkbox is also locked for that user
					// below.
					if (mUserId != 0) {
						if (((CheckBox) v).isChecked()) {
							Log.i("AppListAdapter", "Enabled:" + CheckBox_item.getApplicationInfo().packageName);
							CheckBox_item.setPackageEnabled(mUserId, true);
						} else {
							Log.i("AppListAdapter", "Disabled:" + CheckBox_item.getApplicationInfo().packageName);
							CheckBox_item.setPackageEnabled(mUserId, false);
						}
					}
				}
			});

			if (item.getPackageEnabledState(mUserId)) {
				enableDisableCB.setChecked(true);
			} else {
				enableDisableCB.setChecked(false);
			}

			// For user 0 the checkbox only shows state and cannot be used.
			if (mUserId == 0) {
				enableDisableCB.setEnabled(false);
			} else {

				// Blacklist is tested before whitelist, so an entry with both flags shows as
				// blacklisted. Only the display is forced here; the package state was set by the
				// setters.
				if (item.getBlackListed()) {
					Log.i("AppListAdapter", "blacklist" + item.getLabel() + " " + position);
					view.setBackgroundColor(colors[1]);
					enableDisableCB.setChecked(false);
					enableDisableCB.setEnabled(false);
				} else if (item.getWhiteListed()) {
					Log.i("AppListAdapter", "WhiteListed" + item.getLabel() + " " + position);
					view.setBackgroundColor(colors[0]);
					enableDisableCB.setChecked(true);
					enableDisableCB.setEnabled(false);
				}
			}
		}

		return view;
	}
}
