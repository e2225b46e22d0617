/*
 * Keeps one Tracker per application context. It builds events, queues them in the tracking content
 * provider and starts TrackingService to deliver them. Registration info comes from binding that
 * service. The observable cached in registrationInfoObservable shares one binding among callers
 * until the stream ends, and then ClearRegistrationAction or RegistrationErrorHandler resets the
 * field. The class also holds weak references to event watchers and queues an install event on
 * first launch.
 */
package com.garbevan.tracking;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class Tracker extends ContextWrapper {
	/**
	 * Created lazily in getInstance and keyed by application context, so every Activity or Service
	 * of one app gets the same Tracker.
	 */
	private static WeakHashMap<Context, Tracker> instances;
	public final static String ACTION_INITIAL_PACKAGE_ID = "com.garbevan.tracking.actions.INITIAL_PACKAGE_ID";
	public final static String ACTION_INITIAL_UID = "com.garbevan.tracking.actions.INITIAL_UID";
	public final static String EXTRA_INITIAL_PACKAGE_ID = "com.garbevan.tracking.extras.INITIAL_PACKAGE_ID";
	public final static String EXTRA_INITIAL_UID = "com.garbevan.tracking.extras.INITIAL_UID";

	private final List<WeakReference<EventWatcher>> eventWatchers = new ArrayList<WeakReference<EventWatcher>>();
	/**
	 * Package-private so ClearRegistrationAction and RegistrationErrorHandler can reset it. Null
	 * means the next getRegistrationInfo call builds a new observable.
	 */
	rx.Observable<RegistrationInfo> registrationInfoObservable;

	public interface EventWatcher {
		void addEventExtra(EventBase event, Bundle output);
	}

	private Tracker(Context context) {
		super(context);

		TrackingConfiguration configuration = TrackingConfiguration.loadConfiguration(this);
		if (configuration != null) {
			String appKey = configuration.appKey;
		}
	}

	public static Tracker getInstance(Context context) {
		if (instances == null)
			instances = new WeakHashMap<Context, Tracker>();

		// Normalizing to the application context makes the map key the same for every caller in
		// the process.
		context = context.getApplicationContext();
		Tracker result = instances.get(context);

		if (result == null) {
			result = new Tracker(context);
			instances.put(context, result);
		}

		return result;
	}

	public EventBase createEvent() { return createEvent(EventBase.class); }

	public  <E extends EventBase> E createEvent(Class<E> eventClass) {
		E result = null;

		try {
			// newInstance needs an accessible no-argument constructor. Any failure there or in
			// initialize is logged and the method returns null.
			result = eventClass.newInstance();
			result.initialize(this);
		} catch (Exception e) {
			Log.e("Tracker", "Unexpected exception while creating event.", e);
		}

		return result;
	}

	public EventBase createUsageEvent(String action) {
		return createEvent().setEventCategory("usage")
							.setEventAction(action);
	}

	public String getAndroidId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public PackageInfo getCurrentPackageInfo() {
		PackageManager manager = getPackageManager();
		PackageInfo info = null;

		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ignored) {}

		// Null when the package manager cannot find this package.
		return info;
	}

	public synchronized rx.Observable<RegistrationInfo> getRegistrationInfo() {
		if (registrationInfoObservable == null) {
			// cache subscribes on the first subscription and replays the result to later
			// subscribers, so callers share one service binding. onErrorReturn turns a failure
			// into a null item, and doOnTerminate then clears the field.
			registrationInfoObservable = rx.Observable.create(new ServiceBindOnSubscribe(this))
					.onErrorReturn(new RegistrationErrorHandler(this))
					.doOnTerminate(new ClearRegistrationAction(this))
					.cache();
		}

		return registrationInfoObservable;
	}

	public void registerEventWatcher(EventWatcher watcher) {
		boolean found = false;
		Iterator<WeakReference<EventWatcher>> iterator = eventWatchers.iterator();
		while(!found && iterator.hasNext()) {
			// An entry whose watcher has been collected returns null from get and matches nothing,
			// so a live watcher is added at most once.
			found = watcher.equals(iterator.next().get());
		}

		if (!found) {
			eventWatchers.add(new WeakReference<>(watcher));
		}
	}

	public void send(EventBase e) { send(e, null); }
	public void send(EventBase e, String url) {
		try {
			EventJob job = EventJob.fromEventBase(e, url);
			// The event is stored before the service is started, so it stays queued in the
			// provider even if starting the service fails. The DEQUEUE action asks TrackingService
			// to drain the queue.
			TrackingContract.Event.add(this, job);

			Intent intent = new Intent(this, TrackingService.class);
			intent.setAction("com.garbevan.tracking.action.DEQUEUE");
			this.startService(intent);
		} catch (Throwable err) {
			Log.e("Tracker", "Error sending event.", err);
		}
	}

	public void trackFirstLaunch() {
		InstallationMarker install = new InstallationMarker(this);

		if (install.isFirstLaunch()) {
			install.markLaunched();

			InstallEvent event = createEvent(InstallEvent.class);
			event.setEventAction("first_launch")
			     .setEventCategory("distribution");

			send(event);

			TrackingConfiguration config = TrackingConfiguration.loadConfiguration(this);
			// The Facebook SDK starts only on first launch, and only when the configuration names
			// a non-empty Facebook application id.
			if (config != null && !TextUtils.isEmpty(config.facebookApplicationId)) {
				com.facebook.FacebookSdk.sdkInitialize(this);
				com.facebook.appevents.AppEventsLogger.activateApp(this, config.facebookApplicationId);
			}
		}
	}

	public void unregisterEventWatcher(EventWatcher watcher) {
		Iterator<WeakReference<EventWatcher>> iterator = eventWatchers.iterator();
		while(iterator.hasNext()) {
			// Removes every entry equal to the watcher, not only the first one.
			if (watcher.equals(iterator.next().get())) {
				iterator.remove();
			}
		}
	}
}
