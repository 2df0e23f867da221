/*
 * Rebuilds a zzcl from a parcel in the safe-parcel format. The object header gives the end offset,
 * and each field header's id then routes its value into a local. The locals go to the zzcl
 * constructor, and fields never seen keep 0, false or null. newArray supplies typed arrays, as the
 * Parcelable.Creator contract requires.
 */
package o;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.measurement.zzcl;

public final class ConditionalUserPropertyCreator implements Parcelable.Creator {
    @Override
    public final java.lang.Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long j = 0;
        long j2 = 0;
        String str = null;
        String str2 = null;
        String str3 = null;
        Bundle bundle = null;
        String str4 = null;
        boolean z = false;
        // Reading stops at the end offset taken from the object header, so data after this object
        // in the parcel is not consumed.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    j = SafeParcelReader.readLong(parcel, header);
                    break;
                case 2:
                    j2 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    z = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    str3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 8:
                    str4 = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // An unknown id is skipped using the size in its header, so a parcel carrying
                    // extra fields still parses.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails the read unless the loop stopped exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field id order 1 to 8: the two longs, the boolean, three strings, the
        // Bundle, then the last string.
        return new zzcl(j, j2, z, str, str2, str3, bundle, str4);
    }

    @Override
    public final java.lang.Object[] newArray(int i) {
        return new zzcl[i];
    }
}
