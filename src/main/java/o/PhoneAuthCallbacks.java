package o;

import com.google.firebase.FirebaseException;

public class PhoneAuthCallbacks {
   public abstract static class Callbacks {
      private static final Logger2 LOGGER = new Logger2("PhoneAuthProvider");

      /**
       * Subclasses must implement this; no default handling is supplied.
       */
      public abstract void onVerificationFailed(FirebaseException exception);
   }
}
