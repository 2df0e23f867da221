/*
 * A label with an id, a category code and a product count on top of the inherited name and icon
 * URL, converted to and from a ValueMap under matching keys. Equality and hash depend only on
 * labelId, so two labels with the same id but different names or counts are equal and collapse to
 * one entry in a set.
 */
package o;

public class StoreItemLabel extends JsonDataItem {
    private int labelId;
    private int categoryCode;
    private int productsCounts;

    public StoreItemLabel() {}

    public StoreItemLabel(ValueMap jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (obj == null || !(obj instanceof StoreItemLabel))
            return false;
        StoreItemLabel labelObj = (StoreItemLabel) obj;
        return labelObj.getLabelId() == this.getLabelId();
    }

    @Override
    public int hashCode() {
        // Using the id itself as the hash keeps hashCode consistent with equals.
        return labelId;
    }

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public int getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(int categoryCode) {
        this.categoryCode = categoryCode;
    }

    /**
     * The product count has no getter; it is only stored and then written by toJsonObject.
     */
    public void setProductsCounts(int productsCounts) {
        this.productsCounts = productsCounts;
    }

    @Override
    public void setDefaults() {
        super.setDefaults();
        this.labelId = -1;
        this.categoryCode = -1;
        this.productsCounts = -1;
    }

    @Override
    protected void readFrom(ValueMap jsonObject) {
        setName((String)jsonObject.get("name"));
        setIconUrl((String) jsonObject.get("iconUrl"));
        // Casting the Object from get to int needs a boxed Integer; a value stored as any other
        // type throws ClassCastException.
        setLabelId((int) jsonObject.get("labelId"));
        setCategoryCode((int) jsonObject.get("categoryCode"));
        setProductsCounts((int) jsonObject.get("productsCounts"));
    }

    @Override
    public ValueMap toJsonObject() {
        final ValueMap jsonObject = new ValueMap();

        jsonObject.put("name", getName());
        jsonObject.put("iconUrl", getIconUrl());
        jsonObject.put("labelId", labelId);
        jsonObject.put("categoryCode", categoryCode);
        jsonObject.put("productsCounts", productsCounts);

        return jsonObject;
    }
}
