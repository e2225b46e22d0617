package com.garbevan.tracking;

/**
 * Drains the service's queue for one subscription, then completes it.
 */
class ServiceTaskOnSubscribe implements rx.Observable.OnSubscribe<Void> {
	private final TrackingService service;

	ServiceTaskOnSubscribe(TrackingService service) {
		this.service = service;
	}

	@Override
	public void call(rx.Subscriber<? super Void> subscriber) {
		try {
			service.drainQueue();
			subscriber.onCompleted();
		} catch (Throwable e) {
			subscriber.onError(e);
		}
	}
}
