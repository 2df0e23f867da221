/*
 * Carries six user strings and maps each one to a ValueMap key of its own. The defaults are empty
 * strings, except accountType, which starts as "google". Every setter ignores null, so through the
 * setters a value can only be replaced, never cleared.
 */
package o;

public class ClientUser extends JsonModel {

    private String dradeniaUuid;
    private String userId;
    private String email;
    private String langCode;
    private String accountType;
    private String token;

    /**
     * The parent constructor runs setDefaults before readFrom, so a key that reads as null keeps
     * its default.
     */
    public ClientUser(ValueMap jsonObject) {
        super(jsonObject);
    }

    public ClientUser() {
    }

    public ClientUser setDradeniaUuid(String dradeniaUuid) {
        if(dradeniaUuid != null) {
            this.dradeniaUuid = dradeniaUuid;
        }
        return this;
    }

    public ClientUser setUserId(String userId) {
        if(userId != null) {
            this.userId = userId;
        }
        return this;
    }

    public ClientUser setEmail(String email) {
        if(email != null) {
            this.email = email;
        }
        return this;
    }

    public ClientUser setLangCode(String langCode) {
        if(langCode != null) {
            this.langCode = langCode;
        }
        return this;
    }

    public ClientUser setAccountType(String accountType) {
        if(accountType != null) {
            this.accountType = accountType;
        }
        return this;
    }

    public ClientUser setToken(String token) {
        if(token != null) {
            this.token = token;
        }
        return this;
    }

    @Override
    public ValueMap toJsonObject() {
        ValueMap json = new ValueMap();
        // The key is spelled "dradeniaUUID", unlike the field; readFrom must use the same spelling.
        json.put("dradeniaUUID", dradeniaUuid);
        json.put("userId", userId);
        json.put("email", email);
        json.put("langCode", langCode);
        json.put("accountType", accountType);
        json.put("token", token);
        return json;
    }

    @Override
    protected void readFrom(ValueMap jsonObject) {
        // Each value goes through its setter, so a null from getString leaves the earlier value in
        // place, such as "google" for accountType.
        setDradeniaUuid(jsonObject.getString("dradeniaUUID"));
        setUserId(jsonObject.getString("userId"));
        setEmail(jsonObject.getString("email"));
        setLangCode(jsonObject.getString("langCode"));
        setAccountType(jsonObject.getString("accountType"));
        setToken(jsonObject.getString("token"));
    }

    @Override
    protected void setDefaults() {
        dradeniaUuid = "";
        userId = "";
        email = "";
        langCode = "";
        // Unlike the other fields, this one is set through its setter; with a non-null literal the
        // result is the same as a direct assignment.
        setAccountType("google");
        token = "";
    }
}
