/*
 * Runs the app's main tabbed screen: five fragment pages in a ViewPager driven by a
 * SlidingTabLayout, a banner ad view beneath them, and a settings menu entry. onCreate stores the
 * "done" launch extra in the shared BoostNotifier, schedules the boost alarm, builds the tabs,
 * then configures and requests an ad. The ad listener and a page-change listener share isAdLoaded,
 * so each tab switch asks for a new ad until one has been displayed. Back navigation returns to
 * the first tab before leaving.
 */
package garsalor.sien.com.garsalor.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syrodex.sdk.RFMAdView;
import com.syrodex.sdk.AdListener;
import com.syrodex.sdk.AdRequest;
import com.garbevan.tracking.EventBase;
import com.garbevan.tracking.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.adapters.PagerItem;
import garsalor.sien.com.garsalor.adapters.ViewPagerAdapter;
import garsalor.sien.com.garsalor.fragments.ApplicationsFragment;
import garsalor.sien.com.garsalor.fragments.FilesFragment;
import garsalor.sien.com.garsalor.fragments.MemoryFragment;
import garsalor.sien.com.garsalor.fragments.OverviewFragment;
import garsalor.sien.com.garsalor.fragments.ThreatFragment;
import garsalor.sien.com.garsalor.tools.BoostNotifier;
import garsalor.sien.com.garsalor.views.SlidingTabLayout;

public class MainActivity extends AppCompatActivity {


    //Refresh time in milliseconds
    final static long refresh_time = TimeUnit.SECONDS.toMillis(5);

    private final boolean isDebugabble = false;


    @Bind(R.id.sliding_tabs)
    protected SlidingTabLayout mSlidingTabLayout;

    @Bind(R.id.viewpager)
    protected ViewPager mViewPager;

    /**
     * Tab descriptors in pager order. The colorizer in addListeners looks them up by page
     * position, so indices here must match the adapter's pages.
     */
    private List<PagerItem> mTabs = new ArrayList<>();


    /**RFM ad view **/
    @Bind(R.id.adRFMView)
    protected RFMAdView mAdView;
    private AdRequest mAdRequest;
    private final String TAG_RFM = "TAG_RFM";
    /**
     * Set only when the ad SDK reports an ad displayed, and cleared when a load fails. While it is
     * false, every tab change triggers another ad request.
     */
    private boolean isAdLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The theme is applied before super.onCreate so it is in effect when the window and layout
        // are created.
        setTheme(R.style.AppTheme);


        super.onCreate(savedInstanceState);


        // The launch extra is written into the BoostNotifier singleton on every creation, so a
        // launch without it resets the flag to false.
        BoostNotifier.getInstance().bBoostDone = getIntent().getBooleanExtra("done", false);
        if (BoostNotifier.getInstance().bBoostDone) {
            BoostNotifier.getInstance().cancelNotification(256);
        }

        // ButterKnife.bind below assigns mAdView from the inflated layout regardless of what this
        // lookup finds.
        if (mAdView == null)
            mAdView = (RFMAdView) findViewById(R.id.adRFMView);


        this.getWindow().setFormat(PixelFormat.RGBA_8888);


        // The layout must be set before ButterKnife.bind, because the generated binder looks up
        // the tab strip, pager and ad view by id in this view tree.
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        // Zero elevation removes the action bar's shadow above the tab strip.
        actionBar.setElevation(0);

        BoostNotifier.getInstance().schedulBoostAlarm(24);

        // Tabs and the pager adapter must exist before the colorizer is installed, because the
        // colorizer reads mTabs by position.
        addFragments();
        addListeners();


        // The request object is configured and the listener attached before the first requestAd,
        // which passes that request.
        createRFMAdRequest();
        setRFMAdViewListener();
        requestRFMAd();

        /**
         * rfm ad request on page change if no ad is loaded yet
         */


