/*
 * Region entry for a store item: a region id and a list of label ids next to the inherited name
 * and icon URL. readFrom replaces labelIds and regionId only when their keys exist. toJsonObject
 * leaves them out when the list is empty or the id still equals the -1 marker, so values that were
 * absent stay absent on a round trip.
 */
package o;

import java.util.ArrayList;
import java.util.List;

public class StoreItemRegion extends JsonDataItem {

    /**
     * Package access and no setter: outside readFrom and setDefaults, only code in package o can
     * change it.
     */
    int regionId;
    private List<Integer> labelIds;

    // Marks an unset region id; such a region id is left out of the JSON.
    private static int defaultRegionId = -1;

    public StoreItemRegion() {}

    public StoreItemRegion(ValueMap jsonObject) {
        super(jsonObject);
    }

    public List<Integer> getLabelIds() {
        return labelIds;
    }

    public void setLabelIds(List<Integer> labelIds) {
        if (labelIds != null)
            this.labelIds = labelIds;
    }

    public int getRegionId() {
        return regionId;
    }

    @Override
    protected void readFrom(ValueMap jsonObject) {
        setName((String) jsonObject.get("name"));
        setIconUrl((String) jsonObject.get("iconUrl"));
        if (jsonObject.containsKey("labelIds"))
            this.setLabelIds((List<Integer>) jsonObject.get("labelIds"));
        if (jsonObject.containsKey("regionId"))
            this.regionId = jsonObject.read("regionId").intValue();
    }

    @Override
    public ValueMap toJsonObject() {
        final ValueMap regionJson = new ValueMap();

        regionJson.put("name", getName());
        regionJson.put("iconUrl", getIconUrl());
        // An empty list is not written, so readFrom on that output keeps whatever list the object
        // already has.
        if (labelIds.size() > 0)
            regionJson.put("labelIds", labelIds);
        if (regionId != defaultRegionId)
            regionJson.put("regionId", regionId);

        return regionJson;
    }

    @Override
    public void setDefaults() {
        super.setDefaults();
        // Each object gets its own new empty list, and the id starts at the marker, so an id never
        // read is left out of the JSON.
        this.labelIds = new ArrayList<>();
        this.regionId = defaultRegionId;
    }
}
