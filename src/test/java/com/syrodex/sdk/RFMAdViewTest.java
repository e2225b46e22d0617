/*
 * Drives RFMAdView under Robolectric against an AdServer on port 8651, from the request through
 * display, clicks, issue reports and teardown. Each test gets a fresh activity holding the view
 * and asks for an ad through requestBanner or its own AdRequest. It then waits with await, which
 * alternates real sleeps with idling the main looper so that both the server round trip and the
 * callbacks posted to the looper get time. The helpers finishPageLoad, navigate, touch and
 * twoFingerHold play the WebView engine and the user by calling the creative's clients or
 * dispatching motion events. Private SDK state is read by reflection through field and mediation.
 */
package com.syrodex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrodex.core.RfmJsBridge;
import com.syrodex.sdk.adissue.AdIssueDialog;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.util.SparseArray;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import garsalor.sien.com.garsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RFMAdViewTest {

    /**
     * Created in setUp and stopped in tearDown for each test; its counters and its request, report
     * and snapshot lists are what the tests assert on.
     */
    private AdServer server;
    private Activity activity;
    private RFMAdView adView;
    /**
     * Filled by appListener in callback order. Tests compare the whole list, so an extra or
     * reordered callback fails them.
     */
    private final List<String> events = new ArrayList<>();

    /** Does what MainActivity's listener does with the banner, and hears an interstitial close. */
    private final ExtendedAdListener appListener = new ExtendedAdListener() {
        @Override
        public void onAdWillHide(RFMAdView view) {
            events.add("interstitial closing");
        }

        @Override
        public void onAdHidden(RFMAdView view) {
            events.add("interstitial closed");
        }

        @Override
        public void onAdRequested(RFMAdView view, String url, boolean sent) {
            // The view is GONE from the request until onAdLoaded.
            // serverDownReachesTheFailureCallback checks the GONE that a failure leaves.
            view.setVisibility(View.GONE);
            events.add(sent ? "requested" : "denied");
        }

        @Override
        public void onAdLoaded(RFMAdView view) {
            events.add("received");
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailed(RFMAdView view) {
            view.setVisibility(View.GONE);
            events.add("failed");
        }

        @Override
        public void onAdDisplayed(RFMAdView view) {
            events.add("displayed");
        }

        // Both overrides are left empty so they add nothing to events.
        @Override
        public void onAdEvent(RFMAdView view, ViewEvent event) {
        }

        @Override
        public void onAdFailed(RFMAdView view, String message) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServer(8651, "booster-app");
        // This first activity is built only to reach a content resolver. Storing ANDROID_ID before
        // the real activity is set up gives the "device-1" that the tests expect as udid and
        // deviceId.
        activity = Robolectric.buildActivity(Activity.class).get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adView = new RFMAdView(activity);
        activity.setContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        // The listener is set before any request, so every callback of the first request lands in
        // events.
        adView.setRFMAdViewListener(appListener);
    }

    @After
    public void tearDown() {
        // Frees port 8651 for the next test's server. serverDownReachesTheFailureCallback has
        // already stopped it once, so this test relies on a second stop being harmless.
        server.stop();
    }

    /** Builds the request as MainActivity does and asks the view for a banner. */
    private boolean requestBanner(String appId) {
        AdRequest request = new AdRequest();
        request.configure(activity.getString(R.string.rfm_server), activity.getString(R.string.rfm_pub_id), appId);
        // -1 for the width asks for the full screen width. requestCarriesTheSizeIdsAndDevice
        // expects it to arrive as the screen width in dp followed by "x50".
        request.setSize(-1f, 50f);
        return adView.requestAd(request);
    }

    /**
     * Polls at most 100 times. Each round sleeps 20 ms of real time and advances the paused main
     * looper by 50 ms, which gives about 2 s of real time and 5 s of looper time. Only then does
     * the final check fail the test.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Finishes the creative's page load, as the WebView engine would. */
    private WebView finishPageLoad() {
        WebView creative = (WebView) adView.getChildAt(0);
        // The client's onPageFinished is called directly. Only after it does the state leave
        // BANNER_REQ for banner displayed, as bannerFromTheServerIsShownInTheView checks.
        shadowOf(creative).getWebViewClient().onPageFinished(creative, "about:blank");
        // Runs what the page-finished handling posted, such as the displayed callback.
        shadowOf(Looper.getMainLooper()).idle();
        return creative;
    }

    private WebView displayedBanner() throws InterruptedException {
        return displayedBanner("booster-app");
    }

    /**
     * Remembers the current child, so the wait ends only when a new creative has replaced it; this
     * also works on a view that already shows a banner.
     */
    private WebView displayedBanner(String appId) throws InterruptedException {
        View old = adView.getChildAt(0);
        requestBanner(appId);
        await(() -> adView.getChildCount() == 1 && adView.getChildAt(0) != old);
        WebView creative = finishPageLoad();
        assertTrue(adView.getAdStateRO().isBannerDisplayed());
        return creative;
    }

    private static void touch(View view) {
        // A down, then an up 50 ms later, at (20, 20). The redirect and alert tests show that
        // navigations and alerts are blocked before such a touch and allowed after it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    /** The creative navigates, as its page would; true when the SDK took the navigation over. */
    private static boolean navigate(WebView creative, String url) {
        return shadowOf(creative).getWebViewClient().shouldOverrideUrlLoading(creative, url);
    }

    private Intent nextStarted() {
        // Pops the next activity started from the test activity, or null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bannerFromTheServerIsShownInTheView() throws Exception {
        assertTrue(requestBanner(activity.getString(R.string.rfm_app_id)));
        await(() -> adView.getChildCount() == 1);
        assertEquals("com.syrodex.sdk.ui.CreativeWebView", adView.getChildAt(0).getClass().getName());
        assertEquals(AdStateMachine.AdState.BANNER_REQ, adView.getAdStateRO().getCurrentState());

        // Until this call the state is still BANNER_REQ, as asserted above.
        finishPageLoad();

        assertEquals(List.of("requested", "received", "displayed"), events);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(adView.getAdStateRO().isBannerDisplayed());
        // A single successful tracking hit reaches the server once the banner is shown.
        await(() -> server.trackedOk() == 1);
    }

    @Test
    public void bannerThatFinishesLoadingWhileVisibleStaysUp() throws Exception {
        requestBanner("booster-app");
        await(() -> adView.getChildCount() == 1);
        // Because the view is already visible when the page finishes, the expected events below
        // hold no "received".
        adView.setVisibility(View.VISIBLE);
        WebView creative = finishPageLoad();
        // Advances 31 s of looper time so any delayed work runs. The banner must still be
        // displayed afterwards, with one successful and no failed tracking hit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertEquals(List.of("requested", "displayed"), events);
        assertTrue(adView.getAdStateRO().isBannerDisplayed());
        assertEquals(1, adView.getChildCount());
        // A full-screen video asked for by the inline banner is declined, and the banner stays.
        boolean[] declined = {false};
        // The lambda serves as the engine's CustomViewCallback, and its onCustomViewHidden sets
        // declined.
        shadowOf(creative).getWebChromeClient().onShowCustomView(new FrameLayout(activity), () -> declined[0] = true);
        assertTrue(declined[0]);
        assertEquals(View.VISIBLE, creative.getVisibility());
        // Its page gets no location.
        boolean[] located = {true};
        // located starts true, so the assertion fails unless the callback is invoked with allow
        // false.
        shadowOf(creative).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:8651",
                (origin, allow, retain) -> located[0] = allow);
        assertFalse(located[0]);
        await(() -> server.trackedOk() == 1);
        assertEquals(0, server.trackedFail());
    }

    @Test
    public void requestCarriesTheSizeIdsAndDevice() throws Exception {
        AdRequest request = new AdRequest();
        request.configure(activity.getString(R.string.rfm_server), activity.getString(R.string.rfm_pub_id), "booster-app");
        request.setSize(-1f, 50f);
        // A value holding & and = must parse back unchanged from the request URL, so custom
        // parameters have to be encoded in the query.
        request.setCustomParams(new HashMap<>(Map.of("kw", "fast&clean=1")));
        adView.requestAd(request);
        await(() -> server.requests().size() == 1);
        assertEquals("fast&clean=1", Uri.parse(request.getRequestUrl()).getQueryParameter("kw"));

        Map<String, String> params = server.requests().get(0);
        // Screen width in dp, truncated: for example, 320 px at density 2.0 expects "160x50".
        int widthDp = (int) (activity.getResources().getDisplayMetrics().widthPixels
                / activity.getResources().getDisplayMetrics().density);
        assertEquals(widthDp + "x50", params.get("sze"));
        assertEquals("booster-app", params.get("app"));
        // Comes from R.string.rfm_pub_id; the interstitial test passes the same value as a
        // literal.
        assertEquals("booster-pub", params.get("pub"));
        assertEquals("json", params.get("rtyp"));
        assertEquals(activity.getPackageName(), params.get("bdl"));
        assertEquals("Android", params.get("osn"));
        assertEquals("device-1", params.get("udid"));
    }

    @Test
    public void noFillReachesTheFailureCallbackAndANewRequestIsAccepted() throws Exception {
        requestBanner("unknown-app");
        // No fill ends in onAdFailed with no child added and the state back at init. That is why
        // the second request is accepted and loads.
        await(() -> events.contains("failed"));
        assertEquals(0, adView.getChildCount());
        assertTrue(adView.getAdStateRO().isInit());

        assertTrue(requestBanner("booster-app"));
        await(() -> adView.getChildCount() == 1);
    }

    @Test
    public void serverDownReachesTheFailureCallback() throws Exception {
        // With the server stopped before the request, the connection fails.
        server.stop();
        requestBanner("booster-app");
        await(() -> events.contains("failed"));
        assertEquals(View.GONE, adView.getVisibility());
        assertTrue(adView.getAdStateRO().isInit());
    }

    @Test
    public void destroyResetsTheView() throws Exception {
        requestBanner("booster-app");
        await(() -> adView.getChildCount() == 1);
        finishPageLoad();

        adView.destroy();

        // destroy removes the creative and resets the state without reporting a failure to the
        // listener.
        assertEquals(0, adView.getChildCount());
        assertTrue(adView.getAdStateRO().isInit());
        assertFalse(events.contains("failed"));
    }

    @Test
    public void clickAfterATouchOpensTheBrowserAndClosingItReturnsToTheBanner() throws Exception {
        WebView creative = displayedBanner();
        // Without this touch the navigation would be handled as an auto redirect.
        touch(creative);

        // An http navigation after a touch is taken over and starts HTMLBrowserView, with the URL
        // in cust_url.
        assertTrue(navigate(creative, "http://127.0.0.1:8651/landing"));
        Intent browser = nextStarted();
        assertEquals(HTMLBrowserView.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8651/landing", browser.getStringExtra("cust_url"));
        assertTrue(adView.getAdStateRO().isBrowserDisplay());
        // The browser is run from that intent: the first child of its content is a WebView that
        // loaded the URL. Destroying the browser returns the ad to banner displayed.
        ActivityController<HTMLBrowserView> page = Robolectric.buildActivity(HTMLBrowserView.class, browser).setup();
        WebView pageView = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8651/landing", shadowOf(pageView).getLastLoadedUrl());
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adView.getAdStateRO().isBannerDisplayed());

        // The opencusturl event carries its URL after "opencusturl::" and opens the same browser.
        assertTrue(navigate(creative, "rfmjs::event::opencusturl::http://127.0.0.1:8651/offer"));
        assertEquals("http://127.0.0.1:8651/offer", nextStarted().getStringExtra("cust_url"));
        // tel starts a dial intent with the same URI, market a view intent with that URI, and an
        // unknown custom scheme ACTION_VIEW.
        assertTrue(navigate(creative, "tel:5551234"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5551234"), dial.getData());
        assertTrue(navigate(creative, "market://details?id=com.example.game"));
        assertEquals(Uri.parse("market://details?id=com.example.game"), nextStarted().getData());
        assertTrue(navigate(creative, "exampleapp://open/item"));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    /** Holds two fingers on the creative for five seconds, the SDK's gesture for an ad-issue report. */
    private static void twoFingerHold(WebView creative) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords left = new MotionEvent.PointerCoords();
        left.x = 20;
        MotionEvent.PointerCoords right = new MotionEvent.PointerCoords();
        right.x = 380;
        MotionEvent.PointerCoords[] at = {left, right};
        // Index 1 shifted into the action's pointer-index bits, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP name the second finger.
        int secondFinger = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Two pointers, at x 20 and x 380, with down and event time 0, x and y precision 1, and no
        // meta state, buttons, device, edges, source or flags.
        creative.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | secondFinger, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Event time 5001 ms is just past the five-second hold.
        creative.dispatchTouchEvent(MotionEvent.obtain(0, 5001, MotionEvent.ACTION_POINTER_UP | secondFinger, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void assertNamesTheAd(JSONObject report) throws Exception {
        assertEquals("booster-app", report.getString("rfmAppId"));
        assertEquals("device-1", report.getString("deviceId"));
        // The first creative entry's val must hold the ad's text for that app id.
        assertTrue(report.getJSONArray("creative").getJSONObject(0).getString("val").contains("Ad for booster-app"));
    }

    @Test
    public void twoFingerHoldSendsAnAdIssueReportWithItsSnapshots() throws Exception {
        server.setForensics(true, false);
        // The time spent getting the banner up bounds the creative latency that the report may
        // give.
        long start = System.currentTimeMillis();
        WebView creative = displayedBanner();
        long elapsed = System.currentTimeMillis() - start;
        // Gives the creative an exact 400 by 100 measured size; both fingers lie within that
        // width.
        creative.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));

        twoFingerHold(creative);

        // The report is complete once its snapshot arrives. The snapshot starts with the report's
        // trackerId and a colon, which ties the two together.
        await(() -> server.snapshots().size() == 1);
        JSONObject report = new JSONObject(server.reports().get(0));
        assertEquals("User Reported", report.getJSONObject("event").getString("eventSubTyp"));
        assertNamesTheAd(report);
        JSONObject latency = report.getJSONArray("latency").getJSONObject(0);
        assertEquals("creative", latency.getString("typ"));
        // The latency value is also the failure message, so a wrong value shows up in the output.
        assertTrue(latency.getString("val"), Long.parseLong(latency.getString("val")) <= elapsed);
        assertTrue(server.snapshots().get(0).startsWith(report.getString("trackerId") + ":"));
        AdIssueDialog dialog = (AdIssueDialog) ShadowDialog.getLatestDialog();
        // View id 1004 in the dialog ends up showing "Report Sent".
        await(() -> "Report Sent".equals(((TextView) dialog.findViewById(1004)).getText().toString()));

        // A second hold sends a second full report, so an earlier report does not block later
        // ones.
        twoFingerHold(creative);
        await(() -> server.snapshots().size() == 2);
        assertNamesTheAd(new JSONObject(server.reports().get(1)));
    }

    @Test
    public void redirectsAndAlertsBeforeATouchAreBlockedAndReported() throws Exception {
        server.setForensics(false, true);
        WebView creative = displayedBanner();

        // Before any touch the http navigation is taken over but starts no activity. It is
        // reported as an Auto Redirect, with the blocked URL in comments.
        assertTrue(navigate(creative, "http://127.0.0.1:8651/redirect"));
        assertEquals(null, nextStarted());
        await(() -> server.snapshots().size() == 1);
        JSONObject report = new JSONObject(server.reports().get(0));
        assertNamesTheAd(report);
        JSONObject event = report.getJSONObject("event");
        assertEquals("Auto Redirect", event.getString("eventSubTyp"));
        assertEquals("http://127.0.0.1:8651/redirect", event.getString("comments"));

        // Before a touch the alert is consumed (true), shows no dialog and is reported with
        // comments "jsalert: " followed by its message.
        assertTrue(shadowOf(creative).getWebChromeClient().onJsAlert(creative, "about:blank", "Win!", null));
        await(() -> server.reports().size() == 2);
        assertEquals("jsalert: Win!", new JSONObject(server.reports().get(1)).getJSONObject("event").getString("comments"));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // After a touch the WebView shows the alert itself.
        touch(creative);
        assertFalse(shadowOf(creative).getWebChromeClient().onJsAlert(creative, "about:blank", "Won!", null));
    }

    @Test
    public void aHoldAfterAnAutoRedirectReportIsTheUsersReport() throws Exception {
        server.setForensics(true, true);
        WebView creative = displayedBanner();
        navigate(creative, "http://127.0.0.1:8651/redirect");
        await(() -> server.reports().size() == 1);

        // Although an Auto Redirect report is already sent, the hold opens a dialog titled
        // "Reporting Creative", and the second report is User Reported.
        twoFingerHold(creative);
        AdIssueDialog dialog = (AdIssueDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(1004);
        assertEquals("Reporting Creative", title.getText().toString());
        await(() -> server.reports().size() == 2);
        JSONObject report = new JSONObject(server.reports().get(1));
        assertEquals("User Reported", report.getJSONObject("event").getString("eventSubTyp"));
        assertNamesTheAd(report);
        await(() -> "Report Sent".equals(title.getText().toString()));
    }

    @Test
    public void aShownAdThatFailsToLoadAUrlGetsNoFailureHit() throws Exception {
        WebView creative = displayedBanner();
        touch(creative);

        // opencusturl without a URL is not handled, so the engine receives it.
        assertFalse(navigate(creative, "rfmjs::event::opencusturl"));
        // The engine then fails on the URL that the SDK left to it.
        shadowOf(creative).getWebViewClient().onReceivedError(creative, WebViewClient.ERROR_UNSUPPORTED_SCHEME,
                "unknown scheme", "rfmjs::event::opencusturl");

        // The SDK keeps its last tracking hit; once it has ended, every hit has reached the server.
        ((Future<?>) field(mediation(), "trackingFuture")).get();
        // Only the display's hit counts: the load error adds no failure hit, and the state stays
        // banner displayed.
        assertEquals(1, server.trackedOk());
        assertEquals(0, server.trackedFail());
        assertTrue(adView.getAdStateRO().isBannerDisplayed());
    }

    @Test
    public void bridgeAnswersGetDeviceInfoWithTheDeviceId() throws Exception {
        WebView creative = displayedBanner();

        // The creative is cast to the DeviceInfoListener it implements. The bridge does not handle
        // the rfmjs: form; it handles the http form with a getDeviceInfo path.
        assertFalse(new RfmJsBridge((RfmJsBridge.DeviceInfoListener) creative).handleUrl("rfmjs:getDeviceInfo"));
        assertTrue(new RfmJsBridge((RfmJsBridge.DeviceInfoListener) creative).handleUrl("http://bridge.test/getDeviceInfo?x=1"));

        // The answer comes back as a URL loaded into the creative that calls nativeCallComplete
        // with the id and type udid.
        await(() -> String.valueOf(shadowOf(creative).getLastLoadedUrl()).contains("nativeCallComplete"));
        String answer = shadowOf(creative).getLastLoadedUrl();
        assertTrue(answer, answer.contains("id:'device-1'") && answer.contains("type:'udid'"));
    }

    @Test
    public void interstitialShowsInTheOverlayAndClosesBackToTheView() throws Exception {
        AdRequest request = new AdRequest();
        request.configure(activity.getString(R.string.rfm_server), "booster-pub", "booster-app");
        // The flag is set directly on the request, and the server then sees TYP 2.
        request.interstitial = true;
        adView.requestAd(request);
        await(() -> server.requests().size() == 1 && adView.getChildCount() == 1);
        assertEquals("2", server.requests().get(0).get("TYP"));
        WebView creative = finishPageLoad();

        // While the interstitial shows, view id 1004 is its visible close button.
        View closeButton = adView.findViewById(1004);
        assertTrue(closeButton.isShown());
        assertTrue(adView.getAdStateRO().isInterstitial());
        closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Closing reports will-hide, then hidden. It then removes the creative, resets the state
        // to init and loads about:blank into the creative.
        assertEquals(List.of("requested", "received", "displayed", "interstitial closing", "interstitial closed"), events);
        assertEquals(0, adView.getChildCount());
        assertTrue(adView.getAdStateRO().isInit());
        assertEquals("about:blank", shadowOf(creative).getLastLoadedUrl());
    }

    @Test
    public void smartTagContentFoundByItsPageIsRendered() throws Exception {
        server.serveSmartTag("booster-smarttag");
        requestBanner("booster-smarttag");
        // The ad list reaches the view's mediation, which then loads the smart tag's page.
        await(() -> mediation() != null && field(mediation(), "responses") != null);

        // What the script the handler injects does once the smart tag's page has loaded.
        new SmartTagBridge(new SmartTagHandler(mediation())).getSmartTagContent(
                "<div id=\"rtbad\"><![CDATA[<b>Ad for booster-smarttag</b>]]></div>", "rfm", "html");
        shadowOf(Looper.getMainLooper()).idle();

        WebView creative = (WebView) adView.getChildAt(0);
        // The CDATA markers are gone from the data loaded into the creative, while the div and the
        // inner markup remain.
        assertEquals("<div id=\"rtbad\"><b>Ad for booster-smarttag</b></div>",
                shadowOf(creative).getLastLoadDataWithBaseURL().data);
        finishPageLoad();
        assertEquals(List.of("requested", "received", "displayed"), events);
    }

    /** The view's mediation, as AdManager keeps it. */
    private AdMediationManager mediation() {
        // AdManager keys adStates by the view's hashCode. The result is null until a mediation
        // exists for this view.
        return (AdMediationManager) ((SparseArray<?>) field(AdManager.getInstance(), "adStates")).get(adView.hashCode());
    }

    /** Reads a private field of the SDK. */
    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, not its superclasses. A
            // missing field fails the test through AssertionError instead of a checked exception.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bannerClickExpandsTheLandingAndCloseLandingCollapsesIt() throws Exception {
        WebView creative = displayedBanner();
        touch(creative);

        // A bannerclick after a touch takes the creative out of the view for the landing display
        // and tells the page with platHandleEvent(0).
        assertTrue(navigate(creative, "rfmjs::event::bannerclick"));
        assertTrue(adView.getAdStateRO().isLandingDisplay());
        assertTrue(creative.getParent() != adView);
        assertEquals("javascript:platHandleEvent(0);", shadowOf(creative).getLastLoadedUrl());

        // closelanding puts the creative back into the view and sends platHandleEvent(2).
        assertTrue(navigate(creative, "rfmjs::event::closelanding"));
        assertTrue(adView.getAdStateRO().isBannerDisplayed());
        assertTrue(creative.getParent() == adView);
        assertEquals("javascript:platHandleEvent(2);", shadowOf(creative).getLastLoadedUrl());
    }
}
