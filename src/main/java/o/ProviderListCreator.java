/*
 * Rebuilds a zzaag from a SafeParcel-encoded Parcel by walking field headers up to the end offset
 * read from the object header. Only field 2 is read, as a typed list whose elements zzaae.CREATOR
 * builds. Every other field is skipped, so a parcel without field 2 yields zzaag(null).
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzaae;
import com.google.android.gms.internal.firebase_auth_api.zzaag;

import java.util.ArrayList;

public final class ProviderListCreator implements Parcelable.Creator {
    @Override
    public final java.lang.Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList list = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                list = SafeParcelReader.createTypedList(parcel, header, zzaae.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzaag(list);
    }

    @Override
    public final java.lang.Object[] newArray(int i) {
        // Array factory that Parcelable.Creator requires; every slot starts as null.
        return new zzaag[i];
    }
}
