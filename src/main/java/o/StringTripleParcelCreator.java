/*
 * Rebuilds a zzsq from a SafeParcel-encoded Parcel of three string fields. Field ids 1, 2 and 3
 * fill the first, second and third constructor arguments. Other ids are skipped, and any missing
 * string stays null.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzsq;

public final class StringTripleParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        String third = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // The position in the zzsq constructor comes from the field id. For example, a parcel
            // holding only field 3 yields a zzsq with null, null and that string.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    first = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    second = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    third = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzsq(first, second, third);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzsq[i];
    }
}
