/*
 * Rebuilds a zztk from a SafeParcel-encoded Parcel. It reads fields up to the end offset given by
 * the object header: id 1 is a Status, id 2 a zze, and ids 3 and 4 are strings. Any other id is
 * skipped, and any field that does not appear is left null.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zztk;
import com.google.firebase.auth.zze;

public final class StatusTokenParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Status status = null;
        zze authData = null;
        String first = null;
        String second = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Cases follow the field ids, not the order in which the fields appear in the parcel,
            // so a parcel that writes field 4 before field 1 still fills every value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    status = SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
                    break;
                case 2:
                    authData = SafeParcelReader.createParcelable(parcel, header, zze.CREATOR);
                    break;
                case 3:
                    first = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    second = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // ensureAtEnd checks that reading stopped exactly at the end offset computed from the
        // header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zztk(status, authData, first, second);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zztk[i];
    }
}
