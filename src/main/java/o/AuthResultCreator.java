/*
 * Rebuilds a zzae from a Parcel written in SafeParcel layout. It reads the object header to find
 * where the object ends, then loops over field headers and picks a reader by field id. Ids 1 to 5
 * give, in order, a typed list of PhoneMultiFactorInfo, a zzag, a String, a zze and a zzx. Any
 * other id is skipped, and any field that never appears stays null.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.internal.zzae;
import com.google.firebase.auth.internal.zzag;
import com.google.firebase.auth.internal.zzx;
import com.google.firebase.auth.zze;

import java.util.ArrayList;

public final class AuthResultCreator implements Parcelable.Creator<zzae> {
    /**
     * {@inheritDoc}
     */
    @Override
    public final zzae createFromParcel(Parcel parcel) {
        // end is the parcel position just past this object; both the loop bound and the final
        // ensureAtEnd check compare against it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList arrayList = null;
        zzag providerInfo = null;
        String str = null;
        zze authEntry = null;
        zzx internalEntry = null;
        while (parcel.dataPosition() < end) {
            // Each create call below consumes exactly that field's payload, which advances
            // dataPosition toward end.
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    arrayList = SafeParcelReader.createTypedList(parcel, header, PhoneMultiFactorInfo.CREATOR);
                    break;
                case 2:
                    providerInfo = SafeParcelReader.createParcelable(parcel, header, zzag.CREATOR);
                    break;
                case 3:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    authEntry = SafeParcelReader.createParcelable(parcel, header, zze.CREATOR);
                    break;
                case 5:
                    internalEntry = SafeParcelReader.createParcelable(parcel, header, zzx.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if reading stopped anywhere other than exactly end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzae(arrayList, providerInfo, str, authEntry, internalEntry);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final zzae[] newArray(int i) {
        // newArray only allocates an array of length i filled with nulls.
        return new zzae[i];
    }
}
