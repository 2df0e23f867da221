package o;

import java.io.StringWriter;

import o.AccountProvider.ProviderType;
import app.Logger4;

/**
 * Model class for one user account.
 */
public class AccountModel {

    // NOTE: when adding new fields to existing account model
    // do not forget to add the serialization to the method
    // toJson().

    private final ProviderType mType;
    /**
     * Identity is only mId plus mType: equals and hashCode ignore the token, profile fields and
     * time.
     */
    private final String mId;
    private String mToken;
    private String mName;
    private String mEmail;
    private String mAvatarUrl;
    private long mTime;

    public AccountModel(ProviderType type, String accountId) {
        // An empty or null ID is rejected. Every account therefore has a non-empty ID that equals
        // and hashCode can use.
        if (!BaseValidator.isNotEmpty(accountId)) {
            throw new IllegalArgumentException(
                    "the ID must not be empty: " + accountId);
        }
        mType = type;
        mId = accountId;
        mToken = "";
        mName = "";
        mEmail = "";
        mAvatarUrl = "";
        mTime = 0;
    }

    public ProviderType getProvider() {
        return mType;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        // The setters turn null into "", so the getters never return null. toString relies on this
        // when it calls mToken.isEmpty().
        mToken = (token != null) ? token : "";
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = (name != null) ? name : "";
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = (email != null) ? email : "";
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = (avatarUrl != null) ? avatarUrl : "";
    }

    /**
     * Get record time. This is used to determine if the token is still valid.
     * If the age of the account is more than {@link
     * AccountProvider#getAccountMaxAge()}, the token is cleared.
     *
     * @return Date when the account was created in the format of milliseconds since 1970.
     */
    public long getTime() {
        return mTime;
    }

    /**
     * Set the record time of this account; used to determine if the token is still
     * valid.
     *
     * @param time the time; usually {@code System.currentTimeMillis()} for the time when the
     *        account was created by fetching the data from the server
     */
    public void setTime(long time) {
        mTime = time;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AccountModel)) {
            return false;
        }
        AccountModel other = (AccountModel) obj;
        return mId.equals(other.mId) && mType.equals(other.mType);
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so equal accounts hash alike.
        int result = 17;
        result = 31 * result + mId.hashCode();
        result = 31 * result + mType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Account ["
                + "mId=" + mId
                + ", mType=" + mType
                + ", mToken=" + (mToken.isEmpty() ? "" : "***")
                + ", mName=" + mName
                + ", mEmail=" + mEmail
                + ", mAvatarUrl=" + mAvatarUrl
                + "]";
    }


    public static AccountModel fromJson(String stringJson) {
        if (!BaseValidator.isNotEmpty(stringJson)) {
            Logger4.e(null, "Account", "readFromJSON(" + stringJson + "), cannot read empty JSON object");
            // Null or empty input yields null rather than an exception. Callers treat null as "no
            // stored account".
            return null;
        }

        ValueMap json = JsonParser.INSTANCE.parseObject(stringJson);
        // valueOf throws for a type name that is not a constant of ProviderType, and nothing here
        // catches it. If get yields null for a key, String.valueOf turns it into the text "null".
        AccountProvider.ProviderType accType = AccountProvider.ProviderType.valueOf(String.valueOf(json.get("accountType")));
        AccountModel acc = new AccountModel(accType, String.valueOf(json.get("accountId")));
        acc.setToken(String.valueOf(json.get("token")));
        acc.setEmail(String.valueOf(json.get("email")));
        acc.setName(String.valueOf(json.get("name")));
        acc.setAvatarUrl(String.valueOf(json.get("avatarUrl")));
        acc.setTime(NumberParser.INSTANCE.toLong(json.get("time")));
        return acc;
    }

    /**
     * Serialize this account to JSON so it can be stored.
     *
     * @return the JSON string object
     */
    public String toJson() {
        ValueMap row = new ValueMap();
        // These keys must match the ones read in fromJson. The type is stored by name(), which
        // valueOf reads back.
        row.put("accountType", getProvider().name());
        row.put("accountId", getId());
        row.put("token", getToken());
        row.put("email", getEmail());
        row.put("name", getName());
        row.put("avatarUrl", getAvatarUrl());
        row.put("time", getTime());
        StringWriter sw = new StringWriter();
        sw.write(row.toJsonString());
        return sw.getBuffer().toString();
    }
}
