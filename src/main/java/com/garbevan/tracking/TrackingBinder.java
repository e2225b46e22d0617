package com.garbevan.tracking;

import android.os.RemoteException;
import android.util.Log;

/**
 * The service's binder: a registration runs off the calling thread and its result, or null, goes
 * to the callback.
 */
class TrackingBinder extends ITrackingService.Stub {
	private final TrackingService service;

	TrackingBinder(TrackingService service) {
		this.service = service;
	}

	@Override
	public void register(final IRegistrationCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegistrationInfo info = service.registrationService.register();
				try {
					callback.onRegistered(info);
				} catch (RemoteException e) {
					Log.e("TrackingBinder", "Registration callback failed", e);
				}
			}
		}).start();
	}
}
