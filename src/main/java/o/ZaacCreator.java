/*
 * Rebuilds a zzaac from a safe-parcel encoding by reading tagged fields until the object's end:
 * ids 1 to 3 are strings and id 4 is a long. Fields that never appear stay null or zero, and
 * newArray gives a typed array for the Parcelable framework.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzaac;

public final class ZaacCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzaac[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String secondString = null;
        long longValue = 0;
        // validateObjectHeader returns the parcel position where this object's fields end, which
        // bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String firstString = null;
        String thirdString = firstString;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                firstString = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 2) {
                secondString = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 3) {
                thirdString = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 4) {
                // Unknown field ids are skipped by their header's length, so extra fields in the
                // parcel do not break reading.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                longValue = SafeParcelReader.readLong(parcel, header);
            }
        }
        // Checks that reading stopped exactly at end, failing if a field ran past the object's
        // bounds.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzaac(firstString, secondString, thirdString, longValue);
    }
}
