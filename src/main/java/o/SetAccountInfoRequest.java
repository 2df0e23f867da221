/*
 * Builds the JSON body for an account update request. Each setter stores a new value or, when
 * given null, records the attribute name for deletion, and returns this so calls chain. toJson
 * then turns that state into one JSON object. It always sets returnSecureToken, adds the
 * deleteProvider and deleteAttribute arrays only when their lists are non-empty, and writes each
 * string field only when it is non-null.
 */
package o;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzaaw;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SetAccountInfoRequest implements JsonBody {
    /**
     * Provider ids read here go out as deleteProvider; nothing in this class adds to the list.
     */
    private final zzaaw providersToDelete = new zzaaw(null);
    private String tenantId;
    private String email;
    private String password;
    private String displayName;
    private String photoUrl;
    private String idToken;
    /**
     * Holds the attribute names that setEmail and setPassword record when passed null; toJson
     * turns them into numeric codes.
     */
    private final zzaaw attributesToDelete = new zzaaw(null);
    private String oobCode;

    public SetAccountInfoRequest() {
    }

    @Override
    public final String toJson() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("returnSecureToken", true);

        if (!providersToDelete.read().isEmpty()) {
            List provider = providersToDelete.read();
            JSONArray array = new JSONArray();

            for (int i = 0; i < provider.size(); ++i) {
                array.put(provider.get(i));
            }

            root.put("deleteProvider", array);
        }

        // Each recorded name maps to a code at the same array position: EMAIL to 1, DISPLAY_NAME
        // to 2, PASSWORD to 5 and PHOTO_URL to 4. For example, setEmail(null) followed by
        // setPassword(null) gives deleteAttribute [1, 5].
        List attributes = attributesToDelete.read();
        int size = attributes.size();
        int[] deleteAttributes = new int[size];

        for (int i = 0; i < attributes.size(); ++i) {
            String attribute = (String) attributes.get(i);
            int index = -1;

            switch (attribute) {
                case "EMAIL":
                    index = 0;
                    break;
                case "DISPLAY_NAME":
                    index = 1;
                    break;
                case "PASSWORD":
                    index = 2;
                    break;
                case "PHOTO_URL":
                    index = 3;
                    break;
            }

            // Unknown attributes keep the default value 0
            switch (index) {
                case 0:
                    deleteAttributes[i] = 1;
                    break;
                case 1:
                    deleteAttributes[i] = 2;
                    break;
                case 2:
                    deleteAttributes[i] = 5;
                    break;
                case 3:
                    deleteAttributes[i] = 4;
                    break;
            }
        }

        // size was taken before the loop. When no attributes were recorded, the key is left out
        // entirely instead of sending an empty array.
        if (size > 0) {
            JSONArray array = new JSONArray();

            for (int i = 0; i < size; ++i) {
                array.put(deleteAttributes[i]);
            }

            root.put("deleteAttribute", array);
        }

        if (idToken != null) {
            root.put("idToken", idToken);
        }

        if (email != null) {
            root.put("email", email);
        }

        if (password != null) {
            root.put("password", password);
        }

        if (displayName != null) {
            root.put("displayName", displayName);
        }

        if (photoUrl != null) {
            root.put("photoUrl", photoUrl);
        }

        if (oobCode != null) {
            root.put("oobCode", oobCode);
        }

        if (tenantId != null) {
            root.put("tenantId", tenantId);
        }

        return root.toString();
    }

    public final SetAccountInfoRequest setIdToken(String login) {
        // checkNotEmpty throws on a null or empty token, so a blank idToken is never stored.
        idToken = Preconditions.checkNotEmpty(login);
        return this;
    }

    /**
     * A null value only marks EMAIL for deletion and leaves the field as it was, so an email set
     * earlier would still be written next to the delete code.
     */
    public final SetAccountInfoRequest setEmail(String value) {
        if (value == null) {
            attributesToDelete.read().add("EMAIL");
        } else {
            email = value;
        }

        return this;
    }

    /**
     * Checks if the provided attribute should be removed.
     *
     * @param attribute Preferably one of the String constants `EMAIL`, `DISPLAY_NAME`, `PASSWORD`
     *                  or `PHOTO_URL`
     */
    public final boolean isAttributeToDelete(String attribute) {
        // A null or empty name throws before the lookup. The match is exact and case-sensitive
        // against the names the setters add.
        Preconditions.checkNotEmpty(attribute);
        return attributesToDelete.read().contains(attribute);
    }

    public final SetAccountInfoRequest setPassword(String value) {
        if (value == null) {
            attributesToDelete.read().add("PASSWORD");
        } else {
            password = value;
        }

        return this;
    }

    public final String getPassword() {
        return password;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getEmail() {
        return email;
    }

    public final String getPhotoUrl() {
        return photoUrl;
    }
}
