/*
 * Rebuilds a ClientIdentity from a safe-parcel: it reads tagged fields until the object's end
 * position, then builds the identity from the uid and package name it found.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ClientIdentityCreator implements Parcelable.Creator {
    @Override
    public final java.lang.Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int uid = 0;
        String packageName = null;
        // Field 1 is the uid and field 2 the package name; other ids are skipped, so absent fields
        // keep 0 and null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                uid = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                packageName = SafeParcelReader.createString(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new com.google.android.gms.common.internal.ClientIdentity(uid, packageName);
    }

    @Override
    public final java.lang.Object[] newArray(int size) {
        return new com.google.android.gms.common.internal.ClientIdentity[size];
    }
}