        ViewPager.SimpleOnPageChangeListener onPageChangeListener =

                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int i) {
                        if (!isAdLoaded) {
                            requestRFMAd();
                        }
                    }
                };
        mSlidingTabLayout.setOnPageChangeListener(onPageChangeListener);


    }


    /**
     * Creates the request only if absent, then applies the server, publisher and app ids from
     * string resources on every call.
     */
    private void createRFMAdRequest() {

        if (mAdRequest == null)
            mAdRequest = new AdRequest();

        mAdRequest.configure(
                getString(R.string.rfm_server),
                getString(R.string.rfm_pub_id),
                getString(R.string.rfm_app_id));
        mAdRequest.setSize(-1f, 50f);


    }

    /**
     * requestAd returns whether the SDK accepted the request. Either outcome is only logged;
     * visibility changes happen in the listener callbacks.
     */
    private void requestRFMAd() {
        if (!mAdView.requestAd(mAdRequest)) {
            Log.i(TAG_RFM, "ad request denied");
        } else {
            Log.i(TAG_RFM, "ad request accepted, waiting for ad");
        }


    }


    /**
     * Builds five PagerItems that share the accent indicator colour and a divider of white at
     * alpha 0x55 (about one third opacity). The first, Overview, has no icon; the others pass a
     * drawable resource.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addFragments() {

        mTabs.add(
                new PagerItem(
                        OverviewFragment.class,
                        getString(R.string.tab_overview),
                        ContextCompat.getColor(MainActivity.this, R.color.colorAccent),
                        Color.parseColor("#55FFFFFF"),
                        null
                ));

        mTabs.add(
                new PagerItem(
                        FilesFragment.class,
                        getString(R.string.tab_files),
                        ContextCompat.getColor(MainActivity.this, R.color.colorAccent),
                        Color.parseColor("#55FFFFFF"),
                        R.drawable.ic_my_library_books_white_18dp
                ));

        mTabs.add(
                new PagerItem(
                        MemoryFragment.class,
                        getString(R.string.tab_memory),
                        ContextCompat.getColor(MainActivity.this, R.color.colorAccent),
                        Color.parseColor("#55FFFFFF"),
                        R.drawable.ic_memory_white_24dp
                ));

        mTabs.add(
                new PagerItem(
                        ApplicationsFragment.class,
                        getString(R.string.tab_applications),
                        ContextCompat.getColor(MainActivity.this, R.color.colorAccent),
                        Color.parseColor("#55FFFFFF"),
                        R.drawable.ic_shop_two_white_18dp
                ));


        mTabs.add(
                new PagerItem(
                        ThreatFragment.class,
                        getString(R.string.tab_threats),
                        ContextCompat.getColor(MainActivity.this, R.color.colorAccent),
                        Color.parseColor("#55FFFFFF"),
                        R.drawable.ic_security_white_18dp
                ));


        // With five pages, an offscreen limit of 6 exceeds the four needed on either side, so
        // every fragment stays alive once created. The adapter receives mTabs, so pages follow
        // list order.
        if (mViewPager != null) {

            mViewPager.setOffscreenPageLimit(6);
            mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mTabs));
        }

        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.setViewPager(mViewPager);
        }
    }

    private void addListeners() {
        if (mSlidingTabLayout != null) {
            // Both colours come from the PagerItem at the same index as the tab. A position
            // outside mTabs would throw from List.get.
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return mTabs.get(position).getIndicatorColor();
                }

                @Override
                public int getDividerColor(int position) {
                    return mTabs.get(position).getDividerColor();
                }

            });
        }


    }


    public void setRFMAdViewListener() {
        if (mAdView != null) {
            // Callbacks keep the ad view hidden except between a load and the next request or
            // failure. A request hides it, a load shows it, and a failure hides it and clears
            // isAdLoaded.
            mAdView.setRFMAdViewListener(new AdListener() {
                @Override
                public void onAdRequested(RFMAdView adView, String request, boolean accepted) {
                    //hide the ad view
                    mAdView.setVisibility(View.GONE);

                }

                @Override
                public void onAdLoaded(RFMAdView adView) {
                    //show the ad view
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(RFMAdView adView) {
                    //hide the ad view and allow a new request
                    mAdView.setVisibility(View.GONE);
                    isAdLoaded=false;
                }

                @Override
                public void onAdEvent(RFMAdView adView, AdListener.ViewEvent event) {
                    switch (event) {
                        default:
                            break;
                    }

                }

                // Only this callback sets isAdLoaded, which ends the retries on page change.
                @Override
                public void onAdDisplayed(RFMAdView adView) {
                    isAdLoaded=true;
                }

                @Override
                public void onAdFailed(RFMAdView adView, String message) {
                }
            });
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Usage events are sent on every start and stop, so each visible period produces one pair.
        EventBase event = Tracker.getInstance(this).createUsageEvent("start");
        Tracker.getInstance(this).send(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBase event = Tracker.getInstance(this).createUsageEvent("stop");
        Tracker.getInstance(this).send(event);
    }


    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The settings item opens SettingsActivity and consumes the event; any other item goes
            // to the default handling.
            case R.id.action_settings:


                startActivity((new Intent(this, SettingsActivity.class)));

                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        // Back from any other tab scrolls to the first tab. For example, on the Threats tab at
        // index 4, the first press shows Overview and the second leaves the activity.
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0, true);
        } else
            super.onBackPressed();
    }

}
