/*
 * Rebuilds a zzz from a SafeParcel: it reads the object header, then reads fields by id until the
 * object's end position. newArray creates typed arrays for Parcelable handling.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.internal.zzz;

public final class ResponseCreator implements Parcelable.Creator {
   @Override
   public final java.lang.Object createFromParcel(Parcel parcel) {
      // validateObjectHeader returns the end position of this object's data, which bounds the loop
      // below.
      int end = SafeParcelReader.validateObjectHeader(parcel);
      // A field absent from the parcel keeps 0, so zzz receives 0 for it.
      long field1Value = 0L;
      long field2Value = 0L;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         switch(SafeParcelReader.getFieldId(header)) {
         case 1:
            field1Value = SafeParcelReader.readLong(parcel, header);
            break;
         case 2:
            field2Value = SafeParcelReader.readLong(parcel, header);
            break;
         default:
            // Unknown field ids are skipped by their declared size, so parcels with extra fields
            // still read.
            SafeParcelReader.skipUnknownField(parcel, header);
         }
      }

      // Checks that reading stopped exactly at the object's end position.
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new zzz(field1Value, field2Value);
   }

   @Override
   public final java.lang.Object[] newArray(int size) {
      return new zzz[size];
   }
}
