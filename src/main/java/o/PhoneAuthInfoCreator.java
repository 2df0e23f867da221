/*
 * Parcelable creator that rebuilds a zzzp from SafeParcel data. It walks the fields up to the end
 * position taken from the object header, keeps only field 2 as a nested zzzt, and skips every
 * other field. It then checks that reading stopped exactly at that end position.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzzp;
import com.google.android.gms.internal.firebase_auth_api.zzzt;

public final class PhoneAuthInfoCreator implements Parcelable.Creator {
    @Override
    public final java.lang.Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when field 2 is absent, and zzzp is then built with null.
        zzzt info = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // If field 2 appears more than once, the last value read is kept.
                info = SafeParcelReader.createParcelable(parcel, header, zzzt.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzzp(info);
    }

    @Override
    public final java.lang.Object[] newArray(int i) {
        return new zzzp[i];
    }
}
