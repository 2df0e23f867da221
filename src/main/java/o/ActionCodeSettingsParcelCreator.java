/*
 * Rebuilds a zzse from a SafeParcel-encoded Parcel. It reads the object header to learn where this
 * object's bytes end, then reads field headers until that offset: field 1 is kept as a string,
 * field 2 as an ActionCodeSettings, field 3 as a string, and any other id is skipped. A field that
 * never appears stays null in the zzse.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzse;
import com.google.firebase.auth.ActionCodeSettings;

public final class ActionCodeSettingsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        ActionCodeSettings actionCodeSettings = null;
        String last = null;
        // If a field id appears twice, the later read overwrites the earlier value, so the zzse
        // gets the last occurrence.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    first = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    actionCodeSettings = SafeParcelReader.createParcelable(parcel, header, ActionCodeSettings.CREATOR);
                    break;
                case 3:
                    last = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // ensureAtEnd checks that the loop finished exactly at the end offset from the header
        // before the object is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzse(first, actionCodeSettings, last);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzse[i];
    }
}
