/*
 * Keeps up to three screenshots in static fields, one slot per file name, shared by all callers in
 * the process. captureSnapshot copies a view's drawing cache into a new bitmap, scales down large
 * captures and stores the result in its slot. AdIssueReporter reads the slots through the getters
 * when uploading, and clearSnapshots empties them when a report is reset.
 */
package com.syrodex.sdk.adissue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.syrodex.core.RfmLogger;

/**
 * Static utility methods used by the ad issue reporting
 * 
 */
public class AdIssueUtil {

	private static String logTag = "AdIssueUtil";
	/**
	 * A new capture replaces any earlier bitmap in the same slot.
	 */
	private static Bitmap bannerSnapshot, interstitialSnapshot,
			fullscreenSnapshot;

	public static Bitmap getBannerSnapshot() {
		return bannerSnapshot;
	}

	public static Bitmap getInterstitialSnapshot() {
		return interstitialSnapshot;
	}

	public static Bitmap getFullscreenSnapshot() {
		return fullscreenSnapshot;
	}

	/**
	 * caputre creative snapshot
	 * 
	 * @param view
	 *            rootview of snapshot
	 * @param snapshotId
	 *            identifier of the view
	 * @return true if snapshot is taken
	 */
	public static synchronized boolean captureSnapshot(ViewGroup view,
			String snapshotId) {
		boolean success = false;
		if (RfmLogger.isVerboseEnabled()) {
			RfmLogger.logVerbose(logTag, "adQuality",
					"Into captureSnapshot for image Id  = " + snapshotId);
		}
		Bitmap bitmap = null;
		// A null view stores nothing and returns false.
		if (view == null) {
			if (RfmLogger.isVerboseEnabled()) {
				RfmLogger.logVerbose(logTag, "adQuality",
						"No view available for a snapshot");
			}
		} else {
			// step 1: copy view to bitmap
			view.setDrawingCacheEnabled(true);
			try {
				// The cache can be null, e.g. for a view too large to cache; the null bitmap is
				// still assigned in step 3 and erases that slot.
				if (view.getDrawingCache(true) != null) {
					// A copy is made because the cache bitmap goes away when caching is disabled
					// just below.
					bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
				}
			} catch (Exception ex2) {
				if (RfmLogger.isVerboseEnabled()) {
					ex2.printStackTrace();
				}
			}
			if (bitmap == null) {
				if (RfmLogger.isVerboseEnabled()) {
					RfmLogger.logVerbose(logTag, "adQuality",
							"Bitmap is null, running low in memory");
				}
			}
			view.setDrawingCacheEnabled(false);

			// step 2: scale it down if it is too big
			try {
				final int fixedWidth = 800;
				final int fixedHeight = 600;
				// Scales only when both width exceeds 800 and height exceeds 600. The height
				// becomes h * 800 / w, which keeps the aspect ratio, e.g. 1080x1920 gives about
				// 800x1422. A 1200x500 capture is not scaled.
				if (bitmap != null && bitmap.getWidth() > fixedWidth
						&& bitmap.getHeight() > fixedHeight) {
					float pctRatio = (float) (bitmap.getWidth() - fixedWidth)
							/ (float) bitmap.getWidth();
					int targetHeight = (int) ((float) bitmap.getHeight() - pctRatio
							* (float) bitmap.getHeight());
					int targetWidth = fixedWidth;
					// If rounding leaves no height, the original size is kept.
					if (targetHeight <= 0) {
						targetHeight = bitmap.getHeight();
						targetWidth = bitmap.getWidth();
					}
					bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth,
							targetHeight, false);
				}
			} catch (Exception ex) {
				if (RfmLogger.isDebugEnabled()) {
					ex.printStackTrace();
				}
			}

			// step 3: assign to proper variable
			try {
				// Any id other than these two names goes to the banner slot.
				if (snapshotId.equals("fullscreen.png")) {
					fullscreenSnapshot = bitmap;
				} else if (snapshotId.equals("interstitial.png")) {
					interstitialSnapshot = bitmap;
				} else {
					// minimized
					bannerSnapshot = bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				return success;
			}
			// Reports true only when a bitmap was actually stored.
			success = bitmap != null;

		}

		return success;

	}

	/**
	 * clean up all snapshots
	 */
	public static void clearSnapshots() {
		fullscreenSnapshot = null;
		interstitialSnapshot = null;
		bannerSnapshot = null;
	}
}
