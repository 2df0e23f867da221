/*
 * Parcelable creator that rebuilds a LocationAvailability from a SafeParcel-encoded parcel. It
 * reads tagged fields until the object's end offset, keeps defaults for any fields that are
 * absent, and then builds the object in one constructor call.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.zzac;

public final class LocationAvailabilityCreator implements Parcelable.Creator {
   public LocationAvailabilityCreator() {
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      // Returns the parcel offset where this object's data ends, which bounds the loop below.
      int end = SafeParcelReader.validateObjectHeader(parcel);
      long elapsedRealtimeNs = 0L;
      zzac[] statuses = null;
      // Defaults used when a field is absent: location status 1000, and cell and wifi status 1.
      int locationStatus = 1000;
      int cellStatus = 1;
      int wifiStatus = 1;
      boolean available = false;

      // Fields may come in any order. If an id repeats, the later value overwrites the earlier
      // one.
      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         switch(SafeParcelReader.getFieldId(header)) {
         case 1:
            cellStatus = SafeParcelReader.readInt(parcel, header);
            break;
         case 2:
            wifiStatus = SafeParcelReader.readInt(parcel, header);
            break;
         case 3:
            elapsedRealtimeNs = SafeParcelReader.readLong(parcel, header);
            break;
         case 4:
            locationStatus = SafeParcelReader.readInt(parcel, header);
            break;
         case 5:
            statuses = SafeParcelReader.createTypedArray(parcel, header, zzac.CREATOR);
            break;
         case 6:
            available = SafeParcelReader.readBoolean(parcel, header);
            break;
         default:
            // Skipping unknown ids lets a parcel that carries extra fields still be read.
            SafeParcelReader.skipUnknownField(parcel, header);
         }
      }

      // Throws if the read position has not landed exactly on end.
      SafeParcelReader.ensureAtEnd(parcel, end);
      // The argument order differs from the field ids: location status (id 4) comes first, ahead
      // of cell status (id 1).
      return new LocationAvailability(locationStatus, cellStatus, wifiStatus, elapsedRealtimeNs, statuses, available);
   }

   @Override
   public final Object[] newArray(int size) {
      return new LocationAvailability[size];
   }
}
