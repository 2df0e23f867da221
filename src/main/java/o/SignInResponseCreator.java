/*
 * Rebuilds a sign-in response from a Parcel that is laid out as a header and a list of tagged
 * fields. The fields are read in any order until the end position. Known field ids are read into
 * locals, and any other id is passed to a skip call. A final check runs against the end position
 * before the result object is built.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zav;

public final class SignInResponseCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // The return value bounds the loop below as the end offset of this object's data.
        final int end = SafeParcelReader.RemoteActionCompatParcelizer(parcel);
        int code = 0;
        ConnectionResult connectionResult = null;
        zav zavValue = null;
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.write(parcel);
            // Each field's id comes from its header; 1 selects the int code, 2 selects the
            // ConnectionResult, and 3 selects the zav value.
            final int fieldId = SafeParcelReader.RemoteActionCompatParcelizer(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        // An unknown id is handed off together with its header, so the loop can go
                        // on to the next field.
                        SafeParcelReader.PlaybackStateCompat$CustomAction(parcel, header);
                    }
                    else {
                        zavValue = SafeParcelReader.IconCompatParcelizer(parcel, header, zav.CREATOR);
                    }
                }
                else {
                    connectionResult = SafeParcelReader.IconCompatParcelizer(parcel, header, ConnectionResult.CREATOR);
                }
            }
            else {
                code = SafeParcelReader.MediaSessionCompat$ResultReceiverWrapper(parcel, header);
            }
        }
        // Runs after the loop, with the same end offset that bounded it.
        SafeParcelReader.MediaBrowserCompat$MediaItem(parcel, end);
        // A field that is absent keeps its default, so the code stays 0 and the objects stay null.
        return new com.google.android.gms.signin.internal.zak(code, connectionResult, zavValue);
    }
    
    @Override
    public final Object[] newArray(final int size) {
        return new com.google.android.gms.signin.internal.zak[size];
    }
}
