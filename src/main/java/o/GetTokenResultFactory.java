package o;

import com.google.android.gms.internal.firebase_auth_api.zzqx;

import java.util.HashMap;
import java.util.Map;

/** Builds token results from ID tokens, parsing their claims. */
public final class GetTokenResultFactory {

  private static final Logger2 LOGGER = new Logger2("GetTokenResultFactory");

  public static IdTokenClaims parse(String idToken) {
    Map claims;
    try {
      claims = JwtDecoder.decode(idToken);
    } catch (zzqx e) {
      LOGGER.warn("Error parsing token claims", e, new Object[0]);
      claims = new HashMap();
    }
    return new IdTokenClaims(idToken, claims);
  }
}
