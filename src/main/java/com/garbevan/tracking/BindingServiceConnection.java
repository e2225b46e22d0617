/*
 * Connects an Android service binding to an RxJava subscriber. Once TrackingService connects, this
 * registers a RegistrationCallback over the binder, and that callback later emits the result to
 * the same subscriber.
 */
package com.garbevan.tracking;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class BindingServiceConnection implements ServiceConnection {
	final rx.Subscriber subscriber;
	final ServiceBindOnSubscribe parent;

	BindingServiceConnection(ServiceBindOnSubscribe parent, rx.Subscriber subscriber) {
		this.parent = parent;
		this.subscriber = subscriber;
	}


	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ITrackingService trackingServiceBinder = ITrackingService.Stub.asInterface(service);
		try {
			// The connection is passed as both arguments, so the callback can reach the subscriber
			// and also unbind this same connection.
			trackingServiceBinder.register(new RegistrationCallback(this, this));
		} catch (RemoteException e) {
			// A failed register call ends the stream with an error, which Tracker's onErrorReturn
			// turns into a null item.
			subscriber.onError(e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
