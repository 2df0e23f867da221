/*
 * Rebuilds a zzaaw from a SafeParcel-encoded Parcel. The object header gives the end offset, and
 * field headers are read and routed by id until that offset is reached. Field 1 becomes an int and
 * field 2 a string list. Any other id is skipped, so a missing field stays 0 or null.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzaaw;

import java.util.ArrayList;

public final class AuthPairCreator implements Parcelable.Creator {
    @Override
    public final java.lang.Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int intField = 0;
        ArrayList<String> list = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                intField = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                list = SafeParcelReader.createStringList(parcel, header);
            }
        }
        // Throws if reading did not stop exactly at the end offset from the header, so a malformed
        // parcel fails here and never reaches the constructor.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzaaw(intField, list);
    }

    @Override
    public final java.lang.Object[] newArray(int size) {
        return new zzaaw[size];
    }
}
