/*
 * Static helpers for an app that scans external storage for APK archives, reads their package data
 * through PackageManager and judges apps and archives by their signing certificates.
 * getUnusedAppFiles walks the storage tree recursively into the shared static list sList and
 * builds a FileInfo for each parsable APK, taking its status text from getAppStatusText. The
 * safety checks are layered: opening the jar, taking certificates from its AndroidManifest.xml
 * entry, and comparing certificate subjects with DEBUG_DN. Other groups store battery options and
 * one SmsInfo in SharedPreferences, send the alert SMS, play a sound, read the Wi-Fi state and
 * match requested permissions.
 */
package garsalor.sien.com.garsalor.tools;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.SmsManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.security.auth.x500.X500Principal;

import garsalor.sien.com.garsalor.ApplicationController;
import garsalor.sien.com.garsalor.R;

public class HelperTool {

    final static String TAG = "HelperTool";

    public static final String FIRST_EXTERNAL_STORAGE  = "EXTERNAL_STORAGE";
    public static final String SECOND_EXTERNAL_STORAGE = "SECONDARY_STORAGE";

    public static final int DEFAULT_BRIGHTNESS = 50;

    /**
     * Shared by getUnusedAppFiles and the recursive getListFiles; each scan clears and refills
     * this same list object, so a list returned by an earlier scan changes as well.
     */
    private static List<FileInfo> sList = null;

    /**
     * Subject name that marks a certificate as a debug signing certificate; a signature whose
     * subject equals it exactly makes isPackageSafe and isArchiveFileSafe return false.
     */
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    public HelperTool() {
    }

    /**
     * The list is created on first use and cleared before every walk from primary external
     * storage. The result is sList itself, or null only when the root directory is null.
     */
    public static List<FileInfo> getUnusedAppFiles(Context context) {
        if (sList == null) {
            sList = new ArrayList<>();
        }
        sList.clear();
        File file = getExternalMemoryRoot(HelperTool.FIRST_EXTERNAL_STORAGE);

        List<FileInfo> listFiles = getListFiles(context, file);
        return listFiles;
    }

    /**
     * Only the exact SECOND_EXTERNAL_STORAGE value reads the SECONDARY_STORAGE environment
     * variable, which gives null when it is unset; any other string, FIRST_EXTERNAL_STORAGE
     * included, gives the primary external storage directory.
     */
    public static File getExternalMemoryRoot(String mem) {
        File file = null;
        if (mem.equals(HelperTool.SECOND_EXTERNAL_STORAGE)) {
            String path = System.getenv("SECONDARY_STORAGE");
            if (path != null) {
                file = new File(path);
            }
        } else {
            file = Environment.getExternalStorageDirectory();
        }

        return file;
    }

    public static Drawable getDrawableFromResource(Context context, int resourceId) {
        Drawable drawable = null;
        // API 21 added the getDrawable overload that takes a theme; older versions only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = context.getResources().getDrawable(resourceId, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(resourceId);
        }

