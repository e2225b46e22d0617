package com.garbevan.tracking;

/**
 * Drops the cached registration so the next getRegistrationInfo call builds a new one.
 */
class ClearRegistrationAction implements e.b.a_2 {
	final Tracker tracker;

	ClearRegistrationAction(Tracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void a() {
		tracker.registrationInfoObservable = null;
	}
}
