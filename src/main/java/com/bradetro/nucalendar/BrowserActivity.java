package com.bradetro.nucalendar;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import util.Util;

/**
 * Shows the page of the "eventUrl" extra in a WebView, under the title of the "titleStrId" extra.
 */
public class BrowserActivity extends BaseActivity {
	public static final String ARG_EVENT_URL = "eventUrl";
	public static final String ARG_TITLE_STR_ID = "titleStrId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		TextView titleL = (TextView) findViewById(R.id.label_title);
		titleL.setText(Util.getStringResourceByName(this, getIntent().getIntExtra(ARG_TITLE_STR_ID, R.string.app_name)));

		WebView webView = (WebView) findViewById(R.id.webview);
		// Links open inside this screen rather than in another browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(ARG_EVENT_URL));
	}
}
