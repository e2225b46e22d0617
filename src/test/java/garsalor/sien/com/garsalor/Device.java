/*
 * Sets up, through Robolectric shadows, the device state that the app's screens read: ANDROID_ID,
 * running processes, installed packages with real APK files, sizes, installers and signatures,
 * memory, data-partition blocks, and files on external storage. Callers build a Device with the
 * constructor or typical, add apps with installApp, and then call show or runStartedServices so
 * that screens draw and started services run. The process list lives in this object and is pushed
 * whole to ShadowActivityManager after each change. Running apps therefore accumulate behind the
 * app's own foreground process.
 */
package garsalor.sien.com.garsalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the device's part under Robolectric: installed apps, running processes, memory, storage,
 * and running the services that the app starts, as the system would.
 */
public final class Device {

    /**
     * 1073741824 bytes, computed in long from 1024L, so that 4 * GB does not overflow int.
     */
    public static final long GB = 1024L * 1024 * 1024;

    private final Application app;
    /**
     * The app's own process comes first. setProcesses gets the whole list each time, replacing
     * what the shadow held before.
     */
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    /**
     * Signatures by test APK name, filled lazily by signaturesOf.
     */
    private final Map<String, Signature[]> signatures = new HashMap<>();

    public Device(Application app) {
        this.app = app;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The app itself runs in the foreground as pid 100.
        processes.add(process(app.getPackageName(), 100, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        activityManager().setProcesses(processes);
    }

    /** A few apps, two of them running, 4 GB of memory of which 1 GB is free, 4 GB of storage. */
    public static Device typical(Application app) throws IOException {
        Device device = new Device(app);
        // Space Game and Clock run with 2048 and 1024 bytes of cache, and Clock carries
        // FLAG_SYSTEM. Notes does not run, asks for CAMERA and has a null installer, which the
        // longer installApp treats as side-loaded.
        device.installApp("com.example.game", "Space Game", 3000, 0, 2048, true);
        device.installApp("com.example.clock", "Clock", 1000, ApplicationInfo.FLAG_SYSTEM, 1024, true);
        device.installApp("com.example.notes", "Notes", 2000, 0, 0, false,
                new String[]{"android.permission.CAMERA"}, null, "flashlight-release.apk");
        // 4 GB in total, 1 GB of it available.
        device.memory(4 * GB, GB);
        // 1000 blocks, 250 of them free.
        device.storage(1000, 250);
        device.emptyFiles();
        return device;
    }

    public void installApp(String packageName, String label, int apkSize, int flags, long cacheSize, boolean running)
            throws IOException {
        // Defaults: no requested permissions, com.android.vending as installer, and signed as
        // flashlight-release.apk.
        installApp(packageName, label, apkSize, flags, cacheSize, running, null, "com.android.vending", "flashlight-release.apk");
    }

    /**
     * Installs an app that asks for the given permissions, installed by the given store (null:
     * side-loaded) and signed as the given test APK is.
     */
    public void installApp(String packageName, String label, int apkSize, int flags, long cacheSize, boolean running,
                           String[] permissions, String installer, String signedAs) throws IOException {
        // A temporary file of exactly apkSize bytes gives the package a real sourceDir whose
        // length is its APK size.
        File apk = File.createTempFile(packageName, ".apk");
        try (RandomAccessFile out = new RandomAccessFile(apk, "rw")) {
            out.setLength(apkSize);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        // Setting nonLocalizedLabel lets the label load without a string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always added to the flags given.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.requestedPermissions = permissions;
        info.signatures = signaturesOf(signedAs);
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheSize;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        app.getPackageManager().setInstallerPackageName(packageName, installer);
        if (running) {
            // Pids follow the list size: on a fresh Device the first running app gets 201 and the
            // next 202, since the app's own process already holds one slot.
            processes.add(process(packageName, 200 + processes.size(),
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE));
            activityManager().setProcesses(processes);
        }
    }

    public void memory(long total, long available) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        activityManager().setMemoryInfo(memory);
    }

    /** The data partition, in blocks of ShadowStatFs.BLOCK_SIZE. */
    public void storage(int blocks, int freeBlocks) {
        // The free and available counts are both set to freeBlocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, freeBlocks, freeBlocks);
    }

    /** The certificates a test APK is signed with, read once per APK. */
    private Signature[] signaturesOf(String testApk) throws IOException {
        // Each test APK is copied and parsed once per Device; every package signed as that APK
        // then shares the same array.
        if (!signatures.containsKey(testApk)) {
            signatures.put(testApk, SigningPackageManager.signatures(apkOnStorage(testApk, null).getPath()));
        }
        return signatures.get(testApk);
    }

    /**
     * Copies a test APK (src/test/resources/apk) to external storage under the given name, or to
     * a temporary file when the name is null.
     */
    public File apkOnStorage(String testApk, String name) throws IOException {
        // With a name, the copy goes to external storage and replaces any file already there.
        File file = name != null ? new File(Environment.getExternalStorageDirectory(), name)
                : File.createTempFile("signed", ".apk");
        // A missing resource yields a null stream, and Files.copy then throws
        // NullPointerException.
        try (InputStream in = Device.class.getResourceAsStream("/apk/" + testApk)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Two empty files and an empty folder on external storage, beside a photo. */
    public File emptyFiles() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "Downloads");
        // mkdirs creates Downloads and nested together, and nested stays empty.
        new File(folder, "nested").mkdirs();
        new File(folder, "empty.txt").createNewFile();
        new File(root, "empty.log").createNewFile();
        // photo.jpg gets 10 zero bytes, so it is the one non-empty file created here.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "photo.jpg"))) {
            out.write(new byte[10]);
        }
        return root;
    }

    public ShadowActivityManager activityManager() {
        // Looked up on every call, so callers always configure the shadow of the app's current
        // ActivityManager.
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    /**
     * Shows the screen for the given time, frame by frame as the display would, and runs the
     * services the app starts meanwhile.
     */
    public void show(View screen, Duration time) throws ClassNotFoundException {
        // A view not yet laid out has width or height 0. Clamping to at least 1 keeps createBitmap
        // from rejecting the size.
        int width = Math.max(1, screen.getWidth());
        int height = Math.max(1, screen.getHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        // One frame per 16 ms: 100 ms draws 7 frames, at 0, 16, 32, 48, 64, 80 and 96.
        for (long elapsed = 0; elapsed < time.toMillis(); elapsed += 16) {
            // Measures exactly to the bitmap size and lays out only when a layout was requested,
            // so unchanged screens are just redrawn.
            if (screen.isLayoutRequested()) {
                screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                screen.layout(0, 0, width, height);
            }
            screen.draw(canvas);
            // Advances the looper by one frame, so posted and delayed work runs between draws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            runStartedServices();
        }
    }

    /** Runs every service the app has started since the last call, then what they posted. */
    @SuppressWarnings("unchecked")
    public void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // Keeps taking intents until none remain, including those started by the services run in
        // this loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            // IntentService subclasses are run through handleIntent; other services get
            // startCommand with flags 0 and start id 1.
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<? extends Service>) service, intent).create().startCommand(0, 1);
            }
            // Idles after each service, so whatever it posted runs before the next one starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The package is also the process's only entry in pkgList; importance is set after
     * construction.
     */
    public static ActivityManager.RunningAppProcessInfo process(String packageName, int pid, int importance) {
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName});
        info.importance = importance;
        return info;
    }
}
