/*
 * Robolectric tests of the applications list (pager page 3), the threats list (page 4) and
 * AlertActivity opened on an APK file. The tests drive the UI with taps and dialog buttons, then
 * check the started intents, files on storage, toasts and the row titles read through rows().
 * SigningPackageManager is installed as a shadow so that APKs on storage carry signatures, which
 * the debug-certificate check relies on. Every test starts with one extra app, Debugged, on top of
 * the apps the MainScreen device provides. The expected lists (Notes, Space Game, Clock) depend on
 * that device.
 */
package garsalor.sien.com.garsalor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.SigningPackageManager;
import garsalor.sien.com.garsalor.fragments.ApplicationsFragment;
import garsalor.sien.com.garsalor.fragments.ThreatFragment;
import garsalor.sien.com.garsalor.receivers.AppInstalled;

/**
 * The 900 dp screen height lets every row of these short lists be laid out, because rows() can
 * only read rows that have a view holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SigningPackageManager.class, qualifiers = "w360dp-h900dp")
public class AppsAndThreatsTest extends MainScreen {

    @Before
    public void setUp() throws Exception {
        // Debugged is 500 bytes, the smallest user app, and is recorded as installed by
        // com.android.vending while built from the debug-signed flashlight APK. That combination
        // is why the threat scan lists it as "From the store".
        device.installApp("com.example.debugged", "Debugged", 500, 0, 0, false,
                null, "com.android.vending", "flashlight-debug.apk");
    }

    /** The titles of the rows the list shows, in the list's order. */
    private List<String> rows(Class<? extends Fragment> type) {
        // Only rows that currently have a view holder and a title view are read, so the result can
        // be shorter than the adapter's item count while the list is still loading.
        RecyclerView list = (RecyclerView) in(type, R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView title = row == null ? null : row.itemView.findViewById(R.id.item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Fails with a NullPointerException if the row at that position has no view holder yet.
     */
    private void tickRow(Class<? extends Fragment> type, int position) {
        ((RecyclerView) in(type, R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String message(Dialog dialog) {
        // String.valueOf gives "null" for a missing text instead of throwing, so await conditions
        // that compare messages simply stay false until the text arrives.
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    private void confirm() {
        // Always acts on the most recently shown dialog, so it must be called right after the
        // action that opened the confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // idle() runs everything queued on the main looper, so the dialog's listener has finished
        // when click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        // Each call consumes one started intent, oldest first, so the result holds only activities
        // started since the previous drain.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        return started;
    }

    @Test
    public void userAppsAreListedFilteredSortedAndUninstalled() throws Exception {
        // After loading, the three user apps appear in name order.
        open(3);
        await(() -> rows(ApplicationsFragment.class).size() == 3);
        assertEquals(List.of("Debugged", "Notes", "Space Game"), rows(ApplicationsFragment.class));

        ApplicationsFragment apps = (ApplicationsFragment) tab(ApplicationsFragment.class);
        // The camera filter leaves only Notes, and the header uses the singular form for a count
        // of 1.
        apps.onMenuItemClick(new RoboMenuItem(R.id.item_camera_access));
        await(() -> rows(ApplicationsFragment.class).size() == 1);
        assertEquals(List.of("Notes"), rows(ApplicationsFragment.class));
        TextView header = (TextView) in(ApplicationsFragment.class, R.id.filter_info_header);
        assertEquals("1 app asks for camera access", header.getText().toString());

        apps.onMenuItemClick(new RoboMenuItem(R.id.item_nofilter));
        await(() -> rows(ApplicationsFragment.class).size() == 3);
        // Size order is largest first: Space Game (3000 bytes), Notes (2000), Debugged (500), the
        // sizes the backup test checks.
        apps.onMenuItemClick(new RoboMenuItem(R.id.sort_apps_by_size));
        show(Duration.ofMillis(100));
        assertEquals(List.of("Space Game", "Notes", "Debugged"), rows(ApplicationsFragment.class));

        ((CheckBox) in(ApplicationsFragment.class, R.id.check_all)).setChecked(true);
        // The remove button only opens a confirmation dialog; the uninstall intents are started
        // after its positive button is clicked.
        tap(in(ApplicationsFragment.class, R.id.removeAppsBtn));
        confirm();
        List<String> uninstalled = new ArrayList<>();
        // The checked apps yield one ACTION_DELETE intent each, in the list's current size order,
        // and the package: URI's scheme-specific part is the package name.
        for (Intent uninstall : startedActivities()) {
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            uninstalled.add(uninstall.getData().getSchemeSpecificPart());
        }
        assertEquals(List.of("com.example.debugged", "com.example.notes", "com.example.game"), uninstalled);
    }

    @Test
    public void systemAppsOpenTheirDetailsToBeDisabled() throws Exception {
        // FLAG_SYSTEM combined with FLAG_UPDATED_SYSTEM_APP puts Maps among the system apps, next
        // to Clock.
        device.installApp("com.example.maps", "Maps", 1000, ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 0, false);
        open(3);
        await(() -> rows(ApplicationsFragment.class).size() == 3);
        ((Spinner) in(ApplicationsFragment.class, R.id.apps_type)).setSelection(1, false);
        await(() -> rows(ApplicationsFragment.class).equals(List.of("Clock", "Maps")));

        tickRow(ApplicationsFragment.class, 0);
        tap(in(ApplicationsFragment.class, R.id.removeAppsBtn));
        confirm();
        // For a system app, removal starts the app-details settings screen for the ticked row,
        // Clock, rather than an uninstall.
        Intent details = startedActivities().get(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.example.clock"), details.getData());
    }

    @Test
    public void apkFilesOnStorageAreInstalledThroughTheScanAndDeleted() throws Exception {
        File apk = device.apkOnStorage("flashlight-release.apk", "flashlight.apk");
        open(3);
        await(() -> rows(ApplicationsFragment.class).size() == 3);
        ((Spinner) in(ApplicationsFragment.class, R.id.apps_type)).setSelection(2, false);
        await(() -> rows(ApplicationsFragment.class).equals(List.of("Flashlight")));

        tickRow(ApplicationsFragment.class, 0);
        tap(in(ApplicationsFragment.class, R.id.installAppsBtn));
        Intent install = startedActivities().get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        // This install intent is tied to the app's own package; the later AlertActivity test shows
        // the case where another installer resolves the intent.
        assertEquals(app.getPackageName(), install.getPackage());

        tap(in(ApplicationsFragment.class, R.id.removeAppsBtn));
        confirm();
        show(Duration.ofMillis(100));
        // Removing an APK entry deletes the file itself, after which the storage list is empty.
        assertFalse(apk.exists());
        assertEquals(List.of(), rows(ApplicationsFragment.class));
    }

    @Test
    public void extractCopiesTheSelectedApksToTheBackupFolder() throws Exception {
        open(3);
        await(() -> rows(ApplicationsFragment.class).size() == 3);
        // Rows 1 and 2 in name order are Notes and Space Game.
        tickRow(ApplicationsFragment.class, 1);
        tickRow(ApplicationsFragment.class, 2);
        tap(in(ApplicationsFragment.class, R.id.extract_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Back up the selected applications?", message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        await(() -> "The applications were backed up".equals(ShadowToast.getTextOfLatestToast()));
        File backup = new File(Environment.getExternalStorageDirectory(), "UR Backup");
        // Each backup is named after the app's label and keeps the source size: 2000 and 3000
        // bytes.
        assertEquals(2000, new File(backup, "Notes.apk").length());
        assertEquals(3000, new File(backup, "Space Game.apk").length());
    }

    @Test
    public void extractThatCannotWriteAFileDoesNotReportSuccess() throws Exception {
        File backup = new File(Environment.getExternalStorageDirectory(), "UR Backup");
        // A directory where Notes.apk should go makes that one copy fail, while Space Game is
        // still copied; the toast must then report the partial failure.
        new File(backup, "Notes.apk").mkdirs();
        open(3);
        await(() -> rows(ApplicationsFragment.class).size() == 3);
        tickRow(ApplicationsFragment.class, 1);
        tickRow(ApplicationsFragment.class, 2);
        tap(in(ApplicationsFragment.class, R.id.extract_button));
        confirm();

        await(() -> "Not every application could be backed up".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3000, new File(backup, "Space Game.apk").length());
    }

    @Test
    public void cancelledExtractLeavesNoPartialFile() throws Exception {
        // 512 × 1024 × 1024 = 536,870,912 bytes keeps the copy running long enough for the test to
        // see the partial file and cancel it.
        device.installApp("com.example.huge", "Huge", 512 * 1024 * 1024, 0, 0, false);
        open(3);
        await(() -> rows(ApplicationsFragment.class).contains("Huge"));
        tickRow(ApplicationsFragment.class, rows(ApplicationsFragment.class).indexOf("Huge"));
        tap(in(ApplicationsFragment.class, R.id.extract_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        File partial = new File(Environment.getExternalStorageDirectory(), "UR Backup/Huge.apk");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Waits up to about 1 s of real time (500 × 2 ms) without running the main looper, so the
        // file has to be created by work that runs outside it.
        for (int i = 0; i < 500 && !partial.exists(); i++) {
            Thread.sleep(2);
        }
        assertTrue(partial.exists());

        // The negative button cancels the running copy, and the partial file must then vanish
        // within about 5 s (500 × 10 ms).
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        for (int i = 0; i < 500 && partial.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(partial.exists());
    }

    @Test
    public void apkOpenedFromOutsideIsScannedAndOfferedForInstallOrRemoval() throws Exception {
        File debug = device.apkOnStorage("flashlight-debug.apk", "flashlight-debug.apk");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(debug), "application/vnd.android.package-archive");
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, view).setup().get();
        AlertDialog scan = (AlertDialog) ShadowDialog.getLatestDialog();
        // The scan runs after the activity opens, so the test awaits the message instead of
        // reading it at once; the negative button deletes the debug-signed file.
        await(() -> "This package is signed with a debug certificate and may be unsafe.".equals(message(scan)));
        click(scan, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(debug.exists());
        assertEquals("Flashlight was removed", ShadowToast.getTextOfLatestToast());

        File release = device.apkOnStorage("flashlight-release.apk", "flashlight.apk");
        view.setDataAndType(Uri.fromFile(release), "application/vnd.android.package-archive");
        alert = Robolectric.buildActivity(AlertActivity.class, view).setup().get();
        AlertDialog safe = (AlertDialog) ShadowDialog.getLatestDialog();
        await(() -> "This package is safe to install.".equals(message(safe)));
        // This device's installer has another package name.
        ComponentName installer = new ComponentName("com.google.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // Registering the installer only as an activity is not enough: it also needs the filter
        // below to resolve the view intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addCategory(Intent.CATEGORY_DEFAULT);
        apks.addDataScheme("file");
        apks.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apks);
        // With activity checks on, starting an activity that no registered component resolves
        // throws, so the filter must match the file scheme and the APK MIME type.
        shadowOf(app).checkActivities(true);
        click(safe, DialogInterface.BUTTON_POSITIVE);
        Intent install = shadowOf(alert).getNextStartedActivity();
        // No package is set on this intent, so whichever installer resolves it handles the
        // install.
        assertEquals(null, install.getPackage());
        assertEquals(Uri.fromFile(release), install.getData());
    }

    @Test
    public void alertActivityWithoutAFileShowsTheUnplugAlert() {
        // With no intent data, AlertActivity falls back to the charger-unplugged alert.
        Robolectric.buildActivity(AlertActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The charger was unplugged.", message(dialog));
    }

    @Test
    public void threatScanListsSideLoadedAndDebugSignedAppsAndRemovesThem() throws Exception {
        open(4);
        tap(in(ThreatFragment.class, R.id.progress_wheel_button));
        await(() -> rows(ThreatFragment.class).size() == 2);
        // Notes is flagged as coming from outside the store and Debugged for its debug signature,
        // even though it comes from the store; Space Game is not flagged.
        assertEquals(List.of("Notes", "Debugged"), rows(ThreatFragment.class));
        RecyclerView list = (RecyclerView) in(ThreatFragment.class, R.id.recycler_view);
        assertEquals("Not from the store", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_flag1)).getText().toString());
        assertEquals("From the store", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_flag1)).getText().toString());

        tickRow(ThreatFragment.class, 0);
        tap(in(ThreatFragment.class, R.id.delete_button));
        // Deleting the ticked row starts an uninstall for Notes.
        Intent uninstall = startedActivities().get(0);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), uninstall.getData());

        // Leaving the screen during a rescan drops what the rescan still had to do.
        tap(in(ThreatFragment.class, R.id.rescan_button));
        // commitNow removes the fragment synchronously during the rescan. The following 3 s of
        // looper time let any leftover work run, and the test passes only if none of it fails once
        // the fragment is gone.
        show(Duration.ofMillis(200));
        activity.getSupportFragmentManager().beginTransaction().remove(tab(ThreatFragment.class)).commitNow();
        show(Duration.ofSeconds(3));
    }

    @Test
    public void removedPackageLeavesTheAppsAndThreatsLists() throws Exception {
        open(3);
        await(() -> rows(ApplicationsFragment.class).size() == 3);
        // Both lists are loaded first, so the removal below must update two lists that already
        // exist.
        activity.mViewPager.setCurrentItem(4);
        tap(in(ThreatFragment.class, R.id.progress_wheel_button));
        await(() -> rows(ThreatFragment.class).size() == 2);

        // An update's removal, flagged as replacing, leaves the app listed.
        new AppInstalled().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        show(Duration.ofMillis(200));
        // The replacing removal leaves the threats list unchanged.
        assertEquals(List.of("Notes", "Debugged"), rows(ThreatFragment.class));

        // The system hands PACKAGE_REMOVED to the manifest's receiver.
        new AppInstalled().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        show(Duration.ofMillis(200));

        // Notes leaves both lists, and the other entries stay.
        assertEquals(List.of("Debugged"), rows(ThreatFragment.class));
        assertEquals(List.of("Space Game", "Debugged"), rows(ApplicationsFragment.class));
    }
}
