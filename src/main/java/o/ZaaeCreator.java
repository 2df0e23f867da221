/*
 * Rebuilds a zzaae from a safe-parcel encoding by reading tagged fields until the object's end and
 * passing seven strings to its constructor in field-id order. Field ids 2 through 8 fill the first
 * through seventh strings; id 1 and any other id are skipped. Every string starts as null and
 * stays null if its field is absent, so a parcel holding only fields 3 and 8 yields a zzaae whose
 * second and seventh strings are set and whose other five are null. newArray gives a typed array
 * for the Parcelable framework.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzaae;

public final class ZaaeCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzaae[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String firstString = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String secondString = null;
        // This chain of assignments only copies null, so all seven strings start as null.
        String thirdString = secondString;
        String fourthString = thirdString;
        String fifthString = fourthString;
        String sixthString = fifthString;
        String seventhString = sixthString;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    firstString = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    secondString = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    thirdString = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    fourthString = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    fifthString = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    sixthString = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    seventhString = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Skipping by the header's length keeps the parcel position aligned for the
                    // next field.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if the fields did not end exactly at the object's recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzaae(firstString, secondString, thirdString, fourthString, fifthString, sixthString, seventhString);
    }
}
