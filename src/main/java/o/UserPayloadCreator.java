/*
 * Decodes a zzr from a safe-parcel whose three fields are themselves parcelables. Each known id is
 * read with createParcelable using the nested type's CREATOR, so decoding recurses into the zzx,
 * zzp and zze readers. Unknown ids are skipped, the reader must stop exactly at the payload end,
 * and the three results go to the constructor in id order.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.internal.zzp;
import com.google.firebase.auth.internal.zzr;
import com.google.firebase.auth.internal.zzx;
import com.google.firebase.auth.zze;

/**
 * Creates {@link zzr} instances from a parcel.
 */
public final class UserPayloadCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        zzx fieldOne = null;
        zzp fieldTwo = null;
        zze fieldThree = null;
        // Any nested object absent from the parcel is passed to zzr as null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    fieldOne = SafeParcelReader.createParcelable(parcel, header, zzx.CREATOR);
                    continue;
                case 2:
                    fieldTwo = SafeParcelReader.createParcelable(parcel, header, zzp.CREATOR);
                    continue;
                case 3:
                    fieldThree = SafeParcelReader.createParcelable(parcel, header, zze.CREATOR);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzr(fieldOne, fieldTwo, fieldThree);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzr[size];
    }
}
