/*
 * Rebuilds a zzt from a safe-parcel by reading the object header to learn where its payload ends,
 * then looping over field headers until that end and storing each known field id in a local. After
 * the loop the reader checks that it stopped exactly at the end, and only then calls the zzt
 * constructor with the collected values.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.internal.zzt;

/**
 * Creates {@link zzt} instances from a parcel.
 */
public final class AuthTokenCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field missing from the parcel keeps its default here (null for the strings, false for
        // field 7), so a parcel lacking some ids still decodes.
        String fieldOne = null;
        String fieldTwo = null;
        String fieldFive = null;
        String fieldFour = null;
        String fieldThree = null;
        String fieldSix = null;
        String fieldEight = null;
        boolean fieldSeven = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    fieldOne = SafeParcelReader.createString(parcel, header);
                    continue;
                case 2:
                    fieldTwo = SafeParcelReader.createString(parcel, header);
                    continue;
                case 3:
                    fieldThree = SafeParcelReader.createString(parcel, header);
                    continue;
                case 4:
                    fieldFour = SafeParcelReader.createString(parcel, header);
                    continue;
                case 5:
                    fieldFive = SafeParcelReader.createString(parcel, header);
                    continue;
                case 6:
                    fieldSix = SafeParcelReader.createString(parcel, header);
                    continue;
                case 7:
                    fieldSeven = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                case 8:
                    fieldEight = SafeParcelReader.createString(parcel, header);
                    continue;
                default:
                    // Unknown ids are skipped by their declared size rather than rejected, so a
                    // parcel carrying extra field ids still decodes.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Argument order differs from field id order: field 5 goes third and field 3 goes fifth,
        // so this mapping must be kept while the constructor's parameter order stays as it is.
        return new zzt(fieldOne, fieldTwo, fieldFive, fieldFour, fieldThree, fieldSix, fieldSeven, fieldEight);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzt[size];
    }
}
