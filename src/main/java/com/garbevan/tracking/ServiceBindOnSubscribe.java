package com.garbevan.tracking;

import android.content.Context;
import android.content.Intent;

/**
 * Starts one registration per subscription by binding TrackingService through the Tracker context
 * with a new BindingServiceConnection tied to that subscriber.
 */
class ServiceBindOnSubscribe implements rx.Observable.OnSubscribe<RegistrationInfo> {
	final Tracker tracker;

	ServiceBindOnSubscribe(Tracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void call(rx.Subscriber<? super RegistrationInfo> subscriber) {
		Intent intent = new Intent(tracker, TrackingService.class);
		BindingServiceConnection connection = new BindingServiceConnection(this, subscriber);
		// BIND_AUTO_CREATE creates the service if it is not running. The result arrives later on
		// the connection, not from this call.
		tracker.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
}
