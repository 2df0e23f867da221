package o;

/**
 * An item of store data read from JSON: a name and the URL of its icon, on which the store's
 * regions and labels keep their own values. setDefaults clears both to empty texts.
 */
public abstract class JsonDataItem extends JsonModel {
    private String name;
    private String iconUrl;

    public JsonDataItem() {
        super();
    }

    public JsonDataItem(ValueMap jsonObject) {
        super(jsonObject);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    protected void setDefaults() {
        this.name = "";
        this.iconUrl = "";
    }
}
