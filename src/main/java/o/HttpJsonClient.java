/*
 * Posts a JSON body to a URL and reports the outcome to a ResultCallback5. send encodes the body
 * and sets fixed-length streaming, a JSON content type and a 60 second connect timeout. It then
 * lets the ConnectionConfigurer adjust the connection, writes the bytes and hands off to
 * readResponse. readResponse picks the normal or error stream by status and reads it whole. It
 * passes the text to agl.RemoteActionCompatParcelizer, then calls onSuccess or onError.
 */
package o;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.json.JSONException;

public final class HttpJsonClient {
  public static void send(
      final String url,
      final JsonBody body,
      final ResultCallback5 ResultCallback5,
      final Type returnType,
      final ConnectionConfigurer configurer) {
    try {
      Pp.RemoteActionCompatParcelizer(body);
      final HttpURLConnection connection = (HttpURLConnection) new URL(url)
          .openConnection();
      connection.setDoOutput(true);
      // The content length is the encoded byte count, not the character count, so fixed-length
      // streaming matches exactly what is written.
      byte[] content = body.toJson()
          .getBytes(Charset.defaultCharset());
      final int contentLength = content.length;

      connection.setFixedLengthStreamingMode(contentLength);
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setConnectTimeout(60000);

      try {
        configurer.configure(connection);

        try (OutputStream outputStream = new BufferedOutputStream(
            connection.getOutputStream(),
            contentLength)) {
          outputStream.write(content, 0, contentLength);
        }
      } catch (Exception e) {
        connection.disconnect();
        throw e;
      }

      readResponse(connection, ResultCallback5, returnType);
    } catch (SocketTimeoutException e) {
      ResultCallback5.onError("TIMEOUT");
    } catch (UnknownHostException e) {
      ResultCallback5.onError("<<Network Error>>");
    } catch (IOException | JSONException | NullPointerException e) {
      ResultCallback5.onError(e.getMessage());
    }
  }

  private static void readResponse(final HttpURLConnection connection, final ResultCallback5 ResultCallback5,
      Type returnType) {
    try {
      final int responseCode = connection.getResponseCode();
      final InputStream in = isSuccess(responseCode)
          ? connection.getInputStream()
          : connection.getErrorStream();

      StringBuilder stringBuilder = new StringBuilder();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
        String line;

        // readLine drops line breaks, so a multi-line body arrives joined without them.
        while ((line = reader.readLine()) != null) {
          stringBuilder.append(line);
        }
      }
      String response = stringBuilder.toString();

      if (!isSuccess(responseCode)) {
        final String errorResponse = (String) agl.RemoteActionCompatParcelizer(response,
            String.class);
        ResultCallback5.onError(errorResponse);
      } else {
        ResultCallback5.onSuccess(agl.RemoteActionCompatParcelizer(response, returnType));
      }
    } catch (SocketTimeoutException e) {
      ResultCallback5.onError("TIMEOUT");
    } catch (IOException | com.google.android.gms.internal.firebase_auth_api.zzvg e) {
      ResultCallback5.onError(e.getMessage());
    } finally {
      // This runs after every outcome, so the connection is released even if a callback throws.
      connection.disconnect();
    }
  }

  private static final boolean isSuccess(int code) {
    // Only 2xx counts: 204 passes, while 304 and 404 are read from the error stream.
    return code >= 200 && code < 300;
  }
}
