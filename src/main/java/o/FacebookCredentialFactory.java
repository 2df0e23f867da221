/*
 * Builds a FacebookAuthCredential from an access token, returned as the general AuthCredential
 * type.
 */
package o;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthCredential;

public class FacebookCredentialFactory {
   public static AuthCredential create(String accessToken) {
      return new FacebookAuthCredential(accessToken);
   }
}
