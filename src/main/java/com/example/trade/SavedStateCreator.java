/*
 * Rebuilds TimePicker.SavedState objects from a Parcel and makes arrays of them for Android's
 * Parcelable.Creator contract.
 */
package com.example.trade;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel parcel) {
		return new TimePicker.SavedState(parcel);
	}

	@Override
	public Object[] newArray(int i) {
		return new TimePicker.SavedState[i];
	}

}
