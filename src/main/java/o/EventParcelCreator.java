/*
 * Rebuilds a zzac object from a SafeParcelable-encoded Parcel; the platform calls this
 * Parcelable.Creator when unmarshalling. createFromParcel reads the object header to learn where
 * its data ends, then walks tagged fields up to that position. It stores each known field id in a
 * local, skips the others, and finally passes the eleven collected values to the zzac constructor.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzaw;
import com.google.android.gms.measurement.internal.zzkw;

public final class EventParcelCreator implements Parcelable.Creator {
    @Override
    public final java.lang.Object[] newArray(int i) {
        return new zzac[i];
    }

    @Override
    public final java.lang.Object createFromParcel(Parcel parcel) {
        // Returns the end offset of this object's data; the loop below must stop there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Each local keeps its default (null, 0 or false) when the parcel omits that field.
        String str = null;
        String str2 = null;
        zzkw property = null;
        String str3 = null;
        zzaw event = null;
        zzaw event2 = null;
        zzaw event3 = null;
        long j = 0;
        long j2 = 0;
        long j3 = 0;
        boolean z = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Field ids 2 through 12 each fill one local; a repeated id overwrites the earlier
            // value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    property = SafeParcelReader.createParcelable(parcel, header, zzkw.CREATOR);
                    break;
                case 5:
                    j = SafeParcelReader.readLong(parcel, header);
                    break;
                case 6:
                    z = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 7:
                    str3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    event = SafeParcelReader.createParcelable(parcel, header, zzaw.CREATOR);
                    break;
                case 9:
                    j2 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 10:
                    event2 = SafeParcelReader.createParcelable(parcel, header, zzaw.CREATOR);
                    break;
                case 11:
                    j3 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 12:
                    event3 = SafeParcelReader.createParcelable(parcel, header, zzaw.CREATOR);
                    break;
                // Ids with no case, including 1, are skipped by their encoded size so the read
                // position stays aligned.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if the reads did not finish exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzac(str, str2, property, j, z, str3, event, j2, event2, j3, event3);
    }
}
