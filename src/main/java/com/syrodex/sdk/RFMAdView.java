package com.syrodex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.syrodex.sdk.adissue.AdIssueManager;
import com.syrodex.sdk.ui.TouchGesture;

import java.util.HashMap;

/**
 * The banner view. It holds the request, the app's listener and the ad's state, and hands the
 * ad-issue records to its AdIssueManager. A loaded banner is shown when the app makes the view
 * visible (manual display).
 */
public class RFMAdView extends FrameLayout {

	private static final int ACTION_REQUEST = 0;
	private static final int ACTION_SHOW = 1;
	private static final int ACTION_RESET = 3;
	private static final int ACTION_POSITION = 4;
	private static final int ACTION_ATTACH = 5;

	private final Context mContext;
	private final ViewState adState = new ViewState();
	private final AdIssueManager adIssueManager;
	private AdRequest adRequest;
	private AdListener listener;
	private String forensicServer;
	private boolean adQualityEnabled;
	private boolean autoRedirectReportingEnabled;
	private boolean userTouched;

	/**
	 * The state machine, which answers every StateQuery: a class cannot implement its own nested
	 * interface, so this subclass declares it.
	 */
	private static final class ViewState extends AdStateMachine implements AdStateMachine.StateQuery {
	}

	public RFMAdView(Context context) {
		this(context, null);
	}

	public RFMAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RFMAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// No upload callback: a report lasts until the next request, not until its upload ends.
		adIssueManager = new AdIssueManager(context, null);
	}

	/**
	 * Requests an ad; false when the request was refused (the listener is told why).
	 */
	public boolean requestAd(AdRequest request) {
		adRequest = request;
		return AdManager.getInstance().dispatchAction(ACTION_REQUEST, this, null);
	}

	/**
	 * Cancels what the view loads or shows and returns it to its initial state.
	 */
	public void destroy() {
		AdManager.getInstance().dispatchAction(ACTION_RESET, this, null);
		removeAllViews();
	}

	public void setRFMAdViewListener(AdListener listener) {
		this.listener = listener;
	}

	public AdListener getRFMAdViewListener() {
		return listener;
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}

	public AdStateMachine.StateQuery getAdStateRO() {
		return adState;
	}

	public String getUserAgent() {
		return WebSettings.getDefaultUserAgent(mContext);
	}

	public Context getmContext() {
		return mContext;
	}

	public float getmDensity() {
		return getResources().getDisplayMetrics().density;
	}

	public String getCurrentRequestServerUrl() {
		return adRequest != null ? adRequest.getBaseUrl() : null;
	}

	/**
	 * Null: the creative uses its built-in two-finger hold.
	 */
	public TouchGesture getRFMAdForensicsTouchGesture() {
		return null;
	}

	public boolean isAdVisible() {
		return isShown();
	}

	public boolean isCachedAd() {
		return false;
	}

	public boolean isManualDisplay() {
		return true;
	}

	protected void resetAdState(String tag) {
		adState.reset(tag);
	}

	protected void setAdState(AdStateMachine.AdState state, String tag) {
		// A new request starts a fresh ad-issue report: every report names the ad that is shown.
		if (state == AdStateMachine.AdState.BANNER_REQ || state == AdStateMachine.AdState.INTERSTITIAL_REQ) {
			adIssueManager.reset();
		}
		adState.changeState(state, tag);
	}

	public void setHasDetectedUserTouch(boolean touched) {
		userTouched = touched;
	}

	public boolean isAdQualityEnabled() {
		return adQualityEnabled;
	}

	public boolean isAutoRedirectReportingEnabled() {
		return autoRedirectReportingEnabled;
	}

	public void setForensicServer(String server) {
		forensicServer = server;
	}

	public void setForensicsEnabled(boolean enabled) {
		adQualityEnabled = enabled;
	}

	public void setForensicsAb(boolean enabled) {
		autoRedirectReportingEnabled = enabled;
	}

	public void logAdIssueEvent(AdIssueManager.EventType type, String value) {
		adIssueManager.recordEvent(type, value);
	}

	public void recordAdResponse(AdRequest request, AdResponse response) {
		adIssueManager.fillReport(request, response);
	}

	public void recordCreative(String type, String value) {
		adIssueManager.addCreativeDetail(type, value);
	}

	/**
	 * Sends what has been recorded, with snapshots of the ad, to the ad-issue server.
	 */
	public void reportAdIssues() {
		adIssueManager.captureSnapshot(this, getAdStateRO());
		adIssueManager.setServerName(forensicServer);
		adIssueManager.send();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Called from the View constructor too, before this view's own fields are set.
		if (adState != null && visibility == VISIBLE && adState.isReadyToDisplay()) {
			AdManager.getInstance().dispatchAction(ACTION_SHOW, this, null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			HashMap<String, Object> input = new HashMap<String, Object>();
			input.put("AdPosition", new Rect(left, top, right, bottom));
			AdManager.getInstance().dispatchAction(ACTION_POSITION, this, input);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AdManager.getInstance().dispatchAction(ACTION_ATTACH, this, null);
	}
}
