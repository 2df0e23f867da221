/*
 * Holds a device's id, nickname, first and last usage times, manufacturer, name and model, and
 * converts them to and from a JsonObject for ValueEntity. toValues writes all seven fields under
 * fixed keys, and fromValues reads them back under the same keys. fromValues routes each string
 * through the chainable setters, so a null value never replaces a stored one, and for
 * manufacturer, name and model an empty value doesn't either. reset supplies the defaults: empty
 * strings, -1 times and "undefined" text.
 */
package o;

public class DeviceInfo extends ValueEntity {

    private String deviceId;

    private String nickName;

    private long firstUsage;

    private long lastUsage;

    private String deviceManufacturer;

    private String deviceName;

    private String deviceModel;

    public DeviceInfo() {
        super();
    }

    public DeviceInfo(final JsonObject values) {
        super(values);
    }

    /**
     * @param deviceId the deviceId to set
     */
    public DeviceInfo setDeviceId(final String deviceId) {
        // A null id is ignored, so the stored id survives. An empty string is still accepted,
        // unlike in the manufacturer, name and model setters.
        if (deviceId != null) {
            this.deviceId = deviceId;
        }
        return this;
    }

    /**
     * @param nickName the nickName to set
     */
    public DeviceInfo setNickName(final String nickName) {
        if (nickName != null) {
            this.nickName = nickName;
        }
        return this;
    }

    /**
     * @param deviceManufacturer the deviceManufacturer to set
     */
    public DeviceInfo setDeviceManufacturer(final String deviceManufacturer) {
        // Both null and empty input are ignored, so a value such as the "undefined" set by reset
        // stays until a non-empty value arrives.
        if (deviceManufacturer != null && deviceManufacturer.length() > 0) {
            this.deviceManufacturer = deviceManufacturer;
        }
        return this;
    }

    /**
     * @param deviceName the deviceName to set
     */
    public DeviceInfo setDeviceName(final String deviceName) {
        if (deviceName != null && deviceName.length() > 0) {
            this.deviceName = deviceName;
        }
        return this;
    }

    /**
     * @param deviceModel the deviceModel to set
     */
    public DeviceInfo setDeviceModel(final String deviceModel) {
        if (deviceModel != null && deviceModel.length() > 0) {
            this.deviceModel = deviceModel;
        }
        return this;
    }

    @Override
    public void reset() {
        // The usage times go to -1, and the three device description fields go to "undefined"
        // rather than the empty string used for id and nickname.
        deviceId = "";
        nickName = "";
        lastUsage = -1;
        firstUsage = -1;
        deviceManufacturer = "undefined";
        deviceName = "undefined";
        deviceModel = "undefined";
    }

    @Override
    public JsonObject toValues() {
        // Every field is written, including empty strings and -1 times, under the same keys that
        // fromValues reads.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("nickName", nickName);
        jsonObject.put("lastUsage", lastUsage);
        jsonObject.put("firstUsage", firstUsage);
        jsonObject.put("deviceManufacturer", deviceManufacturer);
        jsonObject.put("deviceName", deviceName);
        jsonObject.put("deviceModel", deviceModel);
        return jsonObject;
    }

    @Override
    protected void fromValues(final JsonObject jsonObject) {
        // Strings go through the setters, so if getString yields null the current value is kept.
        setDeviceId(jsonObject.getString("deviceId"));
        setNickName(jsonObject.getString("nickName"));
        // Usage times are read only when their key is present; otherwise the current value stays.
        if (jsonObject.containsKey("lastUsage")) {
            lastUsage = jsonObject.getNumber("lastUsage").longValue();
        }
        if (jsonObject.containsKey("firstUsage")) {
            firstUsage = jsonObject.getNumber("firstUsage").longValue();
        }
        setDeviceManufacturer(jsonObject.getString("deviceManufacturer"));
        setDeviceName(jsonObject.getString("deviceName"));
        setDeviceModel(jsonObject.getString("deviceModel"));
    }

}
