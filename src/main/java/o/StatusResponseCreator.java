/*
 * Rebuilds a zzg object from a safe-parcel encoded Parcel, keeping only field 1, a Status, and
 * skipping every other field.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzg;

public final class StatusResponseCreator implements Parcelable.Creator {
    @Override public final java.lang.Object createFromParcel(Parcel parcel) {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        Status status = null;
        while (parcel.dataPosition() < i) {
            int header = SafeParcelReader.readHeader(parcel);
            // If field 1 appears more than once, the last value wins; if it is absent, zzg is
            // built with a null status.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                status = (Status) SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
            }
        }
        // Throws if the read position is not exactly at the end position found in the header.
        SafeParcelReader.ensureAtEnd(parcel, i);
        return new zzg(status);
    }

    @Override public final java.lang.Object[] newArray(int i) {
        return new zzg[i];
    }
}
