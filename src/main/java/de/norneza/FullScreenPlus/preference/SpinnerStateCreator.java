/*
 * A Parcelable.Creator that rebuilds SpinnerPreference.SavedState from a Parcel and makes typed
 * arrays for it.
 */
package de.norneza.FullScreenPlus.preference;

import android.os.Parcel;
import android.os.Parcelable;

class SpinnerStateCreator implements Parcelable.Creator<SpinnerPreference.SavedState> {
    @Override
    public SpinnerPreference.SavedState createFromParcel(Parcel parcel) {
        return new SpinnerPreference.SavedState(parcel);
    }

    @Override
    public SpinnerPreference.SavedState[] newArray(int size) {
        return new SpinnerPreference.SavedState[size];
    }
}
