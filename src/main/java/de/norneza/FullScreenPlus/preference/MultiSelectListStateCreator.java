/*
 * A Parcelable.Creator that rebuilds AppMultiSelectListPreference.SavedState from a Parcel through
 * its Parcel constructor and makes typed arrays for it.
 */
package de.norneza.FullScreenPlus.preference;

import android.os.Parcel;
import android.os.Parcelable;

class MultiSelectListStateCreator implements Parcelable.Creator<AppMultiSelectListPreference.SavedState> {
    @Override
    public AppMultiSelectListPreference.SavedState createFromParcel(Parcel parcel) {
        return new AppMultiSelectListPreference.SavedState(parcel);
    }

    @Override
    public AppMultiSelectListPreference.SavedState[] newArray(int size) {
        return new AppMultiSelectListPreference.SavedState[size];
    }
}
