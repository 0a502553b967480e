/*
 * Inflates the webview layout and loads the address from the COMPANY_URL string resource into its
 * WebView; the activity does nothing more.
 */
package com.garralio.fastmeeting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.garralio.fastmeeting.R;

/**
 * The copyright page, opened from the settings screen.
 */
public class WebActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(getString(R.string.COMPANY_URL));
	}
}
