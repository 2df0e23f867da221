/*
 * JSON request body with a single field, e.g. {"idToken":"abc"}.
 */
package o;

import com.google.android.gms.common.internal.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public final class IdTokenRequestBody implements JsonBody {
    private final String idToken;

    public IdTokenRequestBody(String idToken) {
        // Null or empty tokens fail at construction, so toJson always has a value to write.
        this.idToken = Preconditions.checkNotEmpty(idToken);
    }

    @Override
    public final String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("idToken", this.idToken);
        return json.toString();
    }
}
