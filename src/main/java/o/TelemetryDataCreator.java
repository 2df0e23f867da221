/*
 * Rebuilds a TelemetryData from a safe-parcel: it reads tagged fields up to the object's end, then
 * builds the record from an int and a list of MethodInvocation entries.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class TelemetryDataCreator implements Parcelable.Creator {
    @Override
    public final java.lang.Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        ArrayList arrayList = null;
        while (parcel.dataPosition() < end) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            // Field 1 is the int, and field 2 a typed list parsed with MethodInvocation's creator;
            // other ids are skipped, and absent fields stay 0 and null.
            if (fieldId == 1) {
                i = SafeParcelReader.readInt(parcel, readHeader);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                arrayList = SafeParcelReader.createTypedList(parcel, readHeader, com.google.android.gms.common.internal.MethodInvocation.CREATOR);
            }
        }
        // Checks that parsing stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new com.google.android.gms.common.internal.TelemetryData(i, arrayList);
    }

    @Override
    public final java.lang.Object[] newArray(int i) {
        return new com.google.android.gms.common.internal.TelemetryData[i];
    }
}
