/*
 * Decodes an ID token's claims into a map through JwtDecoder and wraps the token and map in an
 * IdTokenClaims. A JSONException is logged and replaced by an empty claims map, so parse never
 * throws it.
 */
package o;

import com.google.android.gms.common.logging.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/** Builds token results from ID tokens, parsing their claims. */
public final class GetTokenResultFactory {

  private static final Logger LOGGER = new Logger("GetTokenResultFactory");

  public static IdTokenClaims parse(String idToken) {
    Map claims;
    try {
      claims = JwtDecoder.decode(idToken);
    } catch (JSONException e) {
      LOGGER.e("Error parsing token claims", e, new Object[0]);
      claims = new HashMap();
    }
    return new IdTokenClaims(idToken, claims);
  }
}
