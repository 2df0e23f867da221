/*
 * Parcelable creator that rebuilds a LocationResult from a SafeParcel-encoded parcel. It reads the
 * location list from field 1, skips every other field, and builds the result through
 * LocationResult.create.
 */
package o;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.List;

public final class LocationResultCreator implements Parcelable.Creator {
   public LocationResultCreator() {
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      // Starts as an empty list, so a parcel without field 1 gives a result with no locations
      // rather than a null list.
      List locations = Collections.emptyList();

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         // Any id other than 1 is skipped, so only the locations are read.
         if (SafeParcelReader.getFieldId(header) != 1) {
            SafeParcelReader.skipUnknownField(parcel, header);
         } else {
            // If field 1 repeats, the later list replaces the earlier one.
            locations = SafeParcelReader.createTypedList(parcel, header, Location.CREATOR);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      // Checks that reading stopped exactly at end before building the result.
      return LocationResult.create(locations);
   }

   @Override
   public final Object[] newArray(int size) {
      return new LocationResult[size];
   }
}
