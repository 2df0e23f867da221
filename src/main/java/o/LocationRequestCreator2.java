/*
 * Parcelable creator that rebuilds a LocationRequest from a SafeParcel-encoded parcel. It starts
 * every property at a default and overwrites the ones whose field ids appear before the object's
 * end offset. Unknown ids are skipped, and the reader must finish exactly at that end before the
 * request is constructed.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.WorkSource;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzd;
import com.google.android.gms.location.LocationRequest;

public final class LocationRequestCreator2 implements Parcelable.Creator {
   public LocationRequestCreator2() {
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      // The returned offset marks where this object's fields stop.
      int end = SafeParcelReader.validateObjectHeader(parcel);
      // Starts as a new empty WorkSource rather than null, and stays that way unless field 16 is
      // present.
      WorkSource workSource = new WorkSource();
      // Used unless field 2 is present, just as 600000L below is used unless field 3 is present.
      long interval = 3600000L;
      long minUpdateInterval = 600000L;
      long maxUpdateDelay = 0L;
      // Both expireAt and duration default to Long.MAX_VALUE when fields 5 and 10 are absent.
      long expireAt = Long.MAX_VALUE;
      long duration = Long.MAX_VALUE;
      // Defaults to -1 when field 11 is absent.
      long maxUpdateAge = -1L;
      // Both moduleId and impersonation stay null unless fields 14 and 17 appear.
      String moduleId = null;
      zzd impersonation = null;
      // Priority defaults to 102 and maxUpdates to Integer.MAX_VALUE.
      int priority = 102;
      int maxUpdates = Integer.MAX_VALUE;
      float minUpdateDistance = 0.0F;
      boolean waitForAccurateLocation = false;
      int granularity = 0;
      int throttleBehavior = 0;
      boolean bypass = false;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         // No case handles id 4, so a field with that id falls to the default branch and is
         // skipped. As in the other creators, a repeated id keeps its last value.
         switch(SafeParcelReader.getFieldId(header)) {
         case 1:
            priority = SafeParcelReader.readInt(parcel, header);
            break;
         case 2:
            interval = SafeParcelReader.readLong(parcel, header);
            break;
         case 3:
            minUpdateInterval = SafeParcelReader.readLong(parcel, header);
            break;
         case 5:
            expireAt = SafeParcelReader.readLong(parcel, header);
            break;
         case 6:
            maxUpdates = SafeParcelReader.readInt(parcel, header);
            break;
         case 7:
            minUpdateDistance = SafeParcelReader.readFloat(parcel, header);
            break;
         case 8:
            maxUpdateDelay = SafeParcelReader.readLong(parcel, header);
            break;
         case 9:
            waitForAccurateLocation = SafeParcelReader.readBoolean(parcel, header);
            break;
         case 10:
            duration = SafeParcelReader.readLong(parcel, header);
            break;
         case 11:
            maxUpdateAge = SafeParcelReader.readLong(parcel, header);
            break;
         case 12:
            granularity = SafeParcelReader.readInt(parcel, header);
            break;
         case 13:
            throttleBehavior = SafeParcelReader.readInt(parcel, header);
            break;
         case 14:
            moduleId = SafeParcelReader.createString(parcel, header);
            break;
         case 15:
            bypass = SafeParcelReader.readBoolean(parcel, header);
            break;
         case 16:
            // Replaces the default WorkSource with the one read from the parcel.
            workSource = SafeParcelReader.createParcelable(parcel, header, WorkSource.CREATOR);
            break;
         case 17:
            impersonation = SafeParcelReader.createParcelable(parcel, header, zzd.CREATOR);
            break;
         default:
            SafeParcelReader.skipUnknownField(parcel, header);
         }
      }

      // Throws if the read position is not exactly at end.
      SafeParcelReader.ensureAtEnd(parcel, end);
      // The argument order differs from the ids. For example, maxUpdates (id 6) is passed after
      // duration (id 10), and maxUpdateAge (id 11) comes after waitForAccurateLocation (id 9).
      return new LocationRequest(priority, interval, minUpdateInterval, maxUpdateDelay, expireAt, duration, maxUpdates, minUpdateDistance, waitForAccurateLocation, maxUpdateAge, granularity, throttleBehavior, moduleId, bypass, workSource, impersonation);
   }

   @Override
   public final Object[] newArray(int size) {
      return new LocationRequest[size];
   }
}
