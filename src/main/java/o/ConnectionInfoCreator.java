/*
 * Rebuilds a zav object from a safe-parcel encoded Parcel. It takes the payload's end position,
 * then reads field headers until the data position reaches that end. Id 1 is decoded as an int, id
 * 2 as an IBinder, id 3 as a ConnectionResult, and ids 4 and 5 as booleans, while any other id
 * goes to the default branch. The collected values are then passed to the zav constructor, and
 * newArray supplies typed zat arrays for Parcelable array handling.
 */
package o;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zav;

public final class ConnectionInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.RemoteActionCompatParcelizer(parcel);
        // A missing field leaves its default here, null, 0 or false, in the built zav.
        IBinder iBinder = null;
        ConnectionResult connectionResult = null;
        int versionCode = 0;
        boolean firstFlag = false;
        boolean secondFlag = false;
        // Read each field by its id until the end of the parcelable's data.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.write(parcel);
            switch (SafeParcelReader.RemoteActionCompatParcelizer(header)) {
                case 1:
                    versionCode = SafeParcelReader.MediaSessionCompat$ResultReceiverWrapper(parcel, header);
                    break;
                case 2:
                    iBinder = SafeParcelReader.MediaSessionCompat$Token(parcel, header);
                    break;
                case 3:
                    connectionResult = SafeParcelReader.IconCompatParcelizer(parcel, header, ConnectionResult.CREATOR);
                    break;
                case 4:
                    // Ids 4 and 5 use the same boolean reader; only the id decides which flag is
                    // set.
                    firstFlag = SafeParcelReader.MediaMetadataCompat(parcel, header);
                    break;
                case 5:
                    secondFlag = SafeParcelReader.MediaMetadataCompat(parcel, header);
                    break;
                default:
                    SafeParcelReader.PlaybackStateCompat$CustomAction(parcel, header);
                    break;
            }
        }
        SafeParcelReader.MediaBrowserCompat$MediaItem(parcel, end);
        // Constructor arguments follow field id order 1 through 5.
        return new zav(versionCode, iBinder, connectionResult, firstFlag, secondFlag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zav[size];
    }

    public ConnectionInfoCreator() {
    }
}
