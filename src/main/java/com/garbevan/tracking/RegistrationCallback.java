/*
 * Binder callback that receives the registration result from TrackingService. It emits that result
 * once to the waiting subscriber, completes the stream, and then unbinds.
 */
package com.garbevan.tracking;

import android.content.ServiceConnection;

class RegistrationCallback extends IRegistrationCallback.Stub {
	final ServiceConnection connection;
	final BindingServiceConnection parent;

	RegistrationCallback(BindingServiceConnection parent, ServiceConnection connection) {
		super();
		this.parent = parent;
		this.connection = connection;
	}

	@Override
	public void onRegistered(RegistrationInfo registrationInfo) {
		parent.subscriber.onNext(registrationInfo);
		parent.subscriber.onCompleted();

		// Unbinding only after onCompleted keeps the service bound for the whole registration
		// round trip.
		parent.parent.tracker.unbindService(connection);
	}
}
