/*
 * Holds a nested abstract Callbacks type. Its subclasses must handle a failed verification given
 * as a FirebaseException, and it keeps one Logger tagged PhoneAuthProvider.
 */
package o;

import com.google.android.gms.common.logging.Logger;

import com.google.firebase.FirebaseException;

public class PhoneAuthCallbacks {
   public abstract static class Callbacks {
      private static final Logger LOGGER = new Logger("PhoneAuthProvider");

      public abstract void onVerificationFailed(FirebaseException exception);
   }
}
