/*
 * Rebuilds a zzsm from a SafeParcel-encoded Parcel whose only field of interest is id 1, read
 * through zzaay.CREATOR. Every other id is skipped, and a missing field 1 leaves the zzsm holding
 * null.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzaay;
import com.google.android.gms.internal.firebase_auth_api.zzsm;

public final class WrappedRequestParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        zzaay wrapped = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Ids other than 1 are skipped by their header length, so any extra fields in the
            // parcel are passed over.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                wrapped = SafeParcelReader.createParcelable(parcel, header, zzaay.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzsm(wrapped);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzsm[i];
    }
}
