/*
 * Abstraction over an HTTP request that exposes its method, URL, headers, body stream, request
 * line and the wrapped underlying object.
 */
package o;

import java.io.InputStream;

public interface HttpRequest {
   String getMethod();

   String getRequestUrl();

   String getHeader(String path);

   Object getOriginal();

   void setHeader(String authHeader, String header);

   InputStream getBodyStream();

   String getRequestLine();
}
