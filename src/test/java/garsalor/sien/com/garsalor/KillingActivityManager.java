/*
 * Makes killing a package's background processes also drop its processes from the shadow's
 * running-process list, so a test sees them gone after the app kills them.
 */
package garsalor.sien.com.garsalor;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's part of killing a background process: its process is gone afterwards.
 */
@Implements(ActivityManager.class)
public class KillingActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        // The base shadow still handles the call first; the list is then rebuilt without any
        // process whose package list names the package, so a process shared with other packages
        // goes too.
        super.killBackgroundProcesses(packageName);
        List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : getRunningAppProcesses()) {
            if (!Arrays.asList(process.pkgList).contains(packageName)) {
                left.add(process);
            }
        }
        setProcesses(left);
    }
}