        return drawable;
    }

    /**
     * The archive is parsed without being installed; the result is null when PackageManager cannot
     * parse the file.
     */
    public static Drawable getAPKIcon(final Context context, final File file) {

        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        if (packageInfo == null) return null;
        // An ApplicationInfo taken from an uninstalled archive has no resource location, so both
        // paths must point at the file before loadIcon can find the archive's own icon.
        packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
        packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
        return packageInfo.applicationInfo.loadIcon(pm);
    }

    /**
     * Returns the manifest package name of the archive, or null when it cannot be parsed.
     */
    public static String getAPKPackageName(final Context context, final File file) {
        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        return (packageInfo == null) ? null : packageInfo.packageName;
    }

    /**
     * Works like getAPKIcon but loads the label, with the same path setup and the same null result
     * for an unparsable file.
     */
    public static String getAPKTitle(final Context context, final File file) {
        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        if (packageInfo == null) return null;
        packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
        packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
        return packageInfo.applicationInfo.loadLabel(pm).toString();
    }

    /**
     * Recursion skips hidden directories and directories that do not exist. Only names ending
     * exactly in ".apk" are parsed, so ".APK" is skipped, and so are archives PackageManager
     * cannot read. The recursive calls' results are ignored because every level adds to the same
     * sList.
     */
    private static List<FileInfo> getListFiles(final Context context, File parentDir) {
        if (null == parentDir) {
            return null;
        }
        PackageManager pm;
        File[] childrenFiles = parentDir.listFiles();
        // A folder that cannot be read lists as null and is skipped.
        if (null == childrenFiles) {
            return sList;
        }

        for (final File file : childrenFiles) {
            if (file.isDirectory()) {
                if (file.exists()) {
                    if (!file.isHidden()) {
                        getListFiles(context, file);
                    }
                }
            } else {
                if (file.getName().endsWith(".apk")) {
                    pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    if (packageInfo == null) continue;
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.mFile = file;
                    fileInfo.setPackageName(packageInfo.packageName);
                    packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
                    packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
                    fileInfo.setLabel(packageInfo.applicationInfo.loadLabel(pm).toString());
                    fileInfo.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                    fileInfo.versionCode = packageInfo.versionCode;

                    fileInfo.flags = (packageInfo.applicationInfo.flags);
                    // The type must be set before getAppStatusText, which branches on it; for an
                    // APK it yields the installed text when a package with this name is installed,
                    // otherwise an empty string.
                    fileInfo.type = OperationStatus.PROCESS_APPLICATION_APK;
                    fileInfo.enabled = (packageInfo.applicationInfo.enabled);
                    fileInfo.status = getAppStatusText(context, fileInfo);
                    fileInfo.size = (file.length());
                    fileInfo.systemDate = (file.lastModified());
                    // Formatted with the default time zone as two-digit day, two-digit month and
                    // four-digit year, separated by dashes.
                    fileInfo.date = new SimpleDateFormat("dd-MM-yyyy").format(new Date(file.lastModified()));

                    // label1, label2 and label4 are fixed resource texts; only label3 depends on
                    // the archive.
                    FileDetailInfo child = new FileDetailInfo();
                    child.label1 = context.getResources().getString(R.string.unknown);
                    child.label2 = context.getResources().getString(R.string.inactive);
                    // INTERNAL_ONLY maps to the internal text and PREFER_EXTERNAL to the external
                    // text; every other value, including AUTO, maps to the auto text.
                    String installLocation = (packageInfo.installLocation == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY) ? context.getResources().getString(R.string.install_location_internal) : ((packageInfo.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL) ? context.getResources().getString(R.string.install_location_external) : context.getResources().getString(R.string.install_location_auto));
                    child.label3 = installLocation;
                    child.label4 = context.getResources().getString(R.string.unspecified);
                    fileInfo.mChildItem = child;
                    sList.add(fileInfo);
                }

            }
        }
        return sList;
    }


    /**
     * True when the persistent flag is set or the system flag bit is set in the application flags.
     */
    public static boolean isSystemProcess(ApplicationInfo info) {
        boolean result;
        if (((info.flags & ApplicationInfo.FLAG_PERSISTENT) != 0) || ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 1)) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Only NameNotFoundException is caught, and it means not installed; any successful lookup
     * counts as installed.
     */
    private static boolean isPackageInstalled(final Context context, final String packageName) {
        final PackageManager pm = context.getPackageManager();
        boolean installed = true;
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (final PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    /**
     * APP entries always get an empty text. APK entries get the installed text or an empty one.
     * Other types take the first match in the order persistent, stopped, disabled, so an app that
     * is both persistent and stopped shows persistent.
     */
    public static String getAppStatusText(final Context context, final FileInfo fileInfo) {
        String enableStatus = "";
        if (fileInfo.type == OperationStatus.PROCESS_APPLICATION_APP) {
            enableStatus = "";
        } else {
            if (fileInfo.type == OperationStatus.PROCESS_APPLICATION_APK) {
                if (isPackageInstalled(context, fileInfo.getPackageName())) {
                    enableStatus = context.getResources().getString(R.string.installed);
                }
            } else if ((fileInfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0) {
                enableStatus = context.getResources().getString(R.string.persistant);
            } else if ((fileInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                enableStatus = context.getResources().getString(R.string.stopped);
            } else if (!fileInfo.enabled) {
                enableStatus = context.getResources().getString(R.string.disabled);
            }

        }

        return enableStatus;
    }


    /**
     * Up to two decimals with trailing zeros dropped and the default half-even rounding: 1.5 gives
     * "1.5" and 2.0 gives "2".
     */
    public static String floatForm(double d) {
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Rounds to a whole number with half-even rounding: 1.5 gives "2" and 2.5 also gives "2".
     */
    public static String intForm(double d) {
        return new DecimalFormat("#").format(d);
    }


    /**
     * Uses 1024-based units. KB and MB are shown as whole numbers and GB and larger with up to two
     * decimals: 1610612736 bytes is 1.5 Gb and gives "1.5 GB", and 1536000 bytes is 1500 Kb and
     * gives "1500 KB". Negative sizes fall into the byte branch.
     */
    public static String SizeToHuman(long size) {
        long Kb = 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        if (size < Kb) return floatForm(size) + " byte";
        if (size >= Kb && size < Mb) return intForm((double) size / Kb) + " KB";
        if (size >= Mb && size < Gb) return intForm((double) size / Mb) + " MB";
        if (size >= Gb && size < Tb) return floatForm((double) size / Gb) + " GB";
        if (size >= Tb && size < Pb) return floatForm((double) size / Tb) + " TB";
        if (size >= Pb && size < Eb) return floatForm((double) size / Pb) + " PB";
        if (size >= Eb) return floatForm((double) size / Eb) + " Eb";

        return "???";
    }

    //#######################################
    //######   Battery Manager
    //#######################################

    public static final String BATTERY_OPTIONS = "BATTERY_OPTIONS";

    /**
     * Boolean keys in the BATTERY_OPTIONS preferences file.
     */
    public static final String AUTO_SAFE = "auto_safe";
    public static final String UNPLUG_SAFE = "unplug_safe";

    /**
     * Reads through the application context, so no Context is needed; a missing key or any
     * exception gives false.
     */
    public static boolean isBatteryAutoSafeOption() {
        boolean outcome = false;
        try {
            SharedPreferences myPrefs = ApplicationController.getAppContext().getSharedPreferences(BATTERY_OPTIONS, Context.MODE_PRIVATE);
            outcome = myPrefs.getBoolean(AUTO_SAFE, false);
        } catch (Exception ex) {
        }
        return outcome;
    }

    /**
     * commit writes synchronously; any exception is swallowed, so a failed save leaves the old
     * value in place.
     */
    public static void setBatteryAutoSafeOption(boolean safeOption) {
        try {
            SharedPreferences myPrefs = ApplicationController.getAppContext().getSharedPreferences(BATTERY_OPTIONS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.putBoolean(AUTO_SAFE, safeOption);
            editor.commit();
        } catch (Exception ex) {
        }
    }

    public static boolean isBatteryUnplugOption() {
        boolean outcome = false;
        try {
            SharedPreferences myPrefs = ApplicationController.getAppContext().getSharedPreferences(BATTERY_OPTIONS, Context.MODE_PRIVATE);
            outcome = myPrefs.getBoolean(UNPLUG_SAFE, false);
        } catch (Exception ex) {
        }
        return outcome;
    }

    public static void setBatteryUnplugOption(boolean unplugSafeOption) {
        try {
            SharedPreferences myPrefs = ApplicationController.getAppContext().getSharedPreferences(BATTERY_OPTIONS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.putBoolean(UNPLUG_SAFE, unplugSafeOption);
            editor.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns silently when the file is null or missing. NEW_TASK is needed because the given
     * context need not be an Activity.
     */
    public static void installFile(Context context, FileInfo data) {
        if (data.mFile == null) return;
        if (!data.mFile.exists()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data1 = Uri.fromFile(data.mFile);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(data1, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String systemInstaller = "com.garbevan.ur.booster";
        // The intent is limited to one fixed package; when nothing there handles it,
        // ActivityNotFoundException is swallowed and nothing happens.
        intent.setPackage(systemInstaller);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {

        }
    }

    //#######################################
    //######   Low battery handler
    //#######################################
    public static final String SMS_DATA = "SMS_DATA";

    /**
     * The stored JSON sits under the key SmsInfo.id. When nothing was saved the empty default
     * makes Gson return null, and a parse failure also leaves null.
     */
    public static SmsInfo getSmsInfo(final Context context) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        SmsInfo info = null;
        try {
            SharedPreferences myPrefs = context.getSharedPreferences(SMS_DATA, Context.MODE_PRIVATE);
            String json = myPrefs.getString(SmsInfo.id, "");
            info = gson.fromJson(json, SmsInfo.class);
        } catch (Exception ex) {
        }
        return info;
    }

    /**
     * Overwrites the single stored entry, so only one SmsInfo is kept at a time.
     */
    public static void saveSmsInfo(final Context context, SmsInfo info) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(info);
        try {
            SharedPreferences myPrefs = context.getSharedPreferences(SMS_DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.putString(SmsInfo.id, json);
            editor.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * True only means sendTextMessage returned without throwing; no sent or delivery intents are
     * passed, so delivery is not confirmed. An empty or null destNumber makes the call throw and
     * gives false.
     */
    public static boolean sendSMS(final Context context, SmsInfo smsData) {
        boolean outcome = false;
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(smsData.destNumber, null, smsData.getFormatMessage(context.getResources()), null, null);
            outcome = true;
        } catch (Exception ex) {
            Log.d(TAG, "sendSMS");
        }
        return outcome;
    }

    /**
     * Plays the default notification tone once on the alarm stream. It is skipped when the alarm
     * volume is zero, and the player is released either right away or when playback completes.
     * Exceptions from setDataSource and prepare reach the caller.
     */
    public static void pushAlarmSound(final Context context) throws IOException {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(context, notification);
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int alarmVolume = manager.getStreamVolume(AudioManager.STREAM_ALARM);
        if (alarmVolume != 0) {
            mp.setAudioStreamType(AudioManager.STREAM_ALARM);
            mp.setLooping(false);
            mp.prepare();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        } else {
            mp.release();
        }
    }

    public static boolean isWifiEnabled() {
        boolean outcome = false;
        WifiManager wifiManager = (WifiManager) ApplicationController.getAppContext().getSystemService(Context.WIFI_SERVICE);
        outcome = wifiManager.isWifiEnabled();
        return outcome;
    }

    //#######################################
    //######  Detect Malware Apk
    //#######################################

    public static boolean isPackageFullSafe(final Context context, final String packageName) {

        boolean outcome = false;
        boolean isInstaller;
        boolean isSafe = false;

        PackageManager pm = context.getPackageManager();
        // A null installer name means no installing package is recorded. The result is true only
        // when an installer is recorded and isPackageSafe finds no debug certificate.
        isInstaller = pm.getInstallerPackageName(packageName) == null ? false : true;
        isSafe = isPackageSafe(context, packageName);
        outcome = isSafe && isInstaller;

        return outcome;
    }

    /**
     * False when any signing certificate's subject equals DEBUG_DN, when the package is not
     * installed or when a certificate cannot be parsed; the loop stops at the first debug
     * certificate.
     */
    public static boolean isPackageSafe(final Context context, final String packageName) {

        boolean malware = false;
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // for Iterating over all the certificates
            for (Signature signature : signatures) {
                InputStream input = new ByteArrayInputStream(signature.toByteArray());

                // Get certificate
                X509Certificate x509_cert = (X509Certificate) cf.generateCertificate(input);
                X500Principal principal = x509_cert.getSubjectX500Principal();

                if (principal.equals(DEBUG_DN)) {
                    malware = true;
                    break;
                }
            }
        } catch (final PackageManager.NameNotFoundException | CertificateException e) {
            malware = true;
        }

        return !malware;
    }

    /**
     * Only checks that the file opens as a jar and does not verify any entry; any exception gives
     * false.
     */
    static boolean checkAPKIntegrity(File file) {
        boolean outcome = false;
        try {
            JarFile jf = new JarFile(file);
            jf.close();
            outcome = true;
        } catch (Exception ex) {
        }
        return outcome;
    }

    public static boolean isAPKFullSafe(final Context context,
                                        final String packageName,
                                        final File file) {
        boolean outcome = false;

        // && binds before ||, so this is (jar opens and has certificates) or the installed-package
        // check, which runs only when the archive checks fail.
        outcome = checkAPKIntegrity(file) &&
                isAPKSafe(file) ||
                isPackageFullSafe(context, packageName);

        return outcome;
    }

    /**
     * Requires a package name, which getListFiles sets from the parsed archive, then a jar that
     * opens, then isArchiveFileSafe; any missing step gives false.
     */
    public static boolean isAPKFullSafe(Context context, FileInfo appInfo) {
        boolean outcome = false;
        boolean isIntegrity = false;
        if (appInfo.getPackageName() != null) {
            isIntegrity = checkAPKIntegrity(appInfo.mFile);
            if (isIntegrity) {
                outcome = isArchiveFileSafe(context, appInfo.mFile);
            }
        }
        return outcome;
    }

    /**
     * Starts as true, so an empty signature array stays safe. Any exception gives false, including
     * the one raised when the archive cannot be parsed and the package info is null.
     */
    public static boolean isArchiveFileSafe(final Context context, File file) {
        boolean safe = true;
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // for Iterating over all the certificates
            for (int i = 0; i < signatures.length; i++) {
                InputStream input = new ByteArrayInputStream(signatures[i].toByteArray());

                // Get certificate
                X509Certificate x509_cert = (X509Certificate) cf.generateCertificate(input);
                X500Principal principal = x509_cert.getSubjectX500Principal();
                if (!principal.equals(DEBUG_DN)) {
                    safe = true;
                } else {
                    safe = false;
                }
                if (!safe) break;
            }
        } catch (Exception e) {
            safe = false;
        }

        return safe;
    }

    /**
     * True when getSignatures returns a non-null array, which needs certificates on the manifest
     * entry; an IOException from opening the jar gives false. Certificate subjects are not
     * compared with DEBUG_DN here.
     */
    public static boolean isAPKSafe(File file) {

        boolean malware = false;
        try {
            Signature[] signatures = getSignatures(file);
            // an archive without readable certificates is treated as unsafe
            malware = signatures == null;
        } catch (IOException ex) {
            malware = true;
        }
        return !malware;
    }

    /**
     * Returns the entry's certificates after the read loop; an IOException or RuntimeException is
     * logged and gives null.
     */
    private static java.security.cert.Certificate[] loadCertificates(JarFile jarFile, JarEntry je) {
        // We must read the stream for the JarEntry to retrieve its certificates.
        byte[] readBuffer = new byte[1024];
        try {
            InputStream is = jarFile.getInputStream(je);
            while (true) {
                int n = is.read(readBuffer, 0, readBuffer.length);
                if (n == -1) {
                    break;
                }
            }
            is.close();
            return je.getCertificates();
        } catch (IOException e) {
            Log.w(TAG, "Exception reading " + je.getName() + " in "
                    + jarFile.getName(), e);
        } catch (RuntimeException e) {
            Log.w(TAG, "Exception reading " + jarFile.getName(), e);
        }
        return null;
    }

    /**
     * Takes the certificates of the AndroidManifest.xml entry only and re-encodes each one as a
     * Signature. The result is null when the entry yields no certificates or encoding fails, and
     * an IOException from opening the jar reaches the caller.
     */
    public static Signature[] getSignatures(File sourceFile) throws IOException {
        Signature[] outcome = null;
        try {
            JarFile jarFile = new JarFile(sourceFile);
            JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
            Certificate[] certs = loadCertificates(jarFile, jarEntry);
            // Closing here is enough because loadCertificates has already read the entry and
            // collected its certificates.
            jarFile.close();

            if (certs != null && certs.length > 0) {
                outcome = new Signature[certs.length];
                for (int i = 0; i < certs.length; i++) {
                    outcome[i] = new Signature(certs[i].getEncoded());
                }
            } else {
                Log.e(TAG, "Package has no certificates!");
            }
        } catch (CertificateEncodingException e) {
            Log.w(TAG, "Exception reading " + sourceFile, e);
        }
        return outcome;
    }

    //#######################################
    //######  Checking sensible User Access
    //#######################################
    public static boolean hasRequestedPermission(int type, String[] permissions) {

        boolean found = false;
        if (permissions == null)
            return found;

        // found is recomputed for each permission and the loop stops at the first match. A null
        // array, ACCESS_ANY or any other unlisted type gives false. For example, the SMS type with
        // INTERNET then READ_SMS matches on the second entry and returns true.
        for (String permission : permissions) {
            if (type == OperationStatus.PROCESS_APPLICATION_ACCESS_CALL) {
                found = permission.equals(Manifest.permission.CALL_PRIVILEGED) || permission.equals(Manifest.permission.CALL_PHONE);
            } else if (type == OperationStatus.PROCESS_APPLICATION_ACCESS_SMS) {
                found = permission.equals(Manifest.permission.RECEIVE_MMS) || permission.equals(Manifest.permission.RECEIVE_SMS) || permission.equals(Manifest.permission.SEND_SMS) || permission.equals(Manifest.permission.READ_SMS);
            } else if (type == OperationStatus.PROCESS_APPLICATION_ACCESS_LOCATION) {
                found = permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.LOCATION_HARDWARE);
            } else if (type == OperationStatus.PROCESS_APPLICATION_ACCESS_CAMERA) {
                found = permission.equals(Manifest.permission.CAMERA);
            }
            if (found) break;
        }

        return found;
    }

}
