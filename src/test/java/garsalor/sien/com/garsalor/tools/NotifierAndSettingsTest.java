/*
 * Robolectric tests, with KillingActivityManager as a shadow, that cover four things. They check
 * the event service's location listener, the daily boost-reminder alarm and its notification, and
 * the Boost now action through to its done notification. They also check the battery settings
 * screen saving its options and an SMS contact. Each test starts from setUp, which clears the
 * notifier singleton and builds a typical Device.
 */
package garsalor.sien.com.garsalor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import garsalor.sien.com.garsalor.Device;
import garsalor.sien.com.garsalor.KillingActivityManager;
import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.activities.MainActivity;
import garsalor.sien.com.garsalor.activities.SettingsActivity;
import garsalor.sien.com.garsalor.interfaces.FragmentBridge;
import garsalor.sien.com.garsalor.receivers.BoostReminderReceiver;
import garsalor.sien.com.garsalor.services.BoostActionService;
import garsalor.sien.com.garsalor.services.EventService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KillingActivityManager.class)
public class NotifierAndSettingsTest {

    private Application app;
    private Device device;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // One process, one notifier: the one an earlier test's application made is gone.
        BoostNotifier.mBoostNotifier = null;
        app = RuntimeEnvironment.getApplication();
        device = Device.typical(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Idles the main looper after the click, so posted work runs before the next assertion.
     */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm MainActivity schedules goes off, as the system would deliver it. */
    private Notification reminder() {
        // Building and setting up the activity is what schedules the alarm checked below.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, a repeat interval of one day.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // The shadow returns the intent the PendingIntent wraps. The test checks its target and
        // hands it straight to a new receiver instead of letting the alarm fire.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BoostReminderReceiver.class.getName(), fired.getComponent().getClassName());
        new BoostReminderReceiver().onReceive(app, fired);
        // Notification id 256 is shared by the reminder, the boost progress and its result, so
        // each later post replaces the one before.
        return shadowOf(notifications).getNotification(256);
    }

    @Test
    public void eventServiceListensForLocationOnlyWhileItRuns() {
        // The permission is granted before the service is created, because the listener count is
        // read right after create.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // create() runs only onCreate, so the listener must be registered there, not when the
        // service is started.
        ServiceController<EventService> service = Robolectric.buildService(EventService.class).create();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());

        // Destroying the service must remove its listener, leaving none registered.
        service.destroy();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void dailyAlarmPostsTheBoostReminder() {
        Notification reminder = reminder();

        assertEquals("UR Booster", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Optimization needed", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Your phone needs a boost", reminder.tickerText.toString());
        assertNotNull(reminder.sound);
        assertEquals(R.drawable.ic_rocket_notif, reminder.getSmallIcon().getResId());
        assertNotNull(reminder.getLargeIcon());
        // The reminder's first action is the one the next test follows to run a boost.
        assertEquals("Boost now", reminder.actions[0].title.toString());
    }

    @Test
    public void boostNowRunsTheBoostAndTheDoneNotificationOpensTheApp() throws Exception {
        // The first action's intent is expected to start BoostActionService directly.
        PendingIntent boostNow = reminder().actions[0].actionIntent;
        Intent action = shadowOf(boostNow).getSavedIntent();
        assertEquals(BoostActionService.class.getName(), action.getComponent().getClassName());

        // handleIntent runs onHandleIntent synchronously on the test thread, so its effects can be
        // asserted on the next line.
        Robolectric.buildIntentService(BoostActionService.class, action).create().handleIntent();
        // The default is 0, so any stored boost time passes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("LAST_BOOST_TIME_KEY", 0) > 0);
        Notification running = shadowOf(notifications).getNotification(256);
        assertEquals("Boost in progress…", running.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // While the boost runs, the notification is ongoing and cannot be swiped away.
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Runs the services the boost started. Their result replaces the progress notification
        // with the cleaned amount, no longer marked ongoing.
        device.runStartedServices();
        Notification done = shadowOf(notifications).getNotification(256);
        assertEquals("Memory cleaned: 4 KB", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse((done.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The done notification's tap opens MainActivity with done=true. Starting the activity
        // with that intent must cancel notification 256.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("done", false));
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertNull(shadowOf(notifications).getNotification(256));
    }

    @Test
    public void batterySettingsSaveTheOptionsAndTheSmsContact() {
        // Registers the Contacts provider below under the contacts authority, so the picked URI
        // resolves to its one row.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View scan = settings.findViewById(R.id.scan_layout);
        View options = settings.findViewById(R.id.option);
        // The options panel stays hidden until the floating button is tapped. That tap shows it
        // and hides the scan layout.
        assertEquals(View.GONE, options.getVisibility());

        tap(settings.findViewById(R.id.fabBtn));
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(View.GONE, scan.getVisibility());
        ((CheckBox) settings.findViewById(R.id.option_autosafe)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.option_unplug)).setChecked(true);
        // Leaving the screen with back is what saves the checked options, as the HelperTool reads
        // confirm.
        settings.onBackPressed();
        assertTrue(HelperTool.isBatteryAutoSafeOption());
        assertTrue(HelperTool.isBatteryUnplugOption());

        // A fresh settings activity must read the saved options back into its checkboxes.
        Activity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(again.findViewById(R.id.fabBtn));
        assertTrue(((CheckBox) again.findViewById(R.id.option_autosafe)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.option_unplug)).isChecked());

        ((CheckBox) again.findViewById(R.id.option_autoloc)).setChecked(true);
        // Checking the auto-location option reveals the contact entry layout.
        assertEquals(View.VISIBLE, again.findViewById(R.id.cnt_edit_layout1).getVisibility());
        tap(again.findViewById(R.id.btn_add_contact));
        Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned URI names phone row 7. The provider ignores the id and returns its single
        // row, so any id would work.
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));

        // The stored number is trimmed: " 555 0100 " becomes "555 0100".
        assertEquals("555 0100", HelperTool.getSmsInfo(app).destNumber);
        assertEquals("Ann Example", ((TextView) again.findViewById(R.id.name_contact)).getText().toString());

        // A closed settings screen is let go of.
        Robolectric.buildActivity(SettingsActivity.class).setup().destroy();
        // Destroying a settings activity must clear the bridge's power connection.
        assertNull(FragmentBridge.getInstance().mPowerConnection);
    }

    /** The device's contacts: one phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor uses the caller's projection. RowBuilder.add by column name fills only
            // the columns that projection contains, and the others are skipped.
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            // The spaces around the number check that the settings screen trims it.
            row.add(ContactsContract.CommonDataKinds.Phone.NUMBER, " 555 0100 ");
            row.add(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            row.add(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ann Example");
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Queries are the only call the settings screen is expected to make. The other methods
            // return empty results.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
