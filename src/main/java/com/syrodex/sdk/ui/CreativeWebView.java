/*
 * Renders an HTML ad creative in a WebView and decides whether each navigation, scheme link or
 * JavaScript dialog may run, based on whether the user has touched the ad or a landing view is
 * showing. loadAdContent loads the creative. ViewClient.onPageFinished then calls reportAdLoaded,
 * which lifts interstitials into a full-screen overlay with showOverlay. Clicks pass through
 * shouldOverrideUrlLoading, which dispatches to dialer, SMS, external intents, the in-app browser
 * activity, or "rfmjs"/"mbsjs" commands that expand (showExpanded) or close (closeAd) the ad.
 * showOverlay and showExpanded must run before closeInterstitial and closeBanner, because they
 * record the static parentRef and childIndex and the field originalLayoutParams that the close
 * methods use to put the view back. A broadcast receiver turns the browser's dismissal into
 * listener callbacks, and cleanUp unregisters it and destroys the view.
 */
package com.syrodex.sdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.syrodex.core.AdInfoListener;
import com.syrodex.core.AdUtils;
import com.syrodex.core.AdvertisingInfoTask;
import com.syrodex.core.RfmJsBridge;
import com.syrodex.core.RfmLogger;
import com.syrodex.icons.EmbeddedIcon;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.HTMLBrowserView;
import com.syrodex.sdk.AdStateMachine.AdState;
import com.syrodex.sdk.AdStateMachine.StateQuery;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class is the WebView that is used to render ads and interstitials.
 */

