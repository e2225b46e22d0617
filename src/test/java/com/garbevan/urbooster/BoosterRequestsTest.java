package com.garbevan.urbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.garbevan.urbooster.callbacks.BoostResultCallback;
import com.garbevan.urbooster.callbacks.FilesResultCallback;
import com.garbevan.urbooster.callbacks.MemoryResultCallback;
import com.garbevan.urbooster.models.BoostResult;
import com.garbevan.urbooster.models.FileInputOptions;
import com.garbevan.urbooster.models.FilesResult;
import com.garbevan.urbooster.models.MemoryResult;
import com.garbevan.urbooster.models.ProcessInfo;
import com.garbevan.urbooster.util.StorageUtils;

import garsalor.sien.com.garsalor.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoosterRequestsTest {

    private Application app;
    private Device device;
    private ShadowActivityManager activityManager;
    private final Object[] received = new Object[1];

    @Before
    public void setUpDevice() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Leaves out what the application started on its own (the tracking service).
        shadowOf(app).clearStartedServices();
        device = new Device(app);
        device.installApp("com.example.game", "Space Game", 3000, 0, 2048, true);
        device.installApp("com.example.clock", "Clock", 1000, ApplicationInfo.FLAG_SYSTEM, 1024, true);
        activityManager = device.activityManager();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(
                ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses());
        processes.add(Device.process("com.google.android.gms", 104, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE));
        activityManager.setProcesses(processes);
        device.memory(4 * Device.GB, Device.GB);
        device.storage(1000, 250);
    }

    /** Runs the service the request started, as the system would, and delivers what it posted. */
    @SuppressWarnings("unchecked")
    private Object runStartedService() throws Exception {
        assertNull("no result inside the call", received[0]);
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends IntentService> service =
                (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return received[0];
    }

    private BoostResultCallback boostCallback() {
        return result -> received[0] = result;
    }

    private long ownApkSize() throws Exception {
        return new File(app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).publicSourceDir).length();
    }

    @Test
    public void boostScanCountsRunningProcessesAndTheirSize() throws Exception {
        BoosterRequests.requestBoostScan(app, boostCallback());
        BoostResult result = (BoostResult) runStartedService();

        assertEquals(4, result.getCount());
        assertEquals(4000 + ownApkSize(), result.getSizeBytes());
        assertEquals(null, activityManager.getBackgroundPackage());
    }

    @Test
    public void boostRunKillsOtherAppsAndReportsWhatIsLeft() throws Exception {
        BoosterRequests.requestBoostRun(app, result -> received[0] = result);
        BoostResult result = (BoostResult) runStartedService();

        assertEquals("com.example.clock", activityManager.getBackgroundPackage());
        assertEquals(4000 + ownApkSize(), result.getSizeBytes());
        assertEquals(0L, result.getFreedBytes());
        assertEquals("0 bytes", result.getName());
        assertEquals("0 bytes", result.getPath());
    }

    @Test
    public void memoryScanReportsUsedAndFreeMemoryAndTheProcessList() throws Exception {
        BoosterRequests.requestMemoryScan(app, (MemoryResultCallback) result -> received[0] = result);
        MemoryResult result = (MemoryResult) runStartedService();

        assertEquals(3 * Device.GB, result.getUsedBytes());
        assertEquals(4 * Device.GB, result.getTotalBytes());
        assertEquals("1 GB", result.getLabel());
        assertEquals("3 GB", result.getName());
        assertEquals(4, result.getCount());
        ProcessInfo game = result.getProcesses().get(1);
        assertEquals("com.example.game", game.getCommand());
        assertEquals("User", game.getLabel());
        assertEquals("System", result.getProcesses().get(2).getLabel());
        assertEquals("Priority: Normal", result.getProcesses().get(2).getPackageName());
    }

    @Test
    public void memoryCleanKillsEveryBackgroundAppButThisOneAndPlayServices() throws Exception {
        activityManager.setProcesses(Arrays.asList(
                Device.process("com.example.game", 101, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE),
                Device.process(app.getPackageName(), 103, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                Device.process("com.google.android.gms", 104, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)));
        BoosterRequests.requestMemoryClean(app, result -> received[0] = result);
        MemoryResult result = (MemoryResult) runStartedService();

        assertEquals("com.example.game", activityManager.getBackgroundPackage());
        assertEquals(3, result.getCount());
        assertEquals("0 bytes", result.getOwner());
    }

    @Test
    public void processCleanKillsOnlyTheSelectedProcesses() throws Exception {
        ProcessInfo clock = new ProcessInfo(102);
        clock.setCommand("com.example.clock");
        BoosterRequests.requestProcessClean(app, new ArrayList<>(List.of(clock)), result -> received[0] = result);
        MemoryResult result = (MemoryResult) runStartedService();

        assertEquals("com.example.clock", activityManager.getBackgroundPackage());
        assertEquals(3 * Device.GB, result.getUsedBytes());
    }

    @Test
    public void filesScanMeasuresCacheEmptyFilesAndStorage() throws Exception {
        device.emptyFiles();
        BoosterRequests.requestFilesScan(app, (FilesResultCallback) result -> received[0] = result);
        FilesResult result = (FilesResult) runStartedService();

        assertEquals(3072L, result.getCreatedAt());
        assertEquals("3 KB", result.getGroup());
        assertEquals(3 * 4096L, result.getModifiedAt());
        assertEquals("12 KB", result.getExtension());
        assertEquals("15 KB", result.getName());
        assertEquals(750L * ShadowStatFs.BLOCK_SIZE, result.getCachedSize());
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, result.getAccessTime());
        assertEquals(0L, result.getLastModified());
    }

    @Test
    public void folderScanMeasuresOnlyTheStorage() throws Exception {
        BoosterRequests.requestFolderScan(app, (FilesResultCallback) result -> received[0] = result);
        FilesResult result = (FilesResult) runStartedService();

        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, result.getAccessTime());
        assertNull(result.getName());
        assertNull(result.getGroup());
    }

    @Test
    public void filesDeleteRemovesTheEmptyFilesAndReportsWhatWasFreed() throws Exception {
        File root = device.emptyFiles();
        BoosterRequests.requestFilesDelete(app, new FileInputOptions(true, true), result -> received[0] = result);
        FilesResult result = (FilesResult) runStartedService();

        assertFalse(new File(root, "empty.log").exists());
        assertFalse(new File(root, "Downloads/empty.txt").exists());
        assertTrue(new File(root, "Downloads/photo.jpg").exists());
        assertEquals(0L, result.getModifiedAt());
        assertEquals(3 * 4096L, result.getLastModified());
        assertEquals("12 KB", result.getPath());
    }

    @Test
    public void emptyFilesAreCountedInNestedFoldersButFilledFilesAreNot() throws Exception {
        File root = device.emptyFiles();
        assertEquals(3, StorageUtils.countEmptyFiles(root));
        assertEquals(0, StorageUtils.countEmptyFiles(null));
        assertTrue(StorageUtils.deleteEmptyFiles(root));
        // The folder that held only an empty folder is empty now and counts on the next pass.
        assertEquals(0, StorageUtils.countEmptyFiles(new File(root, "Downloads")));
    }
}
