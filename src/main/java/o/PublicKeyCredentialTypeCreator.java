/*
 * Rebuilds a PublicKeyCredentialType from the single string stored in a parcel. A string that
 * fromString does not support is rethrown as a RuntimeException, and newArray supplies arrays of
 * the requested size.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialType;

public final class PublicKeyCredentialTypeCreator implements Parcelable.Creator<PublicKeyCredentialType> {
    @Override
    public final PublicKeyCredentialType createFromParcel(Parcel parcel) {
        String readString = parcel.readString();
        try {
            return PublicKeyCredentialType.fromString(readString);
        } catch (PublicKeyCredentialType.UnsupportedPublicKeyCredTypeException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final PublicKeyCredentialType[] newArray(int size) {
        return new PublicKeyCredentialType[size];
    }
}
