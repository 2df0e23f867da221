/*
 * Parcelable creator that decodes a zzzd from SafeParcel data. Field ids 2 to 7 map to two
 * strings, two booleans, a nested zzaaw and a list of strings. Unknown ids are skipped so that
 * extra fields do not break decoding. ensureAtEnd then checks that reading stopped at the object's
 * end.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzaaw;
import com.google.android.gms.internal.firebase_auth_api.zzzd;

import java.util.ArrayList;

public final class PhoneRequestCreator implements Parcelable.Creator {
    @Override
    public final java.lang.Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These are the defaults used when a field is absent: null for objects and false for
        // flags.
        String firstValue = null;
        zzaaw nestedValue = null;
        ArrayList<String> values = null;
        boolean firstFlag = false;
        String secondValue = null;
        boolean secondFlag = false;
        // The loop is bounded by the end position from the object header, and each pass consumes
        // exactly one field.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    firstValue = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    firstFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    secondValue = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    secondFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    nestedValue = SafeParcelReader.createParcelable(parcel, header, zzaaw.CREATOR);
                    break;
                case 7:
                    values = SafeParcelReader.createStringList(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The constructor arguments follow field-id order, 2 through 7.
        return new zzzd(firstValue, firstFlag, secondValue, secondFlag, nestedValue, values);
    }

    @Override
    public final java.lang.Object[] newArray(int i) {
        // Sized for Parcelable array creation; every element starts as null.
        return new zzzd[i];
    }
}
