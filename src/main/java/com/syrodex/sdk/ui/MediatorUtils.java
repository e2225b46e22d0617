/*
 * Static helpers used by the mediators: starting an SMS app from an sms-style URL, starting an
 * intent only when some activity can handle it, and reading default display metrics. On API level
 * 19 only, they also keep a one-pixel invisible WebView attached to the window manager. That view
 * and its window manager are held in static weak references, so create can remove the previous
 * view before adding a new one.
 */
package com.syrodex.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;

import com.syrodex.core.RfmLogger;

import java.lang.ref.WeakReference;

@SuppressLint("SimpleDateFormat")
class MediatorUtils
{
	/**
	 * openSms does nothing and returns false while smsEnabled holds its initial false.
	 */
	private static Boolean telephonyEnabled = false;
	private static Boolean smsEnabled = false;
	private static Boolean browserEnabled = false;
	private static Boolean emailEnabled = false;
	
	private static Boolean cachedFlag = null;
	
	private static WeakReference<WebView> invisibleWebView = null;
	private static WeakReference<WindowManager> invisibleWindowManager = null;
	
	/**
	 * Opens Sms screen through Intent. 
	 * @param context - The context from which the Sms screen is started.
	 * @param SmsUrl - Sms url holding the recipient after the colon.
	 * @return boolean response whether the activity is started or not. Returns false when Sms is disabled.
	 */
	protected static boolean openSms(Context context, String SmsUrl)
	{
		boolean startedActivity = false;
		if(smsEnabled)
		{
			try
			{
				if(RfmLogger.isVerboseEnabled())
				{
					RfmLogger.logVerbose("RFMMediatorUtils", "opensms", "Uri = " + SmsUrl + " Uri.parse " + Uri.parse(SmsUrl));
				}
				
				if (SmsUrl != null)
				{
					// The recipient is the text after the first colon, so sms:12345 becomes
					// smsto:12345, and any text after a second colon is dropped. A URL with no
					// colon makes SmsArr[1] throw; that exception is logged and rethrown to the
					// caller.
					String SmsArr[] = SmsUrl.split(":");
					if(SmsArr[1] != null)
					{
						SmsUrl = new String("smsto:" + SmsArr[1]);
					}
					Intent SmsIntent = new Intent(Intent.ACTION_VIEW);
					SmsIntent.putExtra("address", SmsUrl);
					SmsIntent.setData(Uri.parse(SmsUrl));
					SmsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// There are up to three attempts: this intent, the same intent again, then a
					// new intent without FLAG_ACTIVITY_NEW_TASK. The first success stops the
					// chain.
					startedActivity = tryStartActivity(context, SmsIntent);
					
					if(!startedActivity)
					{
						startedActivity = tryStartActivity(context, SmsIntent);
					}
					
					if(!startedActivity)
					{
						SmsIntent = new Intent(Intent.ACTION_VIEW);
						
						if (SmsUrl != null)
						{
							SmsIntent.putExtra("address", SmsUrl);
							SmsIntent.setData(Uri.parse(SmsUrl));
						}
						
						startedActivity = tryStartActivity(context, SmsIntent);
					}
				}
			}
			catch (Exception e)
			{
				if(RfmLogger.isVerboseEnabled())
				{
					e.printStackTrace();
				}
				throw e;
			}
		}
		return startedActivity;
	}
	
	protected static boolean tryStartActivity(Context contextToUse, Intent intent)
	{
		boolean activityStarted = false;
		
		try
		{
			// Starting is skipped when no activity resolves the intent. Any exception from
			// resolving or starting is swallowed, so the caller gets false instead.
			if (intent.resolveActivity(contextToUse.getPackageManager()) != null)
			{
				contextToUse.startActivity(intent);
				activityStarted = true;
			}
		} 
		catch (SecurityException securityException)
		{
		} 
		catch (Exception e)
		{
		}
		
		return activityStarted;
	}
	
	protected static void removeInvisibleWebView()
	{
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
		{
			if(RfmLogger.isVerboseEnabled())
			{
				RfmLogger.logVerbose("RFMMediatorUtils", "webviewmem", "reset invisible WebView on KITKAT");
			}
			try 
			{
				// A cleared window manager reference makes get return null; the resulting
				// exception is swallowed like any other here.
				if(invisibleWindowManager != null && invisibleWebView != null)
				{
					invisibleWindowManager.get().removeViewImmediate(invisibleWebView.get());
				}
			} 
			catch (Exception e) 
			{}
		}
	}
	
	protected static void createInvisibleWebView(Context context)
	{
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
		{
			removeInvisibleWebView();
			if(RfmLogger.isVerboseEnabled())
			{
				RfmLogger.logVerbose("RFMMediatorUtils", "webviewmem", "create invisible WebView on KITKAT");
			}
			// The WebView is built on the application context and given a transparent background
			// and an empty document.
			invisibleWebView = new WeakReference<WebView>(new WebView(context.getApplicationContext()));
			invisibleWebView.get().setBackgroundColor(0x00000000);
			invisibleWebView.get().loadDataWithBaseURL(null, "", "text/html","UTF-8", null);
			
			// The view sits in a 1x1 toast-type window at the top-start corner that takes neither
			// touches nor focus.
			final LayoutParams params = new LayoutParams();
			params.width = 1;
			params.height = 1;
			params.type = LayoutParams.TYPE_TOAST;
			params.flags = LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE;
			params.format = PixelFormat.TRANSPARENT;
			params.gravity = Gravity.TOP | Gravity.START;	
			
			invisibleWindowManager = new WeakReference<WindowManager>((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
			invisibleWindowManager.get().addView(invisibleWebView.get(), params);
		}
	}
	
	protected static DisplayMetrics getDisplayMetrics(Context context)
	{
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics;
	}
}
