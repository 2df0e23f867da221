/*
 * Abstraction over an HTTP response that exposes its status code, body stream and content type.
 */
package o;

import java.io.InputStream;

public interface HttpResponse {
   int getStatusCode();

   InputStream getContent();

   String getContentType();
}
