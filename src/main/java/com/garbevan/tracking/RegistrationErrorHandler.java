package com.garbevan.tracking;

import android.util.Log;

/**
 * Turns a registration failure into a null RegistrationInfo, so subscribers get a value instead of
 * an error. It also logs the cause and clears Tracker's cached observable.
 */
class RegistrationErrorHandler implements rx.functions.Func1<Throwable, RegistrationInfo> {
	final Tracker tracker;

	RegistrationErrorHandler(Tracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public RegistrationInfo call(Throwable throwable) {
		tracker.registrationInfoObservable = null;

		Log.e("Tracker", "Unexpected exception while registering", throwable);
		return null;
	}
}
