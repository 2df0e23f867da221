package o;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds an OAuth Authorization header and also sets it on the request.
 */
public class AuthHeaderBuilder implements HeaderBuilder2 {
   @Override
   public String buildHeader(String signatureString, HttpRequest request, OAuthParameters params) {
      StringBuilder sb = new StringBuilder();
      sb.append("OAuth ");
      // The realm value is written first, before the other parameters.
      if (params.containsKey("realm")) {
         sb.append(params.get("realm"));
         sb.append(", ");
      }

      OAuthParameters copy = params.copy();
      // The signature is put into the copy, not into params.
      copy.put("oauth_signature", signatureString, true);
      Set<String> entries = copy.keySet();
      Iterator<String> it = entries.iterator();

      // Entries are separated by ", " with no trailing separator, in the copy's key order.
      while (it.hasNext()) {
         String param = copy.get(it.next());
         sb.append(param);
         if (it.hasNext()) {
            sb.append(", ");
         }
      }

      String header = sb.toString();
      DebugLog.log("Auth Header", header);
      request.setHeader("Authorization", header);
      return header;
   }
}
