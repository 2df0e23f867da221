/*
 * Rebuilds a zztm from a SafeParcel-encoded Parcel. Fields are read until the end offset from the
 * object header: id 1 becomes a string, id 2 a list of zzaac, id 3 a zze, and other ids are
 * skipped. Missing fields remain null.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzaac;
import com.google.android.gms.internal.firebase_auth_api.zztm;
import com.google.firebase.auth.zze;

import java.util.ArrayList;

public final class ProviderDataParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String value = null;
        ArrayList arrayList = null;
        zze authData = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    value = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    // createTypedList builds the ArrayList through zzaac.CREATOR. If field 2 never
                    // appears, the zztm receives null rather than an empty list.
                    arrayList = SafeParcelReader.createTypedList(parcel, header, zzaac.CREATOR);
                    break;
                case 3:
                    authData = SafeParcelReader.createParcelable(parcel, header, zze.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // The end check runs only after every field has been consumed, just before the zztm is
        // constructed.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zztm(value, arrayList, authData);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zztm[i];
    }
}
