package o;

import android.util.Base64;

import com.google.android.gms.common.logging.Logger;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the claims of a JSON web token: the second of its dot-separated parts, Base64url-decoded,
 * is a JSON object whose fields become a map (objects as maps, arrays as lists).
 */
public final class JwtDecoder {

  private static final Logger LOGGER = new Logger("JwtDecoder");

  private JwtDecoder() {
  }

  /**
   * A token with fewer than two parts gives an empty map; a payload that is not a JSON object
   * throws JSONException.
   */
  public static Map decode(String token) throws JSONException {
    String[] parts = token == null ? new String[0] : token.split("\\.", -1);
    if (parts.length < 2) {
      LOGGER.e("Invalid token", new Object[0]);
      return new HashMap();
    }
    byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    return toMap(new JSONObject(new String(payload, Charset.forName("UTF-8"))));
  }

  private static Map toMap(JSONObject object) throws JSONException {
    Map map = new HashMap();
    Iterator keys = object.keys();
    while (keys.hasNext()) {
      String key = (String) keys.next();
      map.put(key, toValue(object.get(key)));
    }
    return map;
  }

  private static Object toValue(Object value) throws JSONException {
    if (value instanceof JSONObject) {
      return toMap((JSONObject) value);
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      List list = new ArrayList(array.length());
      for (int i = 0; i < array.length(); i++) {
        list.add(toValue(array.get(i)));
      }
      return list;
    }
    if (value == JSONObject.NULL) {
      return null;
    }
    return value;
  }
}
