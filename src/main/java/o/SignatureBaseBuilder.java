/*
 * Builds the OAuth signature base string: method, '&', percent-encoded normalized URL, '&',
 * percent-encoded normalized parameters. The URL is reduced to a lower-cased scheme and authority
 * plus the raw path, and the parameters leave out the signature and realm.
 */
package o;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import oauth.signpost.OAuth;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;

public class SignatureBaseBuilder {
   private HttpRequest request;
   private HttpParameters params;

   public SignatureBaseBuilder(HttpRequest request, HttpParameters params) {
      this.request = request;
      this.params = params;
   }

   public String build() throws OAuthMessageSignerException {
      try {
         String normalizedUrl = this.normalizeUrl();
         String normalizedParameters = this.normalizedParameters();
         // String.valueOf turns a null method into "null"; any failure here or during
         // normalization is wrapped in OAuthMessageSignerException.
         StringBuilder base = new StringBuilder(String.valueOf(request.getMethod()));
         base.append('&');
         base.append(OAuth.percentEncode(normalizedUrl));
         base.append('&');
         base.append(OAuth.percentEncode(normalizedParameters));
         return base.toString();
      } catch (Exception e) {
         throw new OAuthMessageSignerException(e);
      }
   }

   public String normalizeUrl() throws URISyntaxException {
      URI uri = new URI(request.getRequestUrl());
      String scheme = uri.getScheme().toLowerCase();
      String authority = uri.getAuthority().toLowerCase();
      // Default ports are left out of the normalized URL.
      boolean dropPort = scheme.equals("http") && uri.getPort() == 80 || scheme.equals("https") && uri.getPort() == 443;
      if (dropPort) {
         int port = authority.lastIndexOf(":");
         if (port >= 0) {
            authority = authority.substring(0, port);
         }
      }

      String path = uri.getRawPath();
      if (path == null || path.length() <= 0) {
         path = "/";
      }

      return scheme + "://" + authority + path;
   }

   public String normalizedParameters() {
      if (params == null) {
         return "";
      } else {
         int i = 0;
         StringBuilder sb = new StringBuilder();
         Iterator<String> it = params.keySet().iterator();

         String key;
         while (it.hasNext()) {
            key = it.next();
            // oauth_signature and realm are left out of the signed parameters; every other key
            // contributes its query-string form from the parameter set.
            if (!"oauth_signature".equals(key) && !"realm".equals(key)) {
               if (i > 0) {
                  sb.append("&");
               }

               sb.append(params.getAsQueryString(key, false));
            }

            ++i;
         }

         return sb.toString();
      }
   }
}
