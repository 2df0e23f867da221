/*
 * Decodes a zzp from a safe-parcel by scanning field headers up to the end reported by the object
 * header: ids 1 and 2 are strings, id 3 is a boolean, and any other id is skipped. The reader must
 * finish exactly at that end, or ensureAtEnd throws, before the three values go to the constructor
 * in id order.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.internal.zzp;

/**
 * Creates {@link zzp} instances from a parcel.
 */
public final class ProviderInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String fieldOne = null;
        String fieldTwo = null;
        // Defaults to false when id 3 is missing from the parcel.
        boolean fieldThree = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    fieldOne = SafeParcelReader.createString(parcel, header);
                    continue;
                case 2:
                    fieldTwo = SafeParcelReader.createString(parcel, header);
                    continue;
                case 3:
                    fieldThree = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzp(fieldOne, fieldTwo, fieldThree);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzp[size];
    }
}
