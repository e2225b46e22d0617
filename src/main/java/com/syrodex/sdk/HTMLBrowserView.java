package com.syrodex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser a creative opens its landing page in (extra cust_url). Closing it
 * broadcasts the action given in close_intent, so the ad returns to its displayed state.
 */
public class HTMLBrowserView extends Activity {

	private WebView webView;
	private String closeAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		load(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		load(intent);
	}

	private void load(Intent intent) {
		closeAction = intent.getStringExtra("close_intent");
		webView.loadUrl(intent.getStringExtra("cust_url"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (closeAction != null) {
			sendBroadcast(new Intent(closeAction).setPackage(getPackageName()));
		}
		webView.destroy();
		super.onDestroy();
	}
}
