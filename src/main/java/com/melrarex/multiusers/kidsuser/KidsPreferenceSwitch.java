/*
 * Settings row with a switch whose checked state shows whether any kids profile exists on the
 * device. The state is computed again from UserManager each time the row is bound. Toggles go to
 * the listener passed to the four-argument constructor; the two-argument constructor passes null,
 * so toggling then reaches no listener.
 */
package com.melrarex.multiusers.kidsuser;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.melrarex.multiusers.R;

import java.util.List;

public class KidsPreferenceSwitch extends Preference {

	protected final Context mContext;
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

	public KidsPreferenceSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, null, null);
	}

	public KidsPreferenceSwitch(Context context, AttributeSet attrs,	Switch switchStatus, CompoundButton.OnCheckedChangeListener CheckedChangeListener) {
		super(context, attrs);

		setWidgetLayoutResource(R.layout.kids_switch_widget);

		mContext = context;
		mOnCheckedChangeListener =CheckedChangeListener;
	}

	@Override
	protected void onBindView(View view) {
		Switch switchview = (Switch)view.findViewById(R.id.autoupdate_toggle);
		if (switchview != null) {
			switchview.setChecked(isSwitchOn());
			// set the event handler
			switchview.setOnCheckedChangeListener(mOnCheckedChangeListener);
			switchview.setTrackResource(R.drawable.kids_switch_track);
			// The tag links the switch view back to this preference object.
			switchview.setTag(this);
		}
		super.onBindView(view);
	}


	private boolean isSwitchOn() {

		boolean isSwitch = false;

		UserManager mUserManager;

		mUserManager = (UserManager) mContext
				.getSystemService(Context.USER_SERVICE);

		// Passing true leaves out users that are being removed, so a profile being deleted does
		// not keep the switch on.
		List<UserInfo> users = mUserManager.getUsers(true);

		for (UserInfo user : users) {

			// 0x40000000 marks a kids profile
			if ((user.flags & 0x40000000) == 0x40000000) {

				isSwitch = true;
				break;
			}

		}

		return  isSwitch;


	}
}
