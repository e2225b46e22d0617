package com.garbevan.tracking;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for RegistrationInfo. It rebuilds an instance through the Parcel constructor
 * and sizes arrays, and the overridden Creator methods only delegate to fromParcel and newArrayOf.
 */
final class RegistrationInfoCreator implements Parcelable.Creator<RegistrationInfo> {
	public RegistrationInfo fromParcel(Parcel in) {
		return new RegistrationInfo(in);
	}

	public RegistrationInfo[] newArrayOf(int size) {
		return new RegistrationInfo[size];
	}

	@Override
	public RegistrationInfo createFromParcel(Parcel parcel) {
		return fromParcel(parcel);
	}

	@Override
	public RegistrationInfo[] newArray(int size) {
		return newArrayOf(size);
	}
}
