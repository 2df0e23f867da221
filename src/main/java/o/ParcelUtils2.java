package o;

import android.os.IInterface;
import android.os.Parcel;

/**
 * Writes values into a binder call's data parcel, as Play services write them.
 */
public final class ParcelUtils2 {

    private ParcelUtils2() {
    }

    /**
     * Write the binder of {@code value}, or a null binder for null.
     */
    public static void writeInterface(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
