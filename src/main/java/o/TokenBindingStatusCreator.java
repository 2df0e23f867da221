/*
 * Rebuilds a TokenBindingStatus from the single string stored in a parcel via fromString. An
 * unsupported status is rethrown as a RuntimeException because the creator callback cannot throw
 * checked exceptions.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.TokenBinding;

public final class TokenBindingStatusCreator implements Parcelable.Creator<TokenBinding.TokenBindingStatus> {
    @Override
    public final TokenBinding.TokenBindingStatus createFromParcel(Parcel parcel) {
        String readString = parcel.readString();
        try {
            return TokenBinding.TokenBindingStatus.fromString(readString);
        } catch (TokenBinding.UnsupportedTokenBindingStatusException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final TokenBinding.TokenBindingStatus[] newArray(int i) {
        return new TokenBinding.TokenBindingStatus[i];
    }
}
