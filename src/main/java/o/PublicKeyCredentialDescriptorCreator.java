/*
 * Reads a PublicKeyCredentialDescriptor from a SafeParcel-encoded parcel. After validating the
 * object header, it loops over tagged fields until the recorded end, keeping field 2 as the type
 * string, field 3 as the id bytes and field 4 as a list of Transport values, then builds the
 * descriptor from them.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor;

import java.util.ArrayList;

public final class PublicKeyCredentialDescriptorCreator implements Parcelable.Creator<PublicKeyCredentialDescriptor> {
    @Override
    public final PublicKeyCredentialDescriptor createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String type = null;
        byte[] id = null;
        ArrayList transports = null;
        // A field missing from the parcel leaves its variable null, and a repeated field id keeps
        // the last value read.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        // Unknown ids are skipped by the size in their header, so extra fields do
                        // not stop parsing.
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        transports = SafeParcelReader.createTypedList(parcel, header, Transport.CREATOR);
                    }
                } else {
                    id = SafeParcelReader.createByteArray(parcel, header);
                }
            } else {
                type = SafeParcelReader.createString(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the end recorded in the header before
        // constructing.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PublicKeyCredentialDescriptor(type, id, transports);
    }

    @Override
    public final PublicKeyCredentialDescriptor[] newArray(int size) {
        return new PublicKeyCredentialDescriptor[size];
    }
}
