/*
 * Rebuilds a zzaay from a SafeParcel-encoded Parcel. The object header yields the end offset, and
 * each field header read in the loop is routed by id to a local until that offset is reached. Ids
 * 2 to 9, 12 to 15 and 17 are strings, while 10, 11 and 16 are booleans. Ids outside 2 to 17 are
 * skipped. An absent string stays null and an absent boolean stays false, and all sixteen values
 * go to the zzaay constructor in id order.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzaay;

public final class UserProfileCreator implements Parcelable.Creator {
    @Override
    public final java.lang.Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);

        String field2 = null;
        String field3 = null;
        String field4 = null;
        String field5 = null;
        String field6 = null;
        String field7 = null;
        String field8 = null;

        boolean banned = false;
        boolean verified = false;

        String field9 = null;
        String field12 = null;
        String field13 = null;
        String field14 = null;
        String field15 = null;

        boolean subscribed = false;

        String picture = null;

        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Field ids may arrive in any order. A repeated id overwrites the earlier value,
            // because each case just assigns.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    field2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.createString(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.createString(parcel, header);
                    break;
                case 10:
                    // Id 10 fills verified and id 11 fills banned, although banned is declared
                    // first. The constructor call below passes them in id order, verified before
                    // banned.
                    verified = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    banned = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 12:
                    field12 = SafeParcelReader.createString(parcel, header);
                    break;
                case 13:
                    field13 = SafeParcelReader.createString(parcel, header);
                    break;
                case 14:
                    field14 = SafeParcelReader.createString(parcel, header);
                    break;
                case 15:
                    field15 = SafeParcelReader.createString(parcel, header);
                    break;
                case 16:
                    subscribed = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 17:
                    picture = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws unless the last field ended exactly at the offset given by the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzaay(field2, field3, field4, field5, field6, field7, field8, field9, verified, banned, field12, field13, field14, field15, subscribed, picture);
    }

    @Override
    public final java.lang.Object[] newArray(int i) {
        return new zzaay[i];
    }
}
