/*
 * JSON body for a refresh-token grant, e.g. {"grantType":"refresh_token","refreshToken":"abc"}.
 */
package o;

import com.google.android.gms.common.internal.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public final class RefreshTokenRequestBody implements JsonBody {
    /**
     * Taken from GrantType so the string matches the enum's value.
     */
    private final String grantType = GrantType.REFRESH_TOKEN.toString();
    private final String refreshToken;

    public RefreshTokenRequestBody(String str) {
        // Null or empty refresh tokens fail at construction.
        this.refreshToken = Preconditions.checkNotEmpty(str);
    }

    @Override
    public final String toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("grantType", this.grantType);
        jSONObject.put("refreshToken", this.refreshToken);
        return jSONObject.toString();
    }
}
