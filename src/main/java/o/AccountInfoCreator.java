/*
 * Rebuilds a zat object from a safe-parcel encoded Parcel. It takes the payload's end position,
 * then loops over field headers until the parcel's data position reaches that end, decoding ids 1
 * and 3 as ints, id 2 as an Account and id 4 as a GoogleSignInAccount, and sending any other id to
 * the default branch. newArray supplies typed zat arrays for Parcelable array handling.
 */
package o;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zat;

public final class AccountInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.RemoteActionCompatParcelizer(parcel);
        // Fields whose ids never appear in the parcel keep these defaults, null or 0, when passed
        // to zat.
        GoogleSignInAccount googleSignInAccount = null;
        Account account = null;
        int versionCode = 0;
        int extraCode = 0;
        // Read each field by its id until the end of the parcelable's data.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.write(parcel);
            switch (SafeParcelReader.RemoteActionCompatParcelizer(header)) {
                case 1:
                    versionCode = SafeParcelReader.MediaSessionCompat$ResultReceiverWrapper(parcel, header);
                    break;
                case 2:
                    account = SafeParcelReader.IconCompatParcelizer(parcel, header, Account.CREATOR);
                    break;
                case 3:
                    extraCode = SafeParcelReader.MediaSessionCompat$ResultReceiverWrapper(parcel, header);
                    break;
                case 4:
                    googleSignInAccount = SafeParcelReader.IconCompatParcelizer(parcel, header, GoogleSignInAccount.CREATOR);
                    break;
                default:
                    SafeParcelReader.PlaybackStateCompat$CustomAction(parcel, header);
                    break;
            }
        }
        SafeParcelReader.MediaBrowserCompat$MediaItem(parcel, end);
        // Constructor arguments follow field id order 1, 2, 3, 4.
        return new zat(versionCode, account, extraCode, googleSignInAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        // Elements start as null; the caller fills them.
        return new zat[size];
    }

    public AccountInfoCreator() {
    }
}
