package o;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reading helpers of the binder stubs: typed objects written as a presence flag followed by
 * their fields, and the check that a call left no unread data.
 */
public final class ParcelHelper {

   private ParcelHelper() {
   }

   /** Reads an object written as 1 and its fields, or null when the flag is 0. */
   public static <T extends Parcelable> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
      if (parcel.readInt() == 0) {
         return null;
      }
      return creator.createFromParcel(parcel);
   }

   /** Throws when the parcel still holds data the call did not read. */
   public static void enforceNoDataAvail(Parcel parcel) {
      int remaining = parcel.dataAvail();
      if (remaining > 0) {
         throw new BadParcelableException("Parcel data not fully consumed, unread size: " + remaining);
      }
   }
}
