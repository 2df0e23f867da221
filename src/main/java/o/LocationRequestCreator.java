/*
 * Rebuilds a zzdb from a safe-parcel. It reads the object header to find the end position, then
 * loops over field headers, reading fields 1 to 6 by id and skipping any other id. ensureAtEnd
 * checks that reading stopped exactly at that end before the constructor is called.
 */
package o;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzdb;

public final class LocationRequestCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int size) {
      // Returns a typed zzdb array of the requested size, as the creator contract needs.
      return new zzdb[size];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      IBinder firstBinder = null;
      IBinder secondBinder = null;
      PendingIntent pendingIntent = null;
      String firstString = null;
      String secondString = null;
      // Absent fields keep these defaults, 0 for the version and null for the rest; a repeated id
      // overwrites the earlier value.
      int versionCode = 0;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         switch (SafeParcelReader.getFieldId(header)) {
            case 1:
               versionCode = SafeParcelReader.readInt(parcel, header);
               break;
            case 2:
               firstBinder = SafeParcelReader.readIBinder(parcel, header);
               break;
            case 3:
               secondBinder = SafeParcelReader.readIBinder(parcel, header);
               break;
            case 4:
               pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
               break;
            case 5:
               firstString = SafeParcelReader.createString(parcel, header);
               break;
            case 6:
               secondString = SafeParcelReader.createString(parcel, header);
               break;
            default:
               // Unknown ids are skipped by their encoded size, so extra fields do not stop
               // parsing.
               SafeParcelReader.skipUnknownField(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new zzdb(versionCode, firstBinder, secondBinder, pendingIntent, firstString, secondString);
   }
}
