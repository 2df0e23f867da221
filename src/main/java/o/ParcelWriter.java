package o;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads values from a binder call's data parcel, as Play services write them: a Parcelable is
 * preceded by an int that is 0 for null.
 */
public final class ParcelWriter {

    private ParcelWriter() {
    }

    /**
     * Read a Parcelable written after its null flag.
     * @return the object, or null if the flag is 0
     */
    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    /**
     * Check that the whole parcel was read.
     * @throws BadParcelableException if bytes are left unread
     */
    public static void checkEnd(Parcel parcel) {
        int unread = parcel.dataAvail();
        if (unread > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unread);
        }
    }
}
