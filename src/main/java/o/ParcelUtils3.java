package o;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads and writes the arguments of the asset pack binder calls: a parcelable is written as a
 * presence int (0 for null, 1 otherwise) followed by its fields, and a callback as its binder.
 */
public final class ParcelUtils3 {

    private ParcelUtils3() {
    }

    /**
     * Reads a parcelable written by {@link #writeBundle}; null when the presence int is 0.
     */
    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    /**
     * Writes a bundle (or any parcelable) after its presence int, so that a null value reads back
     * as null.
     */
    public static void writeBundle(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        value.writeToParcel(parcel, 0);
    }

    /**
     * Writes the binder of a callback; a null callback is written as a null binder.
     */
    public static void writeCallback(Parcel parcel, IInterface callback) {
        parcel.writeStrongBinder(callback == null ? null : callback.asBinder());
    }
}
