/*
 * Robolectric tests of MainActivity's tab pager and back handling, the overview, files and memory
 * tabs, the ad banner's requests and the settings menu item. KillingActivityManager is installed
 * as a shadow, so processes killed by a clean leave the running list, which the running-app counts
 * check. Each test gets a fresh AdServer on port 8651, and tearDown stops it. The asserted
 * storage, RAM and process figures depend on the device that MainScreen sets up.
 */
package garsalor.sien.com.garsalor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodex.sdk.RFMAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import garsalor.sien.com.garsalor.KillingActivityManager;
import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.fragments.FilesFragment;
import garsalor.sien.com.garsalor.fragments.MemoryFragment;
import garsalor.sien.com.garsalor.fragments.OverviewFragment;
import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KillingActivityManager.class, qualifiers = "w360dp-h900dp")
public class MainActivityTest extends MainScreen {

    /**
     * One test replaces this server, so tearDown stops whichever instance is current.
     */
    private AdServer ads;

    @Before
    public void setUp() throws Exception {
        // Built with "booster-app". The test that builds it without that argument sees no banner
        // load and a second request.
        ads = new AdServer(8651, "booster-app");
    }

    @After
    public void tearDown() {
        ads.stop();
    }

    private void open() throws Exception {
        // Opens pager page 0, the overview.
        open(0);
    }

