/*
 * JSON request body that carries an identifier, a continueUri that never changes, and an optional
 * tenantId.
 */
package o;

import com.google.android.gms.common.internal.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public final class IdentifierRequestBody implements JsonBody {
    private final String continueUri;
    private final String identifier;
    private final String tenantId;

    public IdentifierRequestBody(String identifier, String tenantId) {
        this.identifier = Preconditions.checkNotEmpty(identifier);
        // continueUri is the same for every instance and is not passed in.
        this.continueUri = "http://localhost";
        // tenantId may be null; the key is then left out of the JSON.
        this.tenantId = tenantId;
    }

    @Override
    public final String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("identifier", this.identifier);
        json.put("continueUri", this.continueUri);
        if (this.tenantId != null) {
            json.put("tenantId", this.tenantId);
        }
        return json.toString();
    }
}
