/*
 * Holds email and password sign-in credentials and serializes them as a flat JSON object with
 * email, password and, when present, tenantId. The constructor rejects an empty login or password
 * through checkNotEmpty, so in practice the null checks in toJson only skip tenantId.
 */
package o;

import com.google.android.gms.common.internal.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignInRequest implements JsonBody {
    private String email;
    private String password;
    private final String tenantId;

    public SignInRequest(String login, String password, String save, String tenantId) {
        this.email = Preconditions.checkNotEmpty(login);
        this.password = Preconditions.checkNotEmpty(password);
        // Stored as given, without the Preconditions.checkNotEmpty call the other two values go through.
        this.tenantId = tenantId;
    }

    @Override
    public final String toJson() throws JSONException {
        // A key is written only for a non-null value, so a null tenantId leaves the key out
        // instead of writing JSON null.
        JSONObject account = new JSONObject();

        if (this.email != null) {
            account.put("email", this.email);
        }

        if (this.password != null) {
            account.put("password", this.password);
        }

        if (this.tenantId != null) {
            account.put("tenantId", this.tenantId);
        }

        return account.toString();
    }
}
