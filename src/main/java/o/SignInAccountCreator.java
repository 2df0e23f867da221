/*
 * Rebuilds a SignInAccount from a safe-parcel. It reads tagged fields until the object's end
 * position: field 4 and field 8 as strings, field 7 as a GoogleSignInAccount, and any other id
 * skipped. Absent strings stay empty and an absent account stays null.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInAccountCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String firstText = "";
    GoogleSignInAccount account = null;
    String secondText = firstText;
    while (parcel.dataPosition() < end)
    {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 4) {
        if (fieldId != 7)
        {
          if (fieldId != 8) {
            SafeParcelReader.skipUnknownField(parcel, header);
          } else {
            secondText = SafeParcelReader.createString(parcel, header);
          }
        }
        else {
          account = SafeParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
        }
      } else {
        firstText = SafeParcelReader.createString(parcel, header);
      }
    }
    // Throws if the read position does not land exactly on the object's end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new SignInAccount(firstText, account, secondText);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    // Typed array for Parcelable's array creation.
    return new SignInAccount[size];
  }
}
