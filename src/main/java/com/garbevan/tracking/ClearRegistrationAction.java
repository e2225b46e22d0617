/*
 * Clears Tracker's cached registration observable when the stream terminates, so the next
 * getRegistrationInfo call binds the service again.
 */
package com.garbevan.tracking;

class ClearRegistrationAction implements rx.functions.Action0 {
	final Tracker tracker;

	ClearRegistrationAction(Tracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void call() {
		tracker.registrationInfoObservable = null;
	}
}
