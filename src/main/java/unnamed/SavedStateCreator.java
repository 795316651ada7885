/*
 * Implements Parcelable.Creator by delegating parcel reads to Fragment.SavedState.CREATOR and
 * allocating Fragment.SavedState arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;

public final class SavedStateCreator
    implements android.os.Parcelable.Creator
{
	@Override
    public final Object createFromParcel(Parcel parcel)
    {
        return android.support.v4.app.Fragment.SavedState.CREATOR.createFromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new android.support.v4.app.Fragment.SavedState[size];
    }
}
