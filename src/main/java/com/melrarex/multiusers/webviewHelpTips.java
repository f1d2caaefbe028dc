/*
 * Fills the screen with a WebView and loads the URL extra as given; the tests pass section anchors
 * of the bundled help page.
 */
package com.melrarex.multiusers;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Help page: loads the "URL" extra, a section of the bundled MultiUser.html.
 */
public class webviewHelpTips extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView helpView = new WebView(this);
		setContentView(helpView);
		helpView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
