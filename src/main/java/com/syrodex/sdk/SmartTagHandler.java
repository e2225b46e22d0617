/*
 * Loads an ad response's creative HTML into a new off-screen WebView. When the page finishes, it
 * injects script that hands the page's rtbcapi, cTyp and ad markup back through SmartTagBridge to
 * onSmartTagContent. That method posts to handler, strips CDATA markers into content, notifies the
 * SmartTagResultListener and cancels the timeout. If no content arrives within 3000 ms, the
 * timeout only stops loading and the listener is not called. content and the timeout fields are
 * shared across loads and reset by each loadSmartTag call.
 */
package com.syrodex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrodex.core.RfmLogger;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartTagHandler implements SmartTagHost {
		
		
	/**
	 * Created on the first load and reused for later WebViews.
	 */
	SmartTagWebViewClient webViewClient;
	
	/**
	 * Replaced on each load, so cancelTimeout removes only the most recent timeout.
	 */
	private Handler timeoutHandler;
	private Runnable timeoutRunnable;

	/**
	 * Times out waiting for smarttag to load.
	 */
	private final long timeoutMillis = 3000L;

	/**
	 * Reset to "" at the start of each load, then overwritten with the stripped body, or null,
	 * when content arrives.
	 */
	private String content = "";

	private SmartTagResultListener listener = null;
	
	/**
	 * Bound to the looper of the thread that constructs this object, so result delivery runs on
	 * that thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * 
	 * @param listener
	 */
	public SmartTagHandler (SmartTagResultListener listener) {
		
		this.listener = listener;
	}
	
	
	/**
	 * Loads SmartTag 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void loadSmartTag(AdResponse adResponse,Context context) {
		// A null response returns before any WebView or timeout is created, and the listener is
		// not called.
		if (adResponse == null)
			return;

		
		// A new WebView for each load; it is not added to any layout here.
		final WebView webView = new WebView(context); 

		content = "";
		// Enable DOM access
		webView.getSettings().setDomStorageEnabled(true);
		// Enable Geo
		webView.getSettings().setGeolocationEnabled(true);
		// Enable Javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// Enable Zoom
		webView.getSettings().setBuiltInZoomControls(true);

		webView.getSettings().setLoadWithOverviewMode(true);
		// Disable Caching
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		
		// local storage
		webView.getSettings().setDatabaseEnabled(true);

		// cookies
		CookieManager.getInstance().setAcceptCookie(true);
		
		if(RfmLogger.isVerboseEnabled() && adResponse.getCreative() != null && RfmLogger.isVerboseEnabled()) {
			Map<String,String> details = new WeakHashMap<String,String>();
			details.put("type", "load smarttag");
			details.put("desc", adResponse.getCreative().toString());
			RfmLogger.logWithData("SmartTagHandler", "adRequestStatus", details,5);
		}
		
		// The bridge name must match the SMT_TAG_IFC name that the injected script checks for.
		adResponse.setApi("rfm");
		webView.addJavascriptInterface(new SmartTagBridge(this), "SMT_TAG_IFC");
		
		if (webViewClient == null) {
			webViewClient = new SmartTagWebViewClient();
		}
		
		webView.setWebViewClient(webViewClient);
		// Returning true marks page alerts and console messages as handled, so they produce no
		// dialog or console output.
		webView.setWebChromeClient(new WebChromeClient() {

			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return true;
			}

			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				return true;
			}

		});
		

		// The creative's text is loaded as inline HTML, so getCreative must be non-null at this
		// point.
		webView.loadData(adResponse.getCreative().toString(), "text/html",
				"utf-8");


		timeoutHandler = new Handler();
		timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				if(RfmLogger.isVerboseEnabled()) {
					Map<String,String> details = new WeakHashMap<String,String>();
					details.put("type", "load smarttag");
					details.put("desc", "timedout, no response within "+String.valueOf(timeoutMillis)+ " milliseconds");
					RfmLogger.logWithData("SmartTagHandler", "adRequestStatus", details,5);
				}
				// This timeout path only stops loading; no result is delivered to the listener.
				webView.stopLoading();
			}
		};

		// Fires after 3000 ms unless onSmartTagContent has cancelled it first.
		timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
	}
	
	private class SmartTagWebViewClient extends WebViewClient {
		

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			try {
				// Navigations to rtb: URLs are consumed, and every other URL loads in the WebView.
				// A NullPointerException during parsing is logged and the load proceeds.
				if ("rtb".equals(Uri.parse(url).getScheme())) {
					result = true;
				}
			} catch (NullPointerException e) {
				if(RfmLogger.isErrorEnabled()) {
					Map<String,String> details = new WeakHashMap<String,String>();
					details.put("type", "load smarttag");
					details.put("error", e.toString());
					RfmLogger.logWithData("SmartTagHandler", "error", details,1);
				}
			}
			return result;
		}

		

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if(RfmLogger.isErrorEnabled()) {
				Map<String,String> details = new WeakHashMap<String,String>();
				details.put("type", "load smarttag");
				details.put("error", description);
				RfmLogger.logWithData("SmartTagHandler", "error", details,1);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		/**
		 * Runs only when the bridge object exists on the page. rtbad's outer HTML, or else
		 * jsonContent's inner HTML, and the cTyp content are read only when an rtbcapi element
		 * exists. Values that are not found are passed as null to getSmartTagContent.
		 */
		public void onPageFinished(WebView view, String url) {

			if ((view == null) || (url == null)) {
				return;
			}

			try {
				
				StringBuilder sb = new StringBuilder();
				sb.append("javascript:if(window['SMT_TAG_IFC'] != undefined )");
				sb.append("{  var rtbcapi = null;\tvar rtbAd = null;var cType = null;");
				sb.append("if( document.getElementsByName('rtbcapi')[0]){");
						sb.append("rtbcapi=document.getElementsByName('rtbcapi')[0].getAttribute('content');");
						sb.append("window.SMT_TAG_IFC.logMessage('printing rtbcapi '+rtbcapi);");
						sb.append("if(document.getElementsByName('cTyp')[0]){cType =document.getElementsByName('cTyp')[0].getAttribute('content');}");
						sb.append("if(document.getElementById('rtbad')){rtbAd = document.getElementById('rtbad').outerHTML;window.SMT_TAG_IFC.logMessage('case 1=');");
						sb.append("}else if (document.getElementById('jsonContent')){rtbAd = document.getElementById('jsonContent').innerHTML;window.SMT_TAG_IFC.logMessage('case 2='+rtbAd);}}");
				sb.append("window.SMT_TAG_IFC.logMessage(rtbAd);");
				sb.append("window.SMT_TAG_IFC.logMessage('end of content');");
				sb.append("window.SMT_TAG_IFC.getSmartTagContent(rtbAd,rtbcapi,cType);}");
				view.loadUrl(sb.toString());
							view.removeAllViews();
								
			} catch (Exception e) {
				if(RfmLogger.isVerboseEnabled()) {
					e.printStackTrace();
				}
				// A failure while injecting reports nulls, which reaches the listener as null
				// content.
				onSmartTagContent(null,null,null);

			}
			
		}
		
	}
	
	
	private void cancelTimeout() {
		if(timeoutHandler != null){
			timeoutHandler.removeCallbacks(timeoutRunnable);
		}
	}
	
	
	/**
	 * Reached from the WebView's JavaScript thread through the bridge, so the work is posted to
	 * handler.
	 */
	@JavascriptInterface
	public void onSmartTagContent(final String htmlBody,final String api,final String cType) {


		if(RfmLogger.isVerboseEnabled()) {
			Map<String,String> details = new WeakHashMap<String,String>();
			details.put("type", "load smarttag");
			details.put("api", api);
			details.put("cType", cType);
			details.put("htmlBody", htmlBody);
			RfmLogger.logWithData("SmartTagHandler", "adRequestStatus", details,5);
		}

		handler.post(new Runnable() {		
			public void run()
			{	
			
				if(htmlBody != null){
					try{
						// strip CDATA markers from the content
						Pattern pattern = Pattern.compile("(/\\*<!\\[(CDATA)\\[)|(/\\*<!--\\[(CDATA)\\[)|(<!\\[(CDATA)\\[)|(<!--\\[(CDATA)\\[)|(\\]\\]>\\*/)|(\\]\\]-->\\*/)|(\\]\\]>)|(\\]\\]-->)");
						Matcher matcher = pattern.matcher(htmlBody);
						content = matcher.replaceAll("");
						
					} catch(Exception e){
						// If the replace fails, content keeps its prior value, which is "" after a
						// fresh load.
						if(RfmLogger.isErrorEnabled()) {
							Map<String,String> details = new WeakHashMap<String,String>();
							details.put("type", "process smarttag");
							details.put("error", e.toString());
							RfmLogger.logWithData("SmartTagHandler", "error", details,1);
						}
					}
				}else{
					content = null;
				}
				
				// A null listener skips delivery, but the timeout is still cancelled.
				if(listener != null){
					listener.onSmartTagResult(content,api,cType);
				}
				
				cancelTimeout();
			}
		}); 
	}
	

}
