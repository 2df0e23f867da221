/*
 * Builds an OAuth Authorization header from a signature and parameters, sets it on the request,
 * logs it and returns it. The realm value comes first if present, then the values of the oauth_
 * and x_oauth_ keys from a copy that also holds the signature.
 */
package o;

import java.util.Iterator;
import java.util.Set;

public class AuthHeaderBuilder implements HeaderBuilder2 {
   @Override
   public String buildHeader(String signatureString, HttpRequest request, OAuthParameters params) {
      StringBuilder sb = new StringBuilder();
      sb.append("OAuth ");
      if (params.containsKey("realm")) {
         sb.append(params.get("realm"));
         sb.append(", ");
      }

      // Adding the signature to a copy leaves the caller's parameters unchanged.
      OAuthParameters copy = params.copy();
      copy.put("oauth_signature", signatureString, true);
      Set<String> entries = copy.keySet();
      Iterator<String> it = entries.iterator();

      // The oauth_ and x_oauth_ entries are separated by ", " with no trailing separator, in the copy's key order.
      boolean first = true;
      while (it.hasNext()) {
         String key = it.next();
         if (!key.startsWith("oauth_") && !key.startsWith("x_oauth_")) {
            continue;
         }
         if (!first) {
            sb.append(", ");
         }
         first = false;
         String param = copy.get(key);
         sb.append(param);
      }

      String header = sb.toString();
      DebugLog.log("Auth Header", header);
      request.setHeader("Authorization", header);
      return header;
   }
}
