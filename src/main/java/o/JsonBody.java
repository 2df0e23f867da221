package o;

import org.json.JSONException;

/**
 * The body of a JSON request: writes its fields as a JSON object text, which HttpJsonClient sends.
 */
public interface JsonBody {
    String toJson() throws JSONException;
}