@SuppressLint("ClickableViewAccessibility")
class CreativeWebView extends BaseWebView implements AdInfoListener,
		RfmJsBridge.DeviceInfoListener {

	/**
	 * Callbacks to the owner. In the full-screen callbacks, true means the external browser
	 * activity is involved (openInBrowser, DismissReceiver) and false means the in-place expansion
	 * (showExpanded, closeBanner).
	 */
	public interface Listener {

		void onFullScreenWillOpen(boolean browser);

		void onFullScreenDisplayed(boolean navigateToBrowser);

		void onFullScreenWillClose(boolean browser);

		void onFullScreenDismissed(boolean browser);

		void onBrowserOpened();

		void onBrowserClosed();

		void onLoadError(final String error);

		void onInterstitialClosed();

		void onInterstitialWillClose();

		void onAutoRedirectBlocked(final String message);

		void onUserTouch();

		void onAdLoaded();

		void onUserReport();
	}

	/**
	 * Stops openInBrowser from starting a second browser activity until DismissReceiver resets it;
	 * being static, one flag covers every instance.
	 */
	private static boolean browserOpen = false;
	private static Integer closeDelayMs = 2000;
	/**
	 * Position this view held in its original parent, saved when it is moved into a wrapper and
	 * used to reinsert it on close; static, so shared by all instances.
	 */
	private static int childIndex = 0;
	/**
	 * Expanded-ad rectangles in dp, scaled by density for the "bannerclick" command; at density
	 * 2.0, portrait becomes 640x854 px at (0,10) and landscape 640x534 px.
	 */
	private static int landscapeLeft = 0;
	private static int landscapeTop = 5; 
	private static int landscapeWidth = 320;
	private static int landscapeHeight = 267;
	private static int portraitLeft = 0;
	private static int portraitTop = 5; 
	private static int portraitWidth = 320;
	private static int portraitHeight = 427;
	static final FrameLayout.LayoutParams fillCenterParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	/**
	 * Parent the view was detached from by showOverlay or showExpanded; the close methods read it
	 * with get() and then clear() it.
	 */
	private static SoftReference<ViewGroup> parentRef;
	private DismissReceiver dismissReceiver;
	private ChromeClient chromeClient;
	private ViewClient viewClient;
	private ImageButton closeButton;
	/**
	 * Black full-screen host for HTML5 custom (video) views; created only when the ad is overlaid
	 * or expanded, so onShowCustomView refuses while it is null.
	 */
	private FrameLayout customViewContainer;
	/**
	 * Custom view currently on screen, or null; onKeyDown and onHideCustomView test it to know
	 * whether a video is showing.
	 */
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private VideoView videoView;

	//resource ids
	private int closeButtonId = 1004;
	/**
	 * Fixed ids for generated views, so later methods can find the wrapper, placeholder and
	 * container through getRootView().findViewById.
	 */
	private int wrapperId = 2001;
	private int placeholderId = 2002;
	private int backgroundId = 2003;
	private Listener listener;
	private float density;
	private int orientation;
	private RfmJsBridge jsBridge;
	/**
	 * Layout params the view had in its host layout, reapplied when it is moved back there.
	 */
	private ViewGroup.LayoutParams originalLayoutParams;
	/**
	 * Set by cleanUp just before it loads about:blank, so that page's onPageFinished returns early
	 * instead of reporting a loaded ad.
	 */
	private boolean skipPageFinished = false;
	protected AdvertisingInfoTask adController = null;
	private StateQuery adState;

	/**
	 * If WebViewDatabase is unavailable, the constructor returns before initSettings, so the view
	 * gets no settings, clients, JS bridge or dismiss receiver. It still creates the invisible
	 * mediator WebView and stores the listener and state.
	 */
	@TargetApi(11)
	public CreativeWebView(Context context, AttributeSet attrs,
			Listener adViewCore, StateQuery state, TouchGesture delegate) {
		super(context, attrs, delegate);	

		// The invisible WebView made here is removed in onPageFinished and again in cleanUp.
		MediatorUtils.createInvisibleWebView(context);
		setListener(adViewCore);
		
		this.adState = state;
		WebViewDatabase db = WebViewDatabase.getInstance(context);
		if(db == null){			
			if (RfmLogger.isErrorEnabled()) {
			RfmLogger
					.logError(
							"RFMCreativeView",
							"adinitialization",
							"Disabling ad webview because local cache file is inaccessbile.see bug : http://code.google.com/p/android/issues/detail?id=10789");
			}
			return;
		}
	
		initSettings(context, attrs);		
		// Software rendering is forced on API 11+ whenever AdUtils does not report hardware
		// acceleration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !AdUtils.isHardwareAccelerated()) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Stores the inherited touch flag that isReady reads, and notifies the listener on every call,
	 * including when touched is false.
	 */
	@Override
	protected void setHasDetectedUserTouch(boolean touched){
		userTouched = touched;
		if(listener != null){
			listener.onUserTouch();
		}
	}
	
	/**
	 * Must run before any content loads: it installs the view and chrome clients that filter
	 * navigation and dialogs. It caches density for dp-to-pixel sizing, binds the JS bridge to
	 * this view and registers the dismiss receiver. Geolocation is enabled here, but ChromeClient
	 * denies every page request for it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initSettings(Context context, AttributeSet attrs) {
		this.setBackgroundColor(0x00000000);
		WebSettings webSettings = this.getSettings();

		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		this.setScrollbarFadingEnabled(true);
		this.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		if (viewClient == null) {
			viewClient = new ViewClient();
		}
		this.setWebViewClient(viewClient);
		setupClients();
		if (chromeClient == null) {
			chromeClient = new ChromeClient();
		}
		this.setWebChromeClient(chromeClient);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Pixels per dp, used to size the expanded rectangle and the close button.
		density = metrics.density;

		// Orientation captured once at setup; bannerclick reads the live value through
		// getOrientation instead.
		orientation = context.getResources().getConfiguration().orientation;		
		// Handles intercepted RFM JS requests in ViewClient and builds the device-info script in
		// onComplete.
		jsBridge = new RfmJsBridge(this);
		this.setFocusable(true);
		registerDismissReceiver();
	}

	/**
	 * Receives the dismissal action that openInBrowser gives HTMLBrowserView as "close_intent".
	 * When the browser was opened from a landing or interstitial, only onBrowserClosed fires. When
	 * it was opened from a banner, the full-screen close pair fires with browser=true. browserOpen
	 * is reset in every case, so another link can open the browser.
	 */
	private class DismissReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.syrodex.sdk.rfmad.rfmbrowser.dismissed".equals(action)) {

				if (adState.isBrowserLanding() || adState.isBrowserInterstitial()) {
					if(listener != null){
						listener.onBrowserClosed();
					}					
				}else if(adState.isLandingOrBrowserDisplayed() || adState.isInterstitial()) {
					if (listener != null) {						
						listener.onFullScreenWillClose(true);											
						listener.onFullScreenDismissed(true);
					}
				}
				browserOpen = false;
			}
		}

	}

	/**
	 * One receiver instance is kept per view so cleanUp can unregister the same object that was
	 * registered.
	 */
	private void registerDismissReceiver() {
		if (dismissReceiver == null) {
			dismissReceiver = new DismissReceiver();
		}
		getContext().registerReceiver(dismissReceiver,
				new IntentFilter("com.syrodex.sdk.rfmad.rfmbrowser.dismissed"));
	}

	/**
	 * Loads the creative string as HTML against baseUrl, so relative resources resolve from it. A
	 * null response or null content only produces a debug log; the listener is not told.
	 */
	protected void loadAdContent(final AdResponse response, final String baseUrl) {
		if (response != null) {
			String content = response.getCreative().toString();
			if (RfmLogger.isVerboseEnabled()) {
				RfmLogger.logVerbose("RFMCreativeView",
						"adRequestStatus", "content " + content);
			}
			if(content != null){
				this.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);				
			}else if (RfmLogger.isDebugEnabled()) {
				Map<String, String> error = new WeakHashMap<String, String>();
				error.put("desc", "no creative info available");
				error.put("type", "ad load failed");
				RfmLogger.logWithData("RFMCreativeView",
						"adRequestStatus", error, 4);
			}
		} else if (RfmLogger.isDebugEnabled()) {
			Map<String, String> error = new WeakHashMap<String, String>();
			error.put("desc", "invalid response from RFM Server");
			error.put("type", "ad load failed");
			RfmLogger.logWithData("RFMCreativeView",
					"adRequestStatus", error, 4);
		}
	}

	/**
	 * Teardown order: unregister the dismiss receiver (failures such as a receiver already removed
	 * are logged and swallowed), drop the invisible WebView, then blank and destroy this view, and
	 * finally reset the advertising-info task. The view is unusable afterwards.
	 */
	protected void cleanUp() {
		if (dismissReceiver != null) {
			try {
				if (RfmLogger.isVerboseEnabled()) {
					Map<String, String> message = new WeakHashMap<String, String>();
					message.put("desc",
							"Unregister Broadcast Receiver");
					message.put("type", "unregister receiver");
					RfmLogger.logWithData("RFMCreativeView", "cleanUp",
							message, 5);
				}

				getContext().unregisterReceiver(dismissReceiver);
			} catch (Exception e) {
				if (RfmLogger.isDebugEnabled()) {
					Map<String, String> warning = new WeakHashMap<String, String>();
					warning.put("error", e.toString());
					warning.put("desc", "Unregister Broadcast Receiver");
					warning.put("type", "unregister receiver");
					RfmLogger.logWithData("RFMCreativeView", "error",
							warning, 4);
				}
			}
		} else if (RfmLogger.isVerboseEnabled()) {
			Map<String, String> message = new WeakHashMap<String, String>();
			message.put("desc",
					"Failed to unregister, receiver missing");
			message.put("type", "unregister receiver");
			RfmLogger.logWithData("RFMCreativeView", "cleanUp",
					message, 5);
		}
		
		try{
			MediatorUtils.removeInvisibleWebView();
		}catch(Exception e){
			
		}
		
		try {
			clearHistory();
			// Set before about:blank loads so the resulting onPageFinished is consumed without
			// reporting an ad load.
			skipPageFinished = true;
			clearCache(true);
			loadUrl("about:blank");
			removeAllViews();
			destroy();	
		} catch (Exception e) {
			//do nothing
		}
		if (adController != null) {
			adController.reset();
		}		
	}

	/**
	 * Gate for user-initiated actions. It is false while a banner or interstitial request is in
	 * flight (state names compared ignoring case). Otherwise it is true only after a user touch or
	 * while a landing or browser view is displayed.
	 */
	@Override
	protected boolean isReady() {
		if(adState.getCurrentState().name().equalsIgnoreCase(AdState.BANNER_REQ.name())
				|| adState.getCurrentState().name().equalsIgnoreCase(AdState.INTERSTITIAL_REQ.name())) 
			return false;
		
		if(userTouched || adState.isLandingOrBrowserDisplayed()){			
			return true;
		}
		return false;
	}

	/**
	 * Reports something the gate blocked to the listener; the message is the URL or a prefixed
	 * dialog text.
	 */
	void sendEvent(final String message) {
		if (listener != null) {
			listener.onAutoRedirectBlocked(message);
		}
	}

	/**
	 * Back while a custom view is shown closes that view and consumes the key instead of
	 * navigating the WebView.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK && customView != null) {
			chromeClient.onHideCustomView();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Reads the live configuration on each call, so a rotation after setup is reflected.
	 */
	public int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	private class ViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {			
			super.onPageStarted(view, url, favicon);	
		}

		/**
		 * Errors on URLs containing the RFM JS host string are only logged, because those requests
		 * are answered locally. Other failures, including a null failingUrl, go to the listener as
		 * description followed by code, e.g. "net::ERR_NAME_NOT_RESOLVED" with -2 gives
		 * "net::ERR_NAME_NOT_RESOLVED-2".
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (RfmLogger.isDebugEnabled()) {
				Map<String, String> error = new WeakHashMap<String, String>();
				error.put("error", description);
				error.put("code", Integer.toString(errorCode));
				error.put("falingURL", failingUrl);
				error.put("type", "adload");
				RfmLogger.logWithData("RFMCreativeView",
						"error", error, 4);
			}
			// failures of intercepted RFM JS requests are not reported
			if(failingUrl == null || !failingUrl.contains("rfm_js.rfm.rubiconproject")){
				reportLoadFailure(description+errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		/**
		 * Only the first finished load per ad state is reported. Loads that finish while a banner,
		 * landing or browser view is shown, or in the init state, do not call reportAdLoaded
		 * again.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			String pageTitle = view.getTitle();
			//deallocate invisible webview onPageFinished = complete
			MediatorUtils.removeInvisibleWebView();		
			if(skipPageFinished){
				skipPageFinished = false;
				return;
			}
			if (!(adState.isBannerDisplayed() || adState.isLandingOrBrowserDisplayed() || adState.isInit())) {
				reportAdLoaded(pageTitle);
			}
			super.onPageFinished(view, url);
		}

		/**
		 * Returning true keeps the WebView from loading the URL itself. About URLs always load.
		 * Otherwise schemes are matched in this order: tel, sms (a prefix match, so "smsto:" also
		 * counts), deep link or market, "mbsjs"/"rfmjs" commands, RFM JS host, "rtb", then
		 * http(s). Each of these except about URLs and unmatched schemes is reported as blocked
		 * when isReady is false.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;
			if (URLUtil.isAboutUrl(url)) {
				return false;
			}
			boolean clicked = isReady();
			if (url.startsWith("tel:")) {
				if (!clicked) {
					sendEvent(url);
				} else {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						getContext().startActivity(intent);
					} catch (Exception e) {
						if (RfmLogger.isErrorEnabled()) {
							Map<String, String> error = new WeakHashMap<String, String>();
							error.put("error", e.toString());
							error.put("desc",
									"Failed to launch phone activity");
							error.put("type", "open telephony");
							RfmLogger.logWithData("RFMCreativeView",
									"error", error, 1);
						}

						if (RfmLogger.isVerboseEnabled()) {
							e.printStackTrace();
						}
					}
				}
			} else if (url.startsWith("sms")) {
				if (!clicked) {
					sendEvent(url);
				} else {

					try {
						MediatorUtils.openSms(getContext(), url);
					} catch (Exception e) {
						if (RfmLogger.isErrorEnabled()) {
							RfmLogger.logVerbose("RFMCreativeView",
									"error", "Device does not support Sms");
						}
						if (RfmLogger.isVerboseEnabled()) {
							e.printStackTrace();
						}
					}
				}
			} else if (AdUtils.isDeepLink(url) || AdUtils.isMarketUrl(url)) {
				if (!clicked) {
					sendEvent(url);
				} else {
					openExternal(url);
				}
			} else if (url.startsWith("mbsjs")
					|| url.startsWith("rfmjs")) {
				if (!clicked) {
					sendEvent(url);
					return result;
				}
				boolean handled = false;
				String[] arr = url.split("::");				
				if (RfmLogger.isVerboseEnabled()) {
					RfmLogger.logVerbose("RFMCreativeView",
							"rfmjsevent", url);
				}
				if(arr.length > 2 &&  "event".equals(arr[1])){
					String event = arr[2];
					if ("closelanding".equals(event)) {
						handled = closeAd();
					} else if ("bannerclick".equals(event)) {
						// The expanded rectangle follows the current orientation and is converted
						// from dp to pixels before showExpanded places the wrapper.
						if(getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
							handled = showExpanded((int) (landscapeLeft * density), (int) (landscapeTop * density),
								 (int) (landscapeWidth * density), (int) (landscapeHeight * density), false);							
						}else{							
							handled = showExpanded((int) (portraitLeft * density), (int) (portraitTop * density),
								 (int) (portraitWidth * density), (int) (portraitHeight * density), true);							
						}
					}else if ("opencusturl".equals(event)) {
						if(arr.length > 3){
							handled = openInBrowser(arr[3]);
						}
					}else if ("browser".equals(event)) {
						if(arr.length > 3){
							handled = openUrl(arr[3]);
						}
					}else if ("map".equals(event)) {
						if(arr.length > 3){
							handled = openMap(arr[3]);
						}
					}						
				}
				// An unknown event name, a missing argument or a first part other than "event"
				// leaves handled false, so false is returned.
				result = handled;
			} else if (url.contains("rfm_js.rfm.rubiconproject")) {
				//do nothing, already intercepted by view.
			} else if (url.startsWith("rtb")) {
				//do nothing, OpenRTB internal call
			} else if(URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)){
				// Plain web links open in the in-app browser activity, never inside this ad view.
				if (!clicked) {
					sendEvent(url);
				} else {
					result =  openInBrowser(url);
				}
			}else{
				// Any other scheme is loaded into this same view.
				view.loadUrl(url);	
				result = false;
			}
			return result;
		}

		/**
		 * Both helpers hand the URL to openExternal and return true even when no activity can take
		 * it.
		 */
		private boolean openMap(String url) {
			if (RfmLogger.isDebugEnabled()) {
				RfmLogger.logDebug("RFMCreativeView",
						"openmap", url);
			}
			openExternal(url);// open in Google maps
			return true;
		}

		private boolean openUrl(String url) {
			if (RfmLogger.isDebugEnabled()) {
				RfmLogger.logDebug("RFMCreativeView",
						"openurl", url);
			}
			openExternal(url);
			return true;
		}

		/**
		 * NEW_TASK is added because the view's context is not assumed to be an Activity; a launch
		 * failure is logged at error level whatever the log setting.
		 */
		private void openExternal(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (RfmLogger.isDebugEnabled()) {
				RfmLogger.logDebug("RFMCreativeView",
						"opentask", url);
			}
			try {
				getContext().startActivity(intent);
			} catch (Exception e) {
				RfmLogger.logError("RFMCreativeView",
						"error",
						"Failed to launch url " + url
								+ e.getLocalizedMessage());
			}
		}

		/**
		 * Every non-bridge load error reaches the listener through here; the logging depends on
		 * the debug level.
		 */
		private void reportLoadFailure(String error) {
			if (RfmLogger.isDebugEnabled()) {
				Map<String, String> failure = new WeakHashMap<String, String>();
				failure.put("src", "RFMCreativeView");
				failure.put("desc", "Failed to load creative content");
				failure.put("error", error);
				RfmLogger.logWithData("RFMCreativeView",
						"error", failure, 4);
			}
			if (listener != null) {
				listener.onLoadError(error);
			}
		}

		/**
		 * Requests to the RFM JS host never reach the network. The bridge runs the command encoded
		 * in the URL, and RfmJsBridge.consoleResponse(url) supplies the response body. All other
		 * requests load normally.
		 */
		@Override
		@TargetApi(11)
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			WebResourceResponse response = null;
			if (url != null && url.contains("rfm_js.rfm.rubiconproject")) {
				if (RfmLogger.isVerboseEnabled()) {
					RfmLogger.logVerbose("RFMCreativeView",
							"rfmJS",
							"Intercepting RFM JS request  " + url);
				}
				boolean handled = jsBridge.handleUrl(url);
				if (handled) {
					if (RfmLogger.isVerboseEnabled()) {
						RfmLogger.logVerbose("RFMCreativeView",
								"rfmJS", "RFM_JS command executed");
					}
				}
				response = RfmJsBridge.consoleResponse(url);
			} else {
				response = super.shouldInterceptRequest(view, url);
			}
			return response;
		}

		/**
		 * Below API 11 shouldInterceptRequest is not called, so bridge commands are run here
		 * instead; on newer devices this does nothing.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && url.contains("rfm_js.rfm.rubiconproject")) {
				if (RfmLogger.isVerboseEnabled()) {
					RfmLogger.logVerbose("RFMCreativeView",
							"rfmJS",
							"Intercepting RFM JS request from onLoadResource, " + url);
				}
				boolean handled = jsBridge.handleUrl(url);
				if (handled) {
					if (RfmLogger.isVerboseEnabled()) {
						RfmLogger.logVerbose("RFMCreativeView",
								"rfmJS", "RFM_JS command executed");
					}
				}
			}
		}
		
	}

	/**
	 * Interstitials are moved into the overlay before onAdLoaded fires, so the listener sees the
	 * ad already full screen.
	 */
	private void reportAdLoaded(String title) {
		if (RfmLogger.isDebugEnabled()) {
			Map<String, String> success = new WeakHashMap<String, String>();
			success.put("desc", "Loaded Ad");
			success.put("type", "adload");
			RfmLogger.logWithData("RFMCreativeView",
					"adRequestStatus", success, 4);
		}		

		// Interstitials are shown as an overlay once loaded
		if(adState.isInterstitial()){	
			showOverlay();
		}
		
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	private class ChromeClient extends WebChromeClient {

		/**
		 * Returning true marks each console message as handled; it is only written to the SDK log
		 * at debug level.
		 */
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			try {
				if (RfmLogger.isDebugEnabled()) {
					RfmLogger.logDebug("RFMCreativeView",
							"jsconsole",
							"JS onConsoleMessage:" + consoleMessage.message() + " " + consoleMessage.sourceId());

				}
			} catch (Exception e) {
				//do nothing
			}
			return true;
		}

		//this gets called only if Alert is called from JS
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			try {
				if (RfmLogger.isVerboseEnabled()) {
					Map<String, String> properties = new WeakHashMap<String, String>();
					properties.put("desc", message);
					properties.put("type", "jsalert");
					RfmLogger.logWithData("RFMCreativeView",
							"rfmJS", properties, 4);
				}		
				boolean clicked = isReady();
				if (!clicked) {
					if (result != null) {
						result.confirm();
					}
					if(listener != null){
						listener.onAutoRedirectBlocked("jsalert: "+message);
					}
				} else {
					// After a touch the WebView shows the dialog, which resolves the result.
					return false;
				}
			} catch (Exception e) {
				if (RfmLogger.isDebugEnabled()) {
					RfmLogger.logDebug("RFMCreativeView",
							"error", "Exception on JsPrompt, "
									+ e.toString());
				}
			}
			return true;
		}

		//this gets called only if Confirm is called from JS
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			try {
				if (message != null) {
					if (RfmLogger.isDebugEnabled()) {
						Map<String, String> properties = new WeakHashMap<String, String>();
						properties.put("desc", message);
						properties.put("type", "jsconform");
						RfmLogger.logWithData("RFMCreativeView",
								"rfmJS", properties, 4);
					}
				}
				boolean clicked = isReady();
				if (!clicked) {
					if (result != null) {
						result.confirm();
					}
					sendEvent("jsconfirm:" + message);				
				} else {
					return false;
				}
			} catch (Exception e) {
				if (RfmLogger.isDebugEnabled()) {
					RfmLogger.logDebug("RFMCreativeView",
							"error", "Exception on JsConfirm, "
									+ e.toString());
				}
			}
			return true;
		}

		//this gets called only if Prompt is called from JS
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			try {
				if (message != null) {
					if (RfmLogger.isDebugEnabled()) {
						Map<String, String> properties = new WeakHashMap<String, String>();
						properties.put("desc", message);
						properties.put("type", "jsprompt");
						RfmLogger.logWithData("RFMCreativeView",
								"rfmJS", properties, 4);
					}
				}
				boolean clicked = isReady();
				if (!clicked) {
					if (result != null) {
						result.confirm();
					}
					sendEvent("jsprompt:" + message);				
				} else {
					return false;
				}
			} catch (Exception e) {
				if (RfmLogger.isDebugEnabled()) {
					RfmLogger.logVerbose("RFMCreativeView",
							"error", "Exception on JsPrompt, "
									+ e.toString());
				}
			}
			return true;
		}

		@Override
		public View getVideoLoadingProgressView() {			
			// A new spinner is returned on each call as the video loading placeholder.
			return new ProgressBar(getContext());
		}

		/**
		 * A custom view is accepted only after the ad has been overlaid or expanded, because only
		 * then do the wrapper and black container exist. Otherwise the callback is told at once
		 * that the view is hidden. On success this WebView and the wrapper are hidden and the
		 * custom view fills the container. A focused VideoView inside a FrameLayout also gets a
		 * media controller, window-fullscreen flags (its context is cast to Activity) and the
		 * listeners below, then starts playing.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			try {				
				// Only an expanded or interstitial ad has a wrapper and a container for the custom view.
				if (customViewContainer == null || getRootView().findViewById(wrapperId) == null) {
					callback.onCustomViewHidden();
					return;
				}
				setVisibility(GONE);
				getRootView().findViewById(wrapperId).setVisibility(INVISIBLE);
				customViewCallback = callback;
				// While a custom view is already on screen, a second one is refused through its
				// callback.
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				customViewContainer.addView(view);
				customView = view;
				customViewContainer.setVisibility(View.VISIBLE);
				if (view instanceof FrameLayout) {
					FrameLayout frame = (FrameLayout) view;
					if (frame.getFocusedChild() instanceof VideoView) {
						VideoView video = (VideoView) frame.getFocusedChild();
						videoView = video;
						MediaController ctrl = new MediaController(getContext());
						videoView.setMediaController(ctrl);
						Activity activity = (Activity) videoView.getContext();
						activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
						// On completion each cleanup step has its own try, so a failure stopping
						// playback still lets the player be released and the layout restored by
						// onHideCustomView.
						videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mediaPlayer) {
								try {
									if (videoView != null) {
										videoView.stopPlayback();
										videoView = null;
									}
									customViewCallback.onCustomViewHidden();                
								} catch (Exception e) {
									if (RfmLogger.isErrorEnabled()) {
										RfmLogger.logError("RFMCreativeView",
												"error", "Error while stopping media player"
														+ e.getLocalizedMessage());
									}								
								}
								try {								
									mediaPlayer.stop();
									mediaPlayer.release();					                
								} catch (Exception e) {
									if (RfmLogger.isErrorEnabled()) {
										RfmLogger.logError("RFMCreativeView",
												"error", "Error while stopping media player"
														+ e.getLocalizedMessage());
									}

								}
								onHideCustomView();
							}
						});

						// Playback errors are logged with hex codes, e.g. err 1 and extra -1004
						// log as "1" and "fffffc14". The player is stopped, reset and released,
						// and returning false leaves the rest to VideoView's default error
						// handling.
						videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int err,
									int extra) {

								RfmLogger.logError("RFMCreativeView",
										"error", String.format("MP onError err:%x,xtra=%x",err,extra));
								try{
									mp.stop();
									mp.reset();
									mp.release();
								}catch(Exception e){
									RfmLogger.logError("RFMCreativeView",
											"error", "Error while ending media player "+e.getMessage());
								}
								return false;
							}
						});

						// Only Back is consumed; it stops playback, tells the WebView the custom
						// view is gone and restores the ad layout. Other keys pass through.
						videoView.setOnKeyListener(new OnKeyListener() {

							@Override
							public boolean onKey(View view, int keyCode, KeyEvent event) {

								boolean consume = false;
								if (RfmLogger.isVerboseEnabled()) {
									RfmLogger.logVerbose("RFMCreativeView",
											"adEvent", "Custom view container key event:"+keyCode);
								}								
								if(keyCode == KeyEvent.KEYCODE_BACK) {									
									try {
										if (view instanceof VideoView) {
											((VideoView)view).stopPlayback();

										}					                
									} catch (Exception e) {
										if (RfmLogger.isErrorEnabled()) {
											RfmLogger.logError("RFMCreativeView",
													"error", "Error on key event while playing MP "+e.getMessage());
										}

									}
									customViewCallback.onCustomViewHidden();
									onHideCustomView();	
									consume = true;
								}
								return consume;
							}
						});
						videoView.requestFocus(View.FOCUS_DOWN);
						videoView.start();
					}
				}
			} catch (Exception e) {
				if (RfmLogger.isErrorEnabled()) {
					RfmLogger.logError("RFMCreativeView",
							"error", "Problems while displaying custom view, e.g. playing MP "+ e.getMessage());
				}
			}
		}
		
		/**
		 * Does nothing when no custom view is shown. Otherwise the wrapper and this view become
		 * visible again even if removing the custom view failed.
		 */
		@Override
		public void onHideCustomView() {
			if (customView == null)
				return;
			try {
				customView.setVisibility(GONE);
				customViewContainer.removeView(customView);
			} catch (Exception e) {				
				if (RfmLogger.isErrorEnabled()) {
					RfmLogger.logError("RFMCreativeView",
							"error", "Problems while hiding custom view for embedded video ");
					e.printStackTrace();
				}
			}
			customView = null;	
			customViewContainer.setVisibility(GONE);
			getRootView().findViewById(wrapperId).setVisibility(VISIBLE);
			setVisibility(VISIBLE);
		}

		/**
		 * Geolocation is switched on in the settings, but every page request for it is denied
		 * here.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback){
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// refuse geolocation without remembering the decision
			callback.invoke(origin, false, false);
		}
	}

	private void setupClients() {
	}

	/**
	 * Creates wrapper FrameLayout, attaches WebView into it. This layout is
	 * rendered in place of WebView layout. Displays close button.
	 * 
	 * @return always true.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private boolean showOverlay() {
		// The wrapper takes this view's place in its current parent, unlike showExpanded, which
		// attaches it to the activity content view. closeInterstitial removes it from parentRef
		// for that reason.
		FrameLayout frame = new FrameLayout(getContext());
		ViewGroup parent = (ViewGroup) getParent();
		if (parent == null || frame == null) {
			return true;
		}
		// Touches that the web view and close button do not take stop at the wrapper instead of
		// reaching views underneath.
		frame.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		frame.setBackgroundColor(0x00000000);
		frame.setId(wrapperId);

		int index = 0;
		int children = parent.getChildCount();

		// Finds this view's slot; if the view is not a child, index ends equal to the child count.
		// With three children and this at slot 1, childIndex is 1 and the placeholder pushes this
		// view to slot 2 before it is removed.
		for (index = 0; index < children; index++) {
			if (parent.getChildAt(index) == this) {
				break;
			}
		}

		childIndex = index;
		//replace webview with placeholder view		
		FrameLayout placeholderView = new FrameLayout(getContext());
		placeholderView.setId(placeholderId);
		ViewGroup.LayoutParams currentParams = getLayoutParams();
		// The placeholder takes the same layout params, so the host layout keeps its space while
		// the ad is overlaid; the close methods find it by placeholderId and remove it.
		parent.addView(placeholderView, index, currentParams);
		originalLayoutParams = currentParams;		
		
		parent.removeView(this);

		parentRef = new SoftReference<ViewGroup>(parent);

		RelativeLayout.LayoutParams fill = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);

		frame.addView(this, fill);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		addCloseButton(frame);		
		// The container is made once per instance and added before the wrapper, so it sits
		// underneath until a custom view makes it visible.
		if (customViewContainer == null) {
			customViewContainer = new FrameLayout(getContext());

			if (customViewContainer != null && parent != null) {
				customViewContainer.setBackgroundColor(Color.BLACK);
				customViewContainer.setId(backgroundId);
				customViewContainer.setVisibility(View.GONE);
				parent.addView(customViewContainer, params);
			}
		}

		// The wrapper is added last, so it draws above the parent's other children and the
		// container.
		parent.addView(frame, params);
		requestFocus(View.FOCUS_DOWN);
		setScrollbarsEnabled(true);
		return true;
	}

	/**
	 * The button is created once and reused. It is 50 dp square in the top-right corner, e.g. 150
	 * px at density 3.0, and closes through closeAd.
	 */
	synchronized private void addCloseButton(ViewGroup parent) {
		if (closeButton == null) {
			closeButton = new ImageButton(getContext());
		}
		updateCloseIcon();
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		int dp50 = (int) (50 * density);
		int dp50b = (int) (50 * density);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp50, dp50b);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		closeButton.setLayoutParams(params);
		closeButton.setId(closeButtonId);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {	
				closeAd();
			}
		});

		try {
			// A view can have only one parent, so the button is taken off its previous wrapper
			// before addView; otherwise addView would throw.
			ViewParent parentView = closeButton.getParent();		
			if (parentView != null) {
				((ViewGroup) parentView).removeView(closeButton);
			}
		} catch (Exception e) {
			if (RfmLogger.isVerboseEnabled()) {
				e.printStackTrace();
			}
		}	
		
		try{
			parent.addView(closeButton);
		}catch(Exception e){
			if (RfmLogger.isVerboseEnabled()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each measure pass hands the parent-imposed spec sizes, not the final measured size, to the
	 * inherited setScreenSize.
	 */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setScreenSize(width, height);

	}

	private void updateCloseIcon() {

		try {
			if (closeButton != null) {
				closeButton.setImageDrawable(
						EmbeddedIcon.CLOSE_INDICATOR.toDrawable(getContext()));
			}
		} catch (Exception e) {
			if (RfmLogger.isVerboseEnabled()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates wrapper FrameLayout, attaches WebView into it. This layout is
	 * added to the activity content view. Displays close button.
	 * 
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @param portrait
	 * @return always true.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private boolean showExpanded(int left, int top, int width, int height,
			boolean portrait) {

		// The expanded wrapper is attached to the activity's content view rather than the original
		// parent, so it can cover the whole screen; closeBanner removes it from there.
		ViewGroup content = (FrameLayout) getRootView().findViewById(
				android.R.id.content);

		FrameLayout frame = new FrameLayout(getContext());
		ViewGroup parent = (ViewGroup) getParent();
		if (parent == null || content == null || frame == null) {
			return true;
		}

		// Full-screen open events fire only when a banner is the current state, with browser=false
		// for this in-place expansion.
		if (adState.isBannerDisplayed()) {
			if (listener != null) {
				listener.onFullScreenWillOpen(false);
			}
		}
		frame.setBackgroundColor(0x00000000);
		// Only left and top padding are applied, so the ad is offset from the top-left of the
		// wrapper.
		frame.setPadding(left, top, 0, 0);
		frame.setId(wrapperId);

		int index = 0;
		int children = parent.getChildCount();

		for (index = 0; index < children; index++) {
			if (parent.getChildAt(index) == this)
				break;
		}

		childIndex = index;	
		
		//replace webview with placeholder view		
		FrameLayout placeholderView = new FrameLayout(getContext());
		placeholderView.setId(placeholderId);
		ViewGroup.LayoutParams currentParams = getLayoutParams();
		parent.addView(placeholderView, index, currentParams);
		originalLayoutParams = currentParams;

		parent.removeView(this);

		parentRef = new SoftReference<ViewGroup>(parent);
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);	
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		frame.addView(this, params);

		FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		if (customViewContainer == null) {
			customViewContainer = new FrameLayout(getContext());
			if (customViewContainer != null && content != null) {
				customViewContainer.setBackgroundColor(Color.BLACK);
				customViewContainer.setId(backgroundId);
				customViewContainer.setVisibility(View.GONE);
				content.addView(customViewContainer, fillParams);
			}
		}
		if (content != null) {
			content.addView(frame, fillParams);
		}
		// Tells the creative's script, with event 0, that the ad has expanded; closeBanner sends
		// event 2 on collapse.
		loadUrl("javascript:platHandleEvent(0);");
		requestFocus(View.FOCUS_DOWN);
		if (adState.isBannerDisplayed()) {
			if (listener != null) {
				listener.onFullScreenDisplayed(false);
			}
		}
		setScrollbarsEnabled(true);
		return true;
	}

	/**
	 * Clearing the touch flag makes isReady block navigation again until the next touch. The state
	 * decides whether the interstitial or the banner path undoes the move.
	 */
	private boolean closeAd() {
		userTouched = false;
		if (adState.isInterstitial()) {
			return closeInterstitial();
		}
		return closeBanner();
	}

	/**
	 * Does nothing without a wrapper and always returns true. Loading about:blank stops any
	 * embedded media before the view is moved back to its recorded slot. If the restore throws,
	 * for example because parentRef was never set, the error is logged and both interstitial
	 * callbacks still fire.
	 */
	private boolean closeInterstitial() {
		FrameLayout wrapper = (FrameLayout) getRootView().findViewById(
				wrapperId);
		if (wrapper != null) {
			ImageButton btn = (ImageButton) getRootView().findViewById(
					closeButtonId);
			if (btn != null) {
				try {
					wrapper.removeView(btn);
				} catch (Exception e) {
					RfmLogger.logError("RFMCreativeView",
							"error",
							"Failed to close Interstitial, could not remove Close Button "
									+ e.getMessage());
				}

			}
			try {
				//remove embedded MP if any			
				loadUrl("about:blank");

			} catch (Exception e) {
				if (RfmLogger.isDebugEnabled()) {
					RfmLogger.logDebug("RFMCreativeView",
							"cleanUp",
							"Errors while clearing content from Interstitial Ad " + e.toString());
				}
			}
			try {

				//remove webview from hierarchy
				wrapper.removeView(this);

				ViewGroup parent = parentRef.get();
				if (parent != null) {
					FrameLayout placeholderView = 
							 (FrameLayout) parent.findViewById(placeholderId);		
					
					parent.removeView(wrapper);	
					requestLayout();							
					// The view goes back at its recorded index with its original params before the
					// placeholder is removed, so sibling order is the same as before the overlay.
					parent.addView(this, childIndex, originalLayoutParams);							
					parent.removeView(placeholderView);							
					parent.invalidate();

				}
				parentRef.clear();
			} catch (Exception e) {
				if (RfmLogger.isErrorEnabled()) {
					RfmLogger.logError("RFMCreativeView",
							"error", "Errors while clearing Interstitial Ad "
									+ e.toString());
				}
			}
			setScrollbarsEnabled(false);
			if (listener != null) {
				listener.onInterstitialWillClose();
			}
			if (listener != null) {
				listener.onInterstitialClosed();
			}
		}
		return true;
	}

	/**
	 * Reverses showExpanded: the wrapper is removed from the content view and the view returns to
	 * parentRef at childIndex. The close and dismiss callbacks fire only when a landing or browser
	 * view was displayed.
	 */
	private boolean closeBanner() {
		ViewGroup content = (FrameLayout) getRootView().findViewById(android.R.id.content);
		FrameLayout wrapper = (FrameLayout) getRootView().findViewById(wrapperId);

		if (wrapper != null) {
			//Close the landing page
			if (adState.isLandingOrBrowserDisplayed()) {
				if (listener != null) {
					listener.onFullScreenWillClose(false);
				}
			}
			wrapper.removeView(this);
			ViewGroup parent = parentRef.get();
			if (parent != null) {
				FrameLayout placeholderView = 
						(FrameLayout) parent.findViewById(placeholderId);		

				content.removeView(wrapper);
				
				requestLayout();							
				parent.addView(this, childIndex, originalLayoutParams);
				parent.removeView(placeholderView);	
									
				parent.invalidate();
			}

			parentRef.clear();
			if (adState.isLandingOrBrowserDisplayed()) {
				if (listener != null) {
					listener.onFullScreenDismissed(false);
				}
			}
			setScrollbarsEnabled(false);
			loadUrl("javascript:platHandleEvent(2);");
		}
		return true;
	}

	/**
	 * Launches HTMLBrowserView with the URL under "cust_url" and the action DismissReceiver
	 * listens for under "close_intent". onFullScreenWillOpen(true) fires for a banner even when
	 * browserOpen stops the launch. After launching, the listener gets onBrowserOpened when a
	 * landing or interstitial is already showing, and onFullScreenDisplayed(true) otherwise.
	 */
	private boolean openInBrowser(final String url) {
		try {
			if (adState.isBannerDisplayed() && listener != null) {
				listener.onFullScreenWillOpen(true);
			}

			if (!browserOpen) {
				browserOpen = true;
				String tempUrl = url;
				Intent intent = new Intent(getContext(), HTMLBrowserView.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				intent.putExtra("cust_url", tempUrl);
				intent.putExtra("close_intent",
						"com.syrodex.sdk.rfmad.rfmbrowser.dismissed");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);

				if (listener != null) {
					if (adState.isLandingOrBrowserDisplayed()|| adState.isInterstitial()) {
						listener.onBrowserOpened();
					} else {
						listener.onFullScreenDisplayed(true);
					}
				}
			}
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				RfmLogger.logError("RFMCreativeView",
						"error", "Error while launching url  "+url+", message =" + e.getLocalizedMessage());
			}

		}
		return true;

	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Horizontal scrollbars stay off; vertical ones are enabled only while the ad is overlaid or
	 * expanded.
	 */
	private void setScrollbarsEnabled(boolean on) {
		setVerticalScrollBarEnabled(on);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * The JS bridge's request for device info starts the asynchronous advertising-info task with
	 * this view as its listener. The return value tells whether the task started, and the data
	 * arrives later in onComplete.
	 */
	@Override
	public boolean onDeviceInfo(HashMap<String, String> deviceInfo) {
		adController = AdvertisingInfoTask.start(this, getContext(), "RFMCreativeView");
		if (adController != null) {
			return true;
		}
		return false;
	}

	/**
	 * The collected info is turned into a script by the JS bridge and run in the page through
	 * loadUrl; a failure is only logged.
	 */
	@Override
	public void onComplete(HashMap<String, String> info, Context context,
			String tag) {
		String script = jsBridge.buildScript(info, "");
		try {
			loadUrl(script);
		} catch (Exception e) {										
			if (RfmLogger.isVerboseEnabled()) {
				e.printStackTrace();
			}
			if (RfmLogger.isErrorEnabled()) {
				Map<String, String> error = new WeakHashMap<String, String>();
				error.put("type", "rfmJS");
				error.put("desc", "failed tos send device information to Webkit");
				error.put("error", e.toString());
				RfmLogger.logWithData("RFMCreativeView",
						"error", error, 1);
			}
		}
	}

	/**
	 * The inherited gesture hook's report is passed on to the listener as onUserReport.
	 */
	@Override
	public void onGestureTriggered() {
		//User has clicked, report it so the mediator can move on.
		if (listener != null) {
			listener.onUserReport();
		}
	}

}
