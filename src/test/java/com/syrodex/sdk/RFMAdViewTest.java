package com.syrodex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import garsalor.sien.com.garsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RFMAdViewTest {

    private AdServer server;
    private Activity activity;
    private RFMAdView adView;
    private final List<String> events = new ArrayList<>();

    /** Does what MainActivity's listener does with the banner. */
    private final AdListener appListener = new AdListener() {
        @Override
        public void onAdAction(RFMAdView view, String url, boolean sent) {
            view.setVisibility(View.GONE);
            events.add(sent ? "requested" : "denied");
        }

        @Override
        public void onAdLoaded(RFMAdView view) {
            events.add("received");
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdExpanded(RFMAdView view) {
            view.setVisibility(View.GONE);
            events.add("failed");
        }

        @Override
        public void onAdCollapsed(RFMAdView view) {
            events.add("displayed");
        }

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
        activity = Robolectric.buildActivity(Activity.class).get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adView = new RFMAdView(activity);
        activity.setContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        adView.setRFMAdViewListener(appListener);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Builds the request as MainActivity does and asks the view for a banner. */
    private boolean requestBanner(String appId) {
        AdRequest request = new AdRequest();
        request.configure(activity.getString(R.string.rfm_server), activity.getString(R.string.rfm_pub_id), appId);
        request.setSize(-1f, 50f);
        return adView.requestAd(request);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Finishes the creative's page load, as the WebView engine would. */
    private void finishPageLoad() {
        WebView creative = (WebView) adView.getChildAt(0);
        shadowOf(creative).getWebViewClient().onPageFinished(creative, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerFromTheServerIsShownInTheView() throws Exception {
        assertTrue(requestBanner(activity.getString(R.string.rfm_app_id)));
        await(() -> adView.getChildCount() == 1);
        assertEquals("com.syrodex.sdk.ui.CreativeWebView", adView.getChildAt(0).getClass().getName());
        assertEquals(AdStateMachine.AdState.BANNER_REQ, adView.getAdStateRO().getCurrentState());

        finishPageLoad();

        assertEquals(List.of("requested", "received", "displayed"), events);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(adView.getAdStateRO().isBannerDisplayed());
        await(() -> server.trackedOk() == 1);
    }

    @Test
    public void bannerThatFinishesLoadingWhileVisibleStaysUp() throws Exception {
        requestBanner("booster-app");
        await(() -> adView.getChildCount() == 1);
        adView.setVisibility(View.VISIBLE);
        finishPageLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertEquals(List.of("requested", "displayed"), events);
        assertTrue(adView.getAdStateRO().isBannerDisplayed());
        assertEquals(1, adView.getChildCount());
        await(() -> server.trackedOk() == 1);
        assertEquals(0, server.trackedFail());
    }

    @Test
    public void requestCarriesTheSizeIdsAndDevice() throws Exception {
        requestBanner("booster-app");
        await(() -> server.requests().size() == 1);

        Map<String, String> params = server.requests().get(0);
        int widthDp = (int) (activity.getResources().getDisplayMetrics().widthPixels
                / activity.getResources().getDisplayMetrics().density);
        assertEquals(widthDp + "x50", params.get("sze"));
        assertEquals("booster-app", params.get("app"));
        assertEquals("booster-pub", params.get("pub"));
        assertEquals("json", params.get("rtyp"));
        assertEquals(activity.getPackageName(), params.get("bdl"));
        assertEquals("Android", params.get("osn"));
        assertEquals("device-1", params.get("udid"));
    }

    @Test
    public void noFillReachesTheFailureCallbackAndANewRequestIsAccepted() throws Exception {
        requestBanner("unknown-app");
        await(() -> events.contains("failed"));
        assertEquals(0, adView.getChildCount());
        assertTrue(adView.getAdStateRO().isInit());

        assertTrue(requestBanner("booster-app"));
        await(() -> adView.getChildCount() == 1);
    }

    @Test
    public void serverDownReachesTheFailureCallback() throws Exception {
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

        assertEquals(0, adView.getChildCount());
        assertTrue(adView.getAdStateRO().isInit());
        assertFalse(events.contains("failed"));
    }
}
