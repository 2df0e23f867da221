/*
 * Parses a token response JSON string into idToken, displayName, email, refreshToken and
 * expiresIn. It returns itself so the getters can be chained on the result. Each string value goes
 * through QW.RemoteActionCompatParcelizer before it is stored.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzvg;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenResponse implements JsonDeserializable {
    private static final String TAG = "zzaar";
    private String idToken;
    private String displayName;
    private String email;
    private String refreshToken;
    private long expiresIn;

    public TokenResponse() {
    }

    @Override
    public final JsonDeserializable fromJson(String json) throws zzvg {
        try {
            JSONObject jsonObject = new JSONObject(json);
            idToken = QW.RemoteActionCompatParcelizer(jsonObject.optString("idToken", null));
            displayName = QW.RemoteActionCompatParcelizer(jsonObject.optString("displayName", null));
            email = QW.RemoteActionCompatParcelizer(jsonObject.optString("email", null));
            refreshToken = QW.RemoteActionCompatParcelizer(jsonObject.optString("refreshToken", null));
            // A missing or unparseable expiresIn yields 0 instead of an error.
            expiresIn = jsonObject.optLong("expiresIn", 0L);
            return this;
        } catch (JSONException | java.lang.NullPointerException e) {
            throw ExceptionFactory.create(e, TAG, json);
        }
    }

    public final long getExpiresIn() {
        return expiresIn;
    }

    public final String getRefreshToken() {
        return refreshToken;
    }

    public final String getIdToken() {
        return idToken;
    }
}
