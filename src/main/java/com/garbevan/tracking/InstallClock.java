package com.garbevan.tracking;

import android.content.pm.PackageInfo;

/**
 * When this app was first installed; now, when the package manager cannot tell.
 */
class InstallClock {
	private final Tracker tracker;

	InstallClock(Tracker tracker) {
		this.tracker = tracker;
	}

	long getInstallTime() {
		PackageInfo info = tracker.getCurrentPackageInfo();
		return info != null && info.firstInstallTime > 0 ? info.firstInstallTime : System.currentTimeMillis();
	}
}
