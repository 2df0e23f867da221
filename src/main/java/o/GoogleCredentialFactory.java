/*
 * Wraps an ID token and an access token in a GoogleAuthCredential, returned as AuthCredential.
 */
package o;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthCredential;

public class GoogleCredentialFactory {
   public static AuthCredential create(String idToken, String accessToken) {
      return new GoogleAuthCredential(idToken, accessToken);
   }
}
