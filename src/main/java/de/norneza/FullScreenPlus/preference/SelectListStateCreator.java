/*
 * A Parcelable.Creator that rebuilds AppSelectListPreference.SavedState from a Parcel and makes
 * typed arrays for it.
 */
package de.norneza.FullScreenPlus.preference;

import android.os.Parcel;
import android.os.Parcelable;

class SelectListStateCreator implements Parcelable.Creator<AppSelectListPreference.SavedState> {
    @Override
    public AppSelectListPreference.SavedState createFromParcel(Parcel parcel) {
        return new AppSelectListPreference.SavedState(parcel);
    }

    @Override
    public AppSelectListPreference.SavedState[] newArray(int size) {
        return new AppSelectListPreference.SavedState[size];
    }
}
