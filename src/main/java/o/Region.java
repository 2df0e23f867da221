/*
 * Holds a region's id, code and level alongside the inherited name and icon URL, and converts them
 * to and from a ValueMap under the same five keys, so readFrom reads back what toJsonObject
 * writes. setDefaults marks the id and level as -1 and the code as empty.
 */
package o;

public class Region extends JsonDataItem {
    private int regionId;
    private String regionCode;
    private int regionLevel;

    public Region() {}

    public Region(ValueMap jsonObject) {
        super(jsonObject);
    }

    public int getRegionId() {
        return regionId;
    }

    public String getRegionCode() {
        return regionCode;
    }

    /**
     * A null argument is ignored and the current code is kept, which readFrom relies on when the
     * map yields null for regionCode.
     */
    public void setRegionCode(String regionCode) {
        if (regionCode != null)
            this.regionCode = regionCode;
    }

    public int getRegionLevel() {
        return regionLevel;
    }

    @Override
    protected void setDefaults() {
        super.setDefaults();
        this.regionId = -1;
        this.regionCode = "";
        this.regionLevel = -1;
    }

    @Override
    protected void readFrom(ValueMap jsonObject) {
        setName((String) jsonObject.get("name"));
        setIconUrl((String) jsonObject.get("iconUrl"));

        // The id and level go through read(...).intValue() rather than a direct cast.
        this.regionId = jsonObject.read("regionId").intValue();
        setRegionCode((String) jsonObject.get("regionCode"));
        this.regionLevel = jsonObject.read("regionLevel").intValue();
    }

    @Override
    public ValueMap toJsonObject() {
        final ValueMap jsonObject = new ValueMap();

        jsonObject.put("name", getName());
        jsonObject.put("iconUrl", getIconUrl());
        jsonObject.put("regionId", regionId);
        jsonObject.put("regionCode", regionCode);
        jsonObject.put("regionLevel", regionLevel);

        return jsonObject;
    }
}
