/*
 * Delivers queued tracking events over HTTP and answers registration requests from bound clients.
 * Each start request schedules a task on a single-thread executor, so work from several starts
 * runs one after another. drainQueue takes one event at a time from the provider while a network
 * is connected, posts it as JSON, then deletes it or puts it back in the queue. It stops the
 * service when the queue yields nothing or the network drops.
 */
package com.garbevan.tracking;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackingService extends Service {
	/**
	 * Returned to bound clients by onBind. BindingServiceConnection registers its callback through
	 * it.
	 */
	private final ITrackingService.Stub binder = new TrackingBinder(this);
	private OkHttpClient httpClient;
	RegistrationService registrationService;
	private rx.Scheduler scheduler;
	private ExecutorService executorService;

	private static final com.squareup.okhttp.MediaType JSON_MEDIA_TYPE = com.squareup.okhttp.MediaType.parse("application/json");

	public static class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other broadcasts are ignored. A connectivity change starts the service with the
			// dequeue action, so events held back while offline get sent.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				Intent dequeueIntent = new Intent(context, TrackingService.class);
				dequeueIntent.setAction("com.garbevan.tracking.action.DEQUEUE");
				context.startService(dequeueIntent);
			}
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isAvailable = false;
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Only a connected network counts as available; one that is still connecting does not.
			isAvailable = info != null && info.isConnected();
		}

		return isAvailable;
	}

	/**
	 * Returns false on any exception or error status so the caller can re-enqueue. When
	 * registration yields null, the stored JSON is sent unchanged.
	 */
	private boolean sendEvent(EventJob job) {
		try {
			String url = job.url;
			if (TextUtils.isEmpty(url)) {
				// An empty stored URI falls back to the tracking_url string resource.
				url = getResources().getString(R.string.tracking_url);
			}


			// When registration gives a result, the event is rebuilt, stamped with the app
			// instance id and population id, and serialized back into job.json before it is
			// posted.
			RegistrationInfo registrationInfo = registrationService.register();
			if (registrationInfo != null) {
				EventBase event = job.toEventBase();
				if (event != null) {
					event.appInstanceUid = registrationInfo.appInstanceUid();
					event.populationId = registrationInfo.populationId();

					job.serialize(event);
				}
			}

			Request request = new Request.Builder().url(url)
									.post(RequestBody.create(JSON_MEDIA_TYPE, job.json))
									.build();

			com.squareup.okhttp.Response response = httpClient.newCall(request).execute();
			// The body is closed to release the connection. isSuccessful is true only for 2xx
			// status codes.
			response.body().close();

			return response.isSuccessful();
		} catch(Exception e)   {
			Log.e("TrackingService", "Unexpected exception while sending event", e);
			return false;
		}
	}

	final void drainQueue() {
		while (isNetworkAvailable()) {
			// Each get claims one row in the provider and raises its try count, so this loop sees
			// the updated tryCount.
			EventJob event = TrackingContract.Event.get(this);
			if (event == null)
				break;

			boolean success = sendEvent(event);
			// tryCount holds the count after this attempt. Counts 1 and 2 re-enqueue on failure.
			// After the third attempt the count is 3, and the event is deleted like a success.
			if (!success && event.tryCount < TrackingContract.Event.MAX_TRY_COUNT) {
				// A re-enqueued row keeps its fresh try time, so the provider's one-minute wait
				// skips it for now, and the loop moves to another row or ends.
				TrackingContract.Event.update(this, event, TrackingContract.Event.STATE_ENQUEUED);
			} else {
				TrackingContract.Event.delete(this, event);
			}
		}


		// Reached once the queue yields nothing or the network drops. A later start request starts
		// the service again.
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registrationService = new RegistrationService(this);
		httpClient = new OkHttpClient();

		executorService = Executors.newSingleThreadExecutor();
		// All start work is scheduled on this one thread, so tasks from different start requests
		// never run at the same time.
		scheduler = rx.schedulers.Schedulers.from(executorService);
	}

	@Override
	public void onDestroy() {
		// shutdown lets a running task finish but accepts no new tasks.
		executorService.shutdown();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		rx.Observable.create(new ServiceTaskOnSubscribe(this))
							.subscribeOn(scheduler)
							.subscribe(new StopServiceSubscriber(this, startId));
		// START_NOT_STICKY means the system does not restart a killed service for this request.
		// ConnectivityReceiver and later sends start it again.
		return START_NOT_STICKY;
	}
}
