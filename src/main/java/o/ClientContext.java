/*
 * Groups an application, a device and a user model and writes them as nested objects under the
 * keys "clientApplication", "clientDevice" and "clientUser". The inherited constructor runs
 * setDefaults, so each part starts as a new default instance. The setters ignore null, so none of
 * the three fields becomes null afterwards.
 */
package o;

public class ClientContext extends JsonModel {
    ClientApplication application;
    ClientDevice device;
    ClientUser user;

    public ClientContext setApplication(ClientApplication application) {
        // Null leaves the current part in place, which matters because toJsonObject calls
        // toJsonObject on all three parts without a null check.
        if(application != null) {
            this.application = application;
        }
        return this;
    }

    public ClientContext setDevice(ClientDevice device) {
        if(device != null) {
            this.device = device;
        }
        return this;
    }

    public ClientUser getUser() {
        return user;
    }

    public ClientContext setUser(ClientUser user) {
        if(user != null) {
            this.user = user;
        }
        return this;
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject json = new JsonObject();
        json.put("clientApplication", this.application.toJsonObject());
        json.put("clientDevice", this.device.toJsonObject());
        json.put("clientUser", this.user.toJsonObject());
        return json;
    }

    @Override
    protected void readFrom(JsonObject json) {
        setApplication(new ClientApplication((JsonObject) json.get("clientApplication")));
        setDevice(new ClientDevice((JsonObject) json.get("clientDevice")));
        setUser(new ClientUser((JsonObject) json.get("clientUser")));
    }

    @Override
    protected void setDefaults() {
        this.application = new ClientApplication();
        this.device = new ClientDevice();
        this.user = new ClientUser();
    }
}
