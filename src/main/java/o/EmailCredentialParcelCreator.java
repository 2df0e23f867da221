/*
 * Rebuilds a zzss from a SafeParcel-encoded Parcel that carries one meaningful field. Field id 1
 * is read as an EmailAuthCredential, and every other id is skipped. If field 1 is absent, the zzss
 * is built with null.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzss;
import com.google.firebase.auth.EmailAuthCredential;

public final class EmailCredentialParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        EmailAuthCredential emailAuthCredential = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Any id other than 1 is skipped by its own header length, so unrecognized fields
            // inside the object do not stop the read.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                emailAuthCredential = SafeParcelReader.createParcelable(parcel, header, EmailAuthCredential.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzss(emailAuthCredential);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzss[i];
    }
}
