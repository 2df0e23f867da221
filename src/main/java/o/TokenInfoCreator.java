/*
 * Rebuilds a zzaaj from a SafeParcel-encoded Parcel by reading field headers until the end offset
 * from the object header. Fields 2 to 4 are strings and field 5 is a nested zzaac built by its own
 * CREATOR. Any other id, including 1, is skipped. A field missing from the parcel reaches the
 * constructor as null, and the arguments are passed in id order.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzaac;
import com.google.android.gms.internal.firebase_auth_api.zzaaj;

public final class TokenInfoCreator implements Parcelable.Creator {
    @Override
    public final java.lang.Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String field2 = null;
        String field3 = null;
        String field4 = null;
        zzaac field5 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                field2 = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 3) {
                field3 = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 4) {
                field4 = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 5) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                field5 = SafeParcelReader.createParcelable(parcel, header, zzaac.CREATOR);
            }
        }
        // Throws if reading stopped before or after the declared end, so a truncated or overlong
        // field is not silently accepted.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzaaj(field2, field3, field4, field5);
    }

    @Override
    public final java.lang.Object[] newArray(int i) {
        return new zzaaj[i];
    }
}
