/*
 * Robolectric tests of the tracking pipeline end to end: Tracker queues events in the event_queue
 * SQLite table, TrackingService in DEQUEUE mode sends them to a local TrackingServer on port 8652,
 * and the tests read what that server received by path and action. Helpers make queued rows due
 * and count them, which lets the tests cover retries, a drain that died and dropping after failed
 * tries. Each test also sees the first_launch event queued when the application started.
 */
package com.garbevan.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    private Application app;
    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Fixes ANDROID_ID so the ai field of each event can be checked against a known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // A fresh server for each test; tearDown stops it so the next test can bind the same port
        // again.
        server = new TrackingServer(8652);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs TrackingService for a DEQUEUE intent, as the system would, until it stops itself. */
    private void drainQueue() throws InterruptedException {
        Intent intent = new Intent(app, TrackingService.class).setAction("com.garbevan.tracking.action.DEQUEUE");
        // create and startCommand deliver the intent the way the system would; the work goes on
        // after startCommand returns, so the loop below polls for the service stopping itself.
        TrackingService service = Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1).get();
        // Polls up to 200 times at 50 ms, about 10 seconds, before the assertion below fails.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private List<JsonObject> received(String path, String action) {
        List<JsonObject> out = new ArrayList<>();
        for (String json : server.events(path)) {
            JsonObject event = JsonParser.parseString(json).getAsJsonObject();
            // Keeps only the events whose nested e object has the wanted action in its a field.
            if (action.equals(event.getAsJsonObject("e").get("a").getAsString())) {
                out.add(event);
            }
        }
        return out;
    }

    private void makeQueuedEventsDue() {
        SQLiteDatabase db = new TrackingDatabaseHelper(app).getWritableDatabase();
        ContentValues values = new ContentValues();
        // Sets TRY_TIME to 0 on the rows, so each is already due when the next drain runs.
        values.put(TrackingContract.Event.TRY_TIME, 0);
        // The null where clause updates every row in the queue.
        db.update("event_queue", values, null, null);
    }

    private long queuedEvents() {
        return DatabaseUtils.queryNumEntries(new TrackingDatabaseHelper(app).getWritableDatabase(), "event_queue");
    }

    @Test
    public void usageEventArrivesWithTheRegistrationIds() throws Exception {
        Tracker tracker = Tracker.getInstance(app);
        tracker.send(tracker.createUsageEvent("start"));
        drainQueue();

        List<JsonObject> events = received("/track", "start");
        assertEquals(1, events.size());
        JsonObject event = events.get(0);
        assertEquals("usage", event.getAsJsonObject("e").get("c").getAsString());
        assertEquals("device-1", event.get("ai").getAsString());
        assertEquals(1, event.get("pk").getAsLong());
        assertEquals(TrackingInfo.load(app).getAppInstanceUid(), event.get("aiu").getAsString());
        // The same drain sent first_launch too, so an empty queue means both rows left after being
        // sent.
        assertEquals(0, queuedEvents());
    }

    @Test
    public void installReferrerBroadcastIsSentToTheAttributionUrl() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        // The extra arrives URL-encoded; the event must carry it decoded and also split into its
        // three parameters.
        referrer.putExtra("referrer", URLEncoder.encode("tid=campaign-7&ipid=com.example.store&iuid=user-42", "UTF-8"));
        app.sendBroadcast(referrer);
        // Runs the receiver, which the broadcast posts to the main looper, before the queue is
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        drainQueue();

        List<JsonObject> events = received("/attribution", "install_referrer");
        assertEquals(1, events.size());
        JsonObject event = events.get(0);
        assertEquals("InstallEvent", event.get("et").getAsString());
        assertEquals("distribution", event.getAsJsonObject("e").get("c").getAsString());
        assertEquals("tid=campaign-7&ipid=com.example.store&iuid=user-42", event.get("referrer").getAsString());
        // The tid parameter is reported under the key tidx, not tid.
        assertEquals("campaign-7", event.get("tidx").getAsString());
        assertEquals("com.example.store", event.get("ipid").getAsString());
        assertEquals("user-42", event.get("iuid").getAsString());
    }

    @Test
    public void firstLaunchIsSentOnceOnly() throws Exception {
        // The application has tracked its first launch when it started.
        Tracker.getInstance(app).trackFirstLaunch();
        drainQueue();

        assertEquals(1, received("/track", "first_launch").size());
    }

    @Test
    public void registrationInfoIsEmittedThroughTheBoundService() throws Exception {
        TrackingService service = Robolectric.buildService(TrackingService.class).create().get();
        // Makes bindService hand the tracker this service's binder, as Robolectric does not bind
        // services by itself.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TrackingService.class), service.onBind(null));
        final RegistrationInfo[] info = new RegistrationInfo[1];
        final CountDownLatch emitted = new CountDownLatch(1);
        // The callback can run on another thread, so the result goes through an array and the
        // latch tells when it arrived.
        Tracker.getInstance(app).getRegistrationInfo().subscribe(registration -> {
            info[0] = registration;
            emitted.countDown();
        });
        // Lets posted main-looper work, such as the service connection callback, run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(emitted.await(10, TimeUnit.SECONDS));
        assertNotNull(info[0].appInstanceUid());
        assertEquals(1L, info[0].populationId().longValue());
    }

    @Test
    public void eventIsKeptWhileTheServerIsDownAndSentLater() throws Exception {
        // With the server down the drain fails, and the events must stay in the queue rather than
        // be lost.
        server.stop();
        Tracker tracker = Tracker.getInstance(app);
        tracker.send(tracker.createUsageEvent("stop"));
        drainQueue();
        // Two rows: the first_launch from startup and this stop event.
        assertEquals(2, queuedEvents());

        // The server comes back on the same port for the retry.
        server = new TrackingServer(8652);
        makeQueuedEventsDue();
        drainQueue();
        assertEquals(1, received("/track", "stop").size());
        assertEquals(0, queuedEvents());
    }

    @Test
    public void eventLeftInProcessByADrainThatDiedIsSentLater() throws Exception {
        Tracker tracker = Tracker.getInstance(app);
        tracker.send(tracker.createUsageEvent("pause"));
        ContentValues values = new ContentValues();
        // Marks every row as in process, as if a drain had claimed them and then died before
        // finishing.
        values.put(TrackingContract.Event.STATE, TrackingContract.Event.STATE_IN_PROCESS);
        new TrackingDatabaseHelper(app).getWritableDatabase().update("event_queue", values, null, null);
        makeQueuedEventsDue();
        drainQueue();

        // The drain must take such rows back even though they look claimed by another run.
        assertEquals(1, received("/track", "pause").size());
        assertEquals(0, queuedEvents());
    }

    @Test
    public void eventIsDroppedAfterThreeFailedTries() throws Exception {
        server.stop();
        // Three drains against a stopped server, each followed by making the rows due again, use
        // up the tries of the first_launch event.
        for (int i = 0; i < 3; i++) {
            drainQueue();
            makeQueuedEventsDue();
        }
        // After the third failure the row is deleted rather than kept for later.
        assertEquals(0, queuedEvents());

        server = new TrackingServer(8652);
        drainQueue();
        // Nothing arrives once the server is back, so the event was dropped, not only held back.
        assertEquals(0, received("/track", "first_launch").size());
    }
}
