/*
 * Rebuilds a zzd object from a safe-parcel encoded Parcel. The object header gives the position
 * where this object's data ends, and tagged fields are read one by one until that position. Each
 * field id is stored in a local variable that starts at a default value, and unknown ids are
 * skipped rather than failing. The locals are then passed to the constructor in an order that
 * differs from the field ids.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzd;

import java.util.List;

public final class GmsInfoCreator implements Parcelable.Creator {
    @Override public final java.lang.Object createFromParcel(Parcel parcel) {
        // i is the parcel position where this object ends, and the read loop stops there.
        int i = SafeParcelReader.validateObjectHeader(parcel);
        int i2 = 0;
        String str = null;
        String str2 = null;
        zzd nested = null;
        // When field 8 is absent, list keeps this ImmutableList3.of() value instead of null.
        List list = ImmutableList3.of();
        int i3 = 0;
        int i4 = 0;
        String str3 = null;
        while (parcel.dataPosition() < i) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    i2 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    i3 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    str3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    i4 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    nested = (zzd) SafeParcelReader.createParcelable(parcel, header, zzd.CREATOR);
                    break;
                case 8:
                    list = SafeParcelReader.createTypedList(parcel, header, Feature.CREATOR);
                    break;
                // An unrecognised id is skipped using the length stored in its header, so the
                // fields after it still line up.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading did not stop exactly at the end position taken from the header.
        SafeParcelReader.ensureAtEnd(parcel, i);
        // Field order here is 1, 2, 3, 4, 6, 5, 8, 7: str2 from field 6 comes before i4 from field
        // 5, and list comes before nested.
        return new zzd(i2, i3, str3, str, str2, i4, list, nested);
    }

    @Override public final java.lang.Object[] newArray(int i) {
        return new zzd[i];
    }
}
