/*
 * Rebuilds a zzdf from a safe-parcel by walking field headers up to the end position given by the
 * object header. Id 1 is the operation, 2 a nested zzdd, 3, 5 and 6 binders, 4 a PendingIntent and
 * 8 a string.
 */
package o;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzdd;
import com.google.android.gms.internal.location.zzdf;

public final class LocationUpdateRequestCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int size) {
      return new zzdf[size];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      zzdd request = null;
      IBinder firstBinder = null;
      IBinder secondBinder = null;
      PendingIntent pendingIntent = null;
      IBinder thirdBinder = null;
      String text = null;
      // The operation defaults to 1 when field 1 is absent; every other field defaults to null.
      int operation = 1;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         switch (SafeParcelReader.getFieldId(header)) {
            case 1:
               operation = SafeParcelReader.readInt(parcel, header);
               break;
            case 2:
               // The nested request is parsed by zzdd.CREATOR, which reads its own fields.
               request = SafeParcelReader.createParcelable(parcel, header, zzdd.CREATOR);
               break;
            case 3:
               firstBinder = SafeParcelReader.readIBinder(parcel, header);
               break;
            case 4:
               pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
               break;
            case 5:
               secondBinder = SafeParcelReader.readIBinder(parcel, header);
               break;
            case 6:
               thirdBinder = SafeParcelReader.readIBinder(parcel, header);
               break;
            case 8:
               text = SafeParcelReader.createString(parcel, header);
               break;
            // Id 7 and any other unlisted id land here and are skipped.
            default:
               SafeParcelReader.skipUnknownField(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      // Arguments follow the constructor's order, not field ids: the id 5 binder comes before the
      // id 4 PendingIntent.
      return new zzdf(operation, request, firstBinder, secondBinder, pendingIntent, thirdBinder, text);
   }
}
