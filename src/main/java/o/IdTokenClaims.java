/*
 * Holds a token string with its decoded claims map and reads typed values from it. The expiration
 * comes from the top-level "exp" claim, and the sign-in provider from the nested "firebase" map.
 */
package o;

import java.util.Map;

public class IdTokenClaims {
   private String token;
   private Map<String, java.lang.Object> claims;

   private final long getLong(String key) {
      // The value must be an Integer; a claim of another type fails this cast.
      Integer value = (Integer)this.claims.get(key);
      // An absent claim gives 0, so getExpiration returns 0 when "exp" is missing.
      return value == null ? 0L : value.longValue();
   }

   public long getExpiration() {
      return this.getLong("exp");
   }

   public String getSignInProvider() {
      Map firebaseClaims = (Map)this.claims.get("firebase");
      // Returns null when there is no "firebase" map or it lacks "sign_in_provider".
      return firebaseClaims != null ? (String)firebaseClaims.get("sign_in_provider") : null;
   }

   public IdTokenClaims(String token, Map<String, java.lang.Object> claims) {
      this.token = token;
      this.claims = claims;
   }

   public String getToken() {
      return this.token;
   }

   public Map<String, java.lang.Object> getClaims() {
      return this.claims;
   }
}
