/*
 * Rebuilds a MethodInvocation record from a safe-parcel. createFromParcel reads tagged fields
 * until the object's end position, stores each known field id into a local and skips unknown ids.
 * It then checks that it stopped at the end and passes all nine values to the constructor.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class MethodInvocationCreator implements Parcelable.Creator {
    @Override
    public final java.lang.Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults for fields absent from the parcel: times and counters are 0, strings null,
        // latency -1.
        long startTimeMillis = 0;
        long endTimeMillis = startTimeMillis;
        String callingModuleId = null;
        String callingEntryPoint = null;
        int methodKey = 0;
        int resultStatusCode = 0;
        int connectionResultStatusCode = 0;
        int serviceId = 0;
        int latencyMillis = -1;
        while (parcel.dataPosition() < end) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            // Field ids 1 to 9 map to method key, result status, connection status, start time,
            // end time, calling module, entry point, service id and latency; a repeated id keeps
            // the last value read.
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    methodKey = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    resultStatusCode = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 3:
                    connectionResultStatusCode = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 4:
                    startTimeMillis = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 5:
                    endTimeMillis = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 6:
                    callingModuleId = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 7:
                    callingEntryPoint = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 8:
                    serviceId = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 9:
                    latencyMillis = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                default:
                    // Unknown ids are skipped using the size in their header, so extra fields
                    // don't break parsing.
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field-id order 1 through 9.
        return new com.google.android.gms.common.internal.MethodInvocation(methodKey, resultStatusCode, connectionResultStatusCode, startTimeMillis, endTimeMillis, callingModuleId, callingEntryPoint, serviceId, latencyMillis);
    }

    @Override
    public final java.lang.Object[] newArray(int size) {
        return new com.google.android.gms.common.internal.MethodInvocation[size];
    }
}