    @Test
    public void tabsChangeBySwipeAndByTappingTheStripAndBackReturnsToTheFirst() throws Exception {
        open();
        activity.mViewPager.setCurrentItem(2);
        assertEquals(2, activity.mViewPager.getCurrentItem());
        ViewGroup strip = (ViewGroup) activity.mSlidingTabLayout.getChildAt(0);
        // Child 4 of the tab strip is the Threats tab, and clicking it moves the pager to page 4.
        assertEquals("Threats", ((TextView) strip.getChildAt(4)).getText().toString());
        strip.getChildAt(4).performClick();
        assertEquals(4, activity.mViewPager.getCurrentItem());

        // The first back press from another page returns to page 0 without finishing; only a back
        // press on page 0 finishes the activity.
        activity.onBackPressed();
        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overviewShowsTheTimeSinceTheLastBoostAndThatTheDeviceIsOptimized() throws Exception {
        // commit() writes synchronously, so the stored time, three hours before now, is in place
        // before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("LAST_BOOST_TIME_KEY", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3)).commit();
        open();
        show(Duration.ofSeconds(6));

        assertEquals("3 hours ago", text(OverviewFragment.class, R.id.results_summary));
        assertEquals("Optimized", text(OverviewFragment.class, R.id.title));
    }

    @Test
    public void boostCheckAsksForABoostAndBoostNowShowsWhatWasFreed() throws Exception {
        // 21 apps of 10 × 1024 × 1024 bytes each, all with the last flag true, make the check ask
        // for a boost; 21 × 10 MB = 210 MB is what the boost then reports freeing.
        for (int i = 0; i < 21; i++) {
            device.installApp("com.example.app" + i, "App " + i, 10 * 1024 * 1024, 0, 0, true);
        }
        open();
        show(Duration.ofSeconds(6));
        assertEquals("Boost", text(OverviewFragment.class, R.id.title));
        assertEquals("Optimization needed", text(OverviewFragment.class, R.id.progress_wheel_summary));

        tap(in(OverviewFragment.class, R.id.progress_wheel_button));
        await(() -> "Optimized".equals(text(OverviewFragment.class, R.id.title)));

        assertTrue(in(OverviewFragment.class, R.id.progress_wheel_summary).isShown());
        assertTrue(text(OverviewFragment.class, R.id.progress_wheel_summary).startsWith("Memory cleaned: 210 MB"));
    }

    @Test
    public void filesTabShowsStorageCacheAndEmptyFilesAndDeletesWhatIsTicked() throws Exception {
        open();
        activity.mViewPager.setCurrentItem(1);
        show(Duration.ofMillis(100));
        // Nothing is ticked yet, so delete starts disabled.
        assertFalse(in(FilesFragment.class, R.id.delete_button).isEnabled());
        assertEquals("1000 KB available", text(FilesFragment.class, R.id.files_tab_capacity));
        assertEquals("3 MB used", text(FilesFragment.class, R.id.files_tab_usage));
        // Consistent with 3072 KB used out of 3072 + 1000 = 4072 KB, which is about 75 %.
        assertEquals(75, ((ProgressBar) in(FilesFragment.class, R.id.files_tab_progress)).getProgress());

        tap(in(FilesFragment.class, R.id.rescan_button));
        show(Duration.ofSeconds(3));
        assertEquals("3 KB", text(FilesFragment.class, R.id.delete_list_application_cache_size));
        assertEquals("12 KB", text(FilesFragment.class, R.id.delete_list_empty_files_size));
        // The total is the sum of the two parts: 3 KB + 12 KB = 15 KB.
        assertEquals("15 KB can be freed", text(FilesFragment.class, R.id.delete_list_title));

        CheckBox emptyFiles = (CheckBox) in(FilesFragment.class, R.id.delete_list_empty_files);
        emptyFiles.setChecked(true);
        // Ticking an option requests write access to storage, and the test grants it before
        // deleting.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tap(in(FilesFragment.class, R.id.delete_button));
        show(Duration.ofSeconds(3));
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "empty.log").exists());
        // Only empty files were ticked, so only their 12 KB is reported and empty.log is gone.
        assertEquals("Memory cleaned: 12 KB", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memoryTabShowsRamAndProcessesAndCleansAllOrTheSelectedOnes() throws Exception {
        open();
        activity.mViewPager.setCurrentItem(2);
        show(Duration.ofSeconds(3));
        assertEquals("1 GB available", text(MemoryFragment.class, R.id.memory_tab_capacity));
        assertEquals("3 GB used", text(MemoryFragment.class, R.id.memory_tab_usage));
        assertEquals("3 running apps", text(MemoryFragment.class, R.id.delete_list_option));
        RecyclerView list = (RecyclerView) in(MemoryFragment.class, R.id.recycler_view);
        // The adapter holds one item more than the three process rows.
        assertEquals(3 + 1, list.getAdapter().getItemCount());

        tap(in(MemoryFragment.class, R.id.progress_wheel_button));
        show(Duration.ofSeconds(4));

        // Cleaning only the ticked row kills one process: 3 KB is freed and the running count
        // drops from 3 to 2.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        tap(in(MemoryFragment.class, R.id.delete_button));
        show(Duration.ofSeconds(3));
        assertEquals("Memory cleaned: 3 KB", ShadowToast.getTextOfLatestToast());
        assertEquals("2 running apps", text(MemoryFragment.class, R.id.delete_list_option));

        ((CheckBox) in(MemoryFragment.class, R.id.check_all)).setChecked(true);
        // A second tap while the clean starts is ignored.
        tap(in(MemoryFragment.class, R.id.delete_button));
        tap(in(MemoryFragment.class, R.id.delete_button));
        show(Duration.ofSeconds(3));
        // Check-all then cleans what is left: 1000 bytes are reported and the count drops to 1.
        assertEquals("Memory cleaned: 1000 bytes", ShadowToast.getTextOfLatestToast());
        assertEquals("1 running apps", text(MemoryFragment.class, R.id.delete_list_option));
    }

    @Test
    public void bannerIsRequestedOnStartAndAgainOnAPageChangeWhileNoneHasLoaded() throws Exception {
        // The default server is replaced by one built without the second argument, so no banner
        // loads and the activity keeps requesting.
        ads.stop();
        ads = new AdServer(8651);
        open();
        show(Duration.ofSeconds(1));
        // One request on start, then one more after the page change while no banner has loaded.
        assertEquals(1, ads.requests().size());

        activity.mViewPager.setCurrentItem(1);
        show(Duration.ofSeconds(1));
        assertEquals(2, ads.requests().size());
    }

    @Test
    public void bannerFromTheStandInIsShownAndStopsTheRetries() throws Exception {
        open();
        RFMAdView banner = (RFMAdView) activity.findViewById(R.id.adRFMView);
        // Up to 50 rounds of 20 ms real sleep plus 50 ms of looper time for the banner's WebView
        // to be added.
        for (int i = 0; i < 50 && banner.getChildCount() == 0; i++) {
            Thread.sleep(20);
            show(Duration.ofMillis(50));
        }
        WebView creative = (WebView) banner.getChildAt(0);
        // The finished-page callback is fired by hand because the WebView renders nothing under
        // Robolectric.
        shadowOf(creative).getWebViewClient().onPageFinished(creative, "about:blank");
        assertEquals(View.VISIBLE, banner.getVisibility());

        activity.mViewPager.setCurrentItem(1);
        show(Duration.ofSeconds(1));
        // Once a banner has loaded, the page change makes no new request, so the count stays at 1.
        assertEquals(1, ads.requests().size());
    }

    @Test
    public void settingsOpenFromTheMenu() throws Exception {
        open();
        // The settings item opens SettingsActivity as the next started activity.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(new ComponentName(activity, SettingsActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
