/*
 * Stand-in for Google Analytics v2's Tracker, which no registry serves: it logs each event and
 * sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("Tracker", "sendEvent " + category + " " + action + " " + label + " " + value);
	}
}
