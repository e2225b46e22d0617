package com.garbevan.tracking;

/**
 * Stops the service for its start id once the drain has ended, however it ended.
 */
class StopServiceSubscriber extends rx.Subscriber<Void> {
	private final TrackingService service;
	private final int startId;

	StopServiceSubscriber(TrackingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	@Override
	public void onNext(Void ignored) {
	}

	@Override
	public void onCompleted() {
		service.stopSelf(startId);
	}

	@Override
	public void onError(Throwable e) {
		service.stopSelf(startId);
	}
}
