/*
 * Rebuilds a zzdd object from a safe-parcel encoded Parcel by reading tagged fields until the end
 * position given by the object header. Fields 1 and 5 are tested with ifs before a switch handles
 * fields 8 to 14. Every other id, including 2 to 4, 6 and 7, is skipped. Absent fields keep their
 * defaults: null for objects and lists, false for flags, and Long.MAX_VALUE for field 14.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzdd;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

public final class LocationRequestInternalCreator implements Parcelable.Creator {
    @Override public final java.lang.Object createFromParcel(Parcel parcel) {
        // i is the end position of this object's data, and the loop reads until it is reached.
        int i = SafeParcelReader.validateObjectHeader(parcel);
        LocationRequest locationRequest = null;
        ArrayList clients = null;
        String str = null;
        String str2 = null;
        // Field 14 defaults to Long.MAX_VALUE, not 0, when the parcel lacks it.
        long j = Long.MAX_VALUE;
        boolean flag8 = false;
        boolean flag9 = false;
        boolean flag11 = false;
        boolean flag12 = false;
        while (parcel.dataPosition() < i) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 5) {
                    switch (fieldId) {
                        case 8:
                            flag8 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 9:
                            flag9 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 10:
                            str = SafeParcelReader.createString(parcel, header);
                            break;
                        case 11:
                            flag11 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 12:
                            flag12 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 13:
                            str2 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 14:
                            j = SafeParcelReader.readLong(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                } else {
                    // Field 5 is a typed list of ClientIdentity, and it stays null when absent.
                    clients = SafeParcelReader.createTypedList(parcel, header, ClientIdentity.CREATOR);
                }
            } else {
                // Field 1 holds the nested LocationRequest, which is decoded by its own creator.
                locationRequest = (LocationRequest) SafeParcelReader.createParcelable(parcel, header, LocationRequest.CREATOR);
            }
        }
        // Throws if parsing did not stop exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, i);
        // Arguments follow the field ids in order: 1, 5, 8, 9, 10, 11, 12, 13, 14.
        return new zzdd(locationRequest, clients, flag8, flag9, str, flag11, flag12, str2, j);
    }

    @Override public final java.lang.Object[] newArray(int i) {
        return new zzdd[i];
    }
}
