package com.syrodex.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.Arrays;
import java.util.List;

/**
 * Device, network and URL helpers of the SDK.
 */
public class AdUtils {

	/** Schemes that the creative view handles itself or loads in place: no deep links. */
	private static final List<String> OWN_SCHEMES = Arrays.asList(
			"http", "https", "rfmjs", "mbsjs", "rtb", "about", "javascript", "data", "file");

	private static CookieStore cookieStore;
	private static HttpContext httpContext;

	/**
	 * Percent-encodes what a URL may not hold, keeping its structure and its existing escapes.
	 */
	public static String encodeUrl(String url) {
		return url == null ? null : Uri.encode(url.trim(), ":/?#[]@!$&'()*+,;=%");
	}

	/**
	 * The device's Android id.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * The active network's downstream bandwidth in kbps; "0" when it cannot be told.
	 */
	public static String getBandwidth(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && manager != null) {
			NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
			if (capabilities != null) {
				return Integer.toString(capabilities.getLinkDownstreamBandwidthKbps());
			}
		}
		return "0";
	}

	public static synchronized CookieStore getCookieStore() {
		if (cookieStore == null) {
			cookieStore = new BasicCookieStore();
		}
		return cookieStore;
	}

	public static synchronized HttpContext getHttpContext() {
		if (httpContext == null) {
			httpContext = new BasicHttpContext();
		}
		return httpContext;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/**
	 * The URL the request is sent to.
	 */
	public static String prepareRequestData(String url) {
		return encodeUrl(url);
	}

	public static boolean isClassAvailable(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static boolean isHardwareAccelerated() {
		return true;
	}

	/**
	 * A link into another app: any scheme that is not the web's or the SDK's own.
	 */
	public static boolean isDeepLink(String url) {
		String scheme = Uri.parse(url).getScheme();
		return scheme != null && !OWN_SCHEMES.contains(scheme.toLowerCase());
	}

	public static boolean isMarketUrl(String url) {
		Uri uri = Uri.parse(url);
		return "market".equalsIgnoreCase(uri.getScheme())
				|| ("play.google.com".equalsIgnoreCase(uri.getHost()) && uri.getPath() != null && uri.getPath().startsWith("/store"));
	}
}
