/*
 * Robolectric tests of BoosterRequests: each request starts an IntentService, the test runs that
 * service by hand, and the callback stores the posted result in received. The Device helper
 * installs two apps, sets 4 GB of memory with 1 GB free and 1000 storage blocks with 250 free, and
 * a running Play services process is added, so the expected counts and sizes can be traced back to
 * setUpDevice. Results are checked both as numbers and as formatted text.
 */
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
    /**
     * A single slot the callbacks write into; an array, so the lambdas can assign to it.
     */
    private final Object[] received = new Object[1];

    @Before
    public void setUpDevice() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Leaves out what the application started on its own (the tracking service).
        shadowOf(app).clearStartedServices();
        device = new Device(app);
        // The third argument is the size the boost scan adds up: 3000 here plus the clock's 1000
        // give the 4000 expected there. Flags 0 make the game a user app, while the clock carries
        // FLAG_SYSTEM; the memory scan shows them as User and System.
        device.installApp("com.example.game", "Space Game", 3000, 0, 2048, true);
        device.installApp("com.example.clock", "Clock", 1000, ApplicationInfo.FLAG_SYSTEM, 1024, true);
        activityManager = device.activityManager();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(
                ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses());
        // The Play services process is added to what the shadow already lists; the memory clean
        // must leave it running.
        processes.add(Device.process("com.google.android.gms", 104, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE));
        activityManager.setProcesses(processes);
        // 4 GB in total with 1 GB available, so the memory scan expects 3 GB used.
        device.memory(4 * Device.GB, Device.GB);
        // 1000 blocks with 250 free, so the scans expect 750 blocks used and 250 free.
        device.storage(1000, 250);
    }

    /** Runs the service the request started, as the system would, and delivers what it posted. */
    @SuppressWarnings("unchecked")
    private Object runStartedService() throws Exception {
        // The request may only start the service; a result already present would mean the work ran
        // inside the call itself.
        assertNull("no result inside the call", received[0]);
        // Takes the intent the request just started; its component names the service class to
        // build.
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends IntentService> service =
                (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, so it is done when the call
        // returns.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        // The service posts its result to the main looper; idling delivers it to the callback.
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

        assertEquals(4, result.getProcessCount());
        // The size sum is 3000 for the game, 1000 for the clock and the length of this app's own
        // APK.
        assertEquals(4000 + ownApkSize(), result.getProcessesSize());
        // A scan kills nothing, so no package was passed to killBackgroundProcesses.
        assertEquals(null, activityManager.getBackgroundPackage());
    }

    @Test
    public void boostRunKillsOtherAppsAndReportsWhatIsLeft() throws Exception {
        BoosterRequests.requestBoostRun(app, result -> received[0] = result);
        BoostResult result = (BoostResult) runStartedService();

        // The shadow keeps only the last package passed to killBackgroundProcesses, here the
        // clock.
        assertEquals("com.example.clock", activityManager.getBackgroundPackage());
        assertEquals(4000 + ownApkSize(), result.getProcessesSize());
        // The shadowed memory info does not change after a kill, so nothing counts as freed, which
        // formats as 0 bytes.
        assertEquals(0L, result.getMemoryFreed());
        assertEquals("0 bytes", result.getMemoryFreedText());
        assertEquals("0 bytes", result.getCacheFreedText());
    }

    @Test
    public void memoryScanReportsUsedAndFreeMemoryAndTheProcessList() throws Exception {
        BoosterRequests.requestMemoryScan(app, (MemoryResultCallback) result -> received[0] = result);
        MemoryResult result = (MemoryResult) runStartedService();

        assertEquals(3 * Device.GB, result.getUsedMemory());
        assertEquals(4 * Device.GB, result.getTotalMemory());
        assertEquals("1 GB", result.getFreeMemoryText());
        assertEquals("3 GB", result.getUsedMemoryText());
        assertEquals(4, result.getProcessCount());
        // Type labels follow the app flags: flag 0 gives User and FLAG_SYSTEM gives System.
        ProcessInfo game = result.getProcesses().get(1);
        assertEquals("com.example.game", game.getPackageName());
        assertEquals("User", game.getTypeLabel());
        assertEquals("System", result.getProcesses().get(2).getTypeLabel());
        assertEquals("Priority: Normal", result.getProcesses().get(2).getPriorityLabel());
    }

    @Test
    public void memoryCleanKillsEveryBackgroundAppButThisOneAndPlayServices() throws Exception {
        // The process list is replaced: the game in the background, this app in the foreground,
        // and Play services.
        activityManager.setProcesses(Arrays.asList(
                Device.process("com.example.game", 101, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE),
                Device.process(app.getPackageName(), 103, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                Device.process("com.google.android.gms", 104, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)));
        BoosterRequests.requestMemoryClean(app, result -> received[0] = result);
        MemoryResult result = (MemoryResult) runStartedService();

        // The game is the last package killed; neither this app nor Play services came after it.
        assertEquals("com.example.game", activityManager.getBackgroundPackage());
        assertEquals(3, result.getProcessCount());
        assertEquals("0 bytes", result.getMemoryFreedText());
    }

    @Test
    public void processCleanKillsOnlyTheSelectedProcesses() throws Exception {
        ProcessInfo clock = new ProcessInfo(102);
        clock.setPackageName("com.example.clock");
        // List.of gives an unmodifiable list, so it is copied into the ArrayList the request
        // takes.
        BoosterRequests.requestProcessClean(app, new ArrayList<>(List.of(clock)), result -> received[0] = result);
        MemoryResult result = (MemoryResult) runStartedService();

        assertEquals("com.example.clock", activityManager.getBackgroundPackage());
        // Used memory is still 3 GB, since killing does not change the shadowed memory info.
        assertEquals(3 * Device.GB, result.getUsedMemory());
    }

    @Test
    public void filesScanMeasuresCacheEmptyFilesAndStorage() throws Exception {
        // emptyFiles builds the test tree of files and folders under its root, three of them empty
        // files.
        device.emptyFiles();
        BoosterRequests.requestFilesScan(app, (FilesResultCallback) result -> received[0] = result);
        FilesResult result = (FilesResult) runStartedService();

        // 3072 bytes format as 3 KB, so a KB here is 1024 bytes.
        assertEquals(3072L, result.getCacheSize());
        assertEquals("3 KB", result.getCacheSizeText());
        // The three empty files are sized at 4096 bytes each, 12 KB together; with the 3 KB cache
        // the total comes to 15 KB.
        assertEquals(3 * 4096L, result.getEmptyFilesSize());
        assertEquals("12 KB", result.getEmptyFilesSizeText());
        assertEquals("15 KB", result.getTotalSizeText());
        // Used space is total minus free blocks, 1000 - 250 = 750, times the shadow's block size.
        assertEquals(750L * ShadowStatFs.BLOCK_SIZE, result.getUsedSpace());
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, result.getFreeSpace());
        // A scan deletes nothing, so nothing counts as freed.
        assertEquals(0L, result.getSizeFreed());
    }

    @Test
    public void folderScanMeasuresOnlyTheStorage() throws Exception {
        BoosterRequests.requestFolderScan(app, (FilesResultCallback) result -> received[0] = result);
        FilesResult result = (FilesResult) runStartedService();

        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, result.getFreeSpace());
        // The folder scan measures no files, so the size texts stay null rather than 0 bytes.
        assertNull(result.getTotalSizeText());
        assertNull(result.getCacheSizeText());
    }

    @Test
    public void filesDeleteRemovesTheEmptyFilesAndReportsWhatWasFreed() throws Exception {
        File root = device.emptyFiles();
        BoosterRequests.requestFilesDelete(app, new FileInputOptions(true, true), result -> received[0] = result);
        FilesResult result = (FilesResult) runStartedService();

        assertFalse(new File(root, "empty.log").exists());
        assertFalse(new File(root, "Downloads/empty.txt").exists());
        // A file with content in the same folder must survive the delete.
        assertTrue(new File(root, "Downloads/photo.jpg").exists());
        // The rescan after deleting finds no empty files, and the freed size equals the 12 KB the
        // empty files took before.
        assertEquals(0L, result.getEmptyFilesSize());
        assertEquals(3 * 4096L, result.getSizeFreed());
        assertEquals("12 KB", result.getSizeFreedText());
    }

    @Test
    public void emptyFilesAreCountedInNestedFoldersButFilledFilesAreNot() throws Exception {
        File root = device.emptyFiles();
        // All three empty files are found, including those in nested folders.
        assertEquals(3, StorageUtils.countEmptyFiles(root));
        // A null root counts as zero instead of failing.
        assertEquals(0, StorageUtils.countEmptyFiles(null));
        // deleteEmptyFiles reports true after removing them.
        assertTrue(StorageUtils.deleteEmptyFiles(root));
        // The folder that held only an empty folder is empty now and counts on the next pass.
        assertEquals(0, StorageUtils.countEmptyFiles(new File(root, "Downloads")));
    }
}
