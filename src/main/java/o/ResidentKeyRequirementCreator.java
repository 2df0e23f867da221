/*
 * Rebuilds a ResidentKeyRequirement from one string read from a parcel and wraps an unsupported
 * value in a RuntimeException.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.ResidentKeyRequirement;

public final class ResidentKeyRequirementCreator implements Parcelable.Creator<ResidentKeyRequirement> {
    @Override
    public final ResidentKeyRequirement createFromParcel(Parcel parcel) {
        String readString = parcel.readString();
        // A null read is replaced with the empty string, so fromString is handed a non-null value
        // and any rejection comes back through the exception path.
        if (readString == null) {
            readString = "";
        }
        try {
            return ResidentKeyRequirement.fromString(readString);
        } catch (ResidentKeyRequirement.UnsupportedResidentKeyRequirementException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final ResidentKeyRequirement[] newArray(int size) {
        return new ResidentKeyRequirement[size];
    }
}
