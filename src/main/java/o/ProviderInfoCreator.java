/*
 * Rebuilds a zzag from a SafeParcel-formatted Parcel. It reads the object's end position, then
 * loops over field headers: field 1 and field 2 are read as strings, and field 3 as a typed list
 * of PhoneMultiFactorInfo. Other ids are skipped, and any field that never appears is passed as
 * null.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.internal.zzag;

import java.util.ArrayList;

public final class ProviderInfoCreator implements Parcelable.Creator<zzag> {
    /**
     * {@inheritDoc}
     */
    @Override
    public final zzag createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        String str2 = null;
        ArrayList arrayList = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                str = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 2) {
                str2 = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                arrayList = SafeParcelReader.createTypedList(parcel, header, PhoneMultiFactorInfo.CREATOR);
            }
        }
        // Fails if the fields consumed do not end exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzag(str, str2, arrayList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final zzag[] newArray(int i) {
        return new zzag[i];
    }
}
