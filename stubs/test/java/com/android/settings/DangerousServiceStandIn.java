/*
 * Stand-in for the phone's Settings service, for runs under Robolectric: it does the service's
 * work on Robolectric's device. register() answers the bind intent (the action that is the
 * interface's class name) with it, as the phone's Settings app would. Robolectric refuses every
 * implicit service intent; ImplicitBinding (robolectric.properties) lets the device refuse them
 * only from targetSdkVersion 21 on, as Android does.
 */
package com.android.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowKeyguardManager;

public class DangerousServiceStandIn extends IDangerousService.Stub {

	private final Context mContext;

	private DangerousServiceStandIn(Context context) {
		mContext = context;
	}

	public static void register(Application application) {
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IDangerousService.class.getName()),
				new ComponentName("com.android.settings", "com.android.settings.DangerousService"),
				new DangerousServiceStandIn(application));
	}

	@Override
	public void setDeviceAdmin(String pkg, String receiverClass, boolean enable) {
		ComponentName admin = new ComponentName(pkg, receiverClass);
		DevicePolicyManager dpm = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Only Robolectric's record of active admins changes. The receiver gets no admin enabled
		// or disabled broadcast, as it would when Android activates or removes a device admin.
		if (enable) {
			shadowOf(dpm).setActiveAdmin(admin);
		} else {
			dpm.removeActiveAdmin(admin);
		}
	}

	@Override
	public void SetLockScreenToSlide() {
		ShadowKeyguardManager keyguard = shadowOf((KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE));
		keyguard.setIsDeviceSecure(false);
		keyguard.setIsKeyguardSecure(false);
	}

	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class ImplicitBinding extends ShadowContextImpl {
		@Override
		@Implementation
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(service);
			}
		}
	}
}
