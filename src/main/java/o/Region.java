package o;

/**
 * Region with numeric id, text code and level; the id and level are read only, with no setters.
 */
public class Region extends DataItem {
    private int regionId;
    private String regionCode;
    private int regionLevel;

    public Region() {}

    public Region(JsonObject jsonObject) {
        super(jsonObject);
    }

    public int getRegionId() {
        return regionId;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        if (regionCode != null)
            this.regionCode = regionCode;
    }

    public int getRegionLevel() {
        return regionLevel;
    }

    @Override
    protected void reset() {
        super.reset();
        // -1 marks the id and level as unset, and the empty code keeps getRegionCode non-null.
        this.regionId = -1;
        this.regionCode = "";
        this.regionLevel = -1;
    }

    @Override
    protected void fromJson(JsonObject jsonObject) {
        setName((String) jsonObject.get("name"));
        setIconUrl((String) jsonObject.get("iconUrl"));

        this.regionId = jsonObject.getNumber("regionId").intValue();
        // A null code keeps the previous value, so the code stays non-null.
        setRegionCode(jsonObject.getString("regionCode"));
        this.regionLevel = jsonObject.getNumber("regionLevel").intValue();
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = new JsonObject();

        jsonObject.put("name", getName());
        jsonObject.put("iconUrl", getIconUrl());
        jsonObject.put("regionId", regionId);
        jsonObject.put("regionCode", regionCode);
        jsonObject.put("regionLevel", regionLevel);

        return jsonObject;
    }
}
