package o;

public class MapLayerConfig {
    private final String id;
    private final String title;
    private final String group;
    private final boolean defaultEnabled;
    private int index;
    private boolean visible;
    private String prefKey;
    private Boolean enabledCache;
    private String source = "";
    private int level;
    private boolean switchable;

    public MapLayerConfig(String id, String title, String group, boolean defaultEnabled) {
        this.id = id;
        this.title = title;
        this.group = group;
        this.defaultEnabled = defaultEnabled;
        this.index = 0;
        this.visible = true;
        this.prefKey = "";
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getGroup() {
        return group;
    }

    /** Name of the layer: the third value it was made with (a map database gives its layer's name there). */
    public String getName() {
        return group;
    }

    /** Key of the layer set the layer belongs to (a map database's layers key). */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** Drawing level of the layer: lower levels first. */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** The user may show or hide the layer. */
    public boolean isSwitchable() {
        return switchable;
    }

    public void setSwitchable(boolean switchable) {
        this.switchable = switchable;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Key of the layer in its map (its id). */
    public String getKey() {
        return getId();
    }

    public String getPrefKey() {
        return prefKey;
    }

    /**
     * Each provider version keeps its own layer state. For example, map id 3, version 2 and layer
     * "roads" give KEY_B_MAP_LAYER_TYPE_m3_v2_lroads.
     */
    public void buildPrefKey(OnlineMapProvider mapProvider) {
        this.prefKey = "KEY_B_MAP_LAYER_TYPE_m" + mapProvider.getMapId() + "_v" + mapProvider.getVersion() + "_l" + getId();
    }

    public void buildPrefKey(String type) {
        this.prefKey = "KEY_B_MAP_LAYER_TYPE_p" + type + "_l" + getId();
    }

    /**
     * The first call reads the store under the current prefKey and caches the result. Call
     * buildPrefKey before this, because a later key change is not re-read.
     */
    public boolean isEnabled() {

        Boolean enabledCache = this.enabledCache;

        if (enabledCache != null) {
            return enabledCache;
        } else {
            return this.enabledCache = AppSettings.INSTANCE.getBoolean(prefKey, Boolean.valueOf(defaultEnabled));
        }
    }

    /**
     * Writes the store, then the cache, so later isEnabled calls return this value without reading
     * the store.
     */
    public void setEnabled(boolean enabled) {
        AppSettings.INSTANCE.setBoolean(prefKey, Boolean.valueOf(enabled));
        this.enabledCache = enabled;
    }

    /** Title of the layer shown in the layer list ([getTitle]; a layer made without one: its [getName]). */
    public String title() {
        return title.isEmpty() ? getName() : title;
    }

    /** The layer is drawn (its stored on/off setting, [isEnabled]). */
    public boolean selected() {
        return isEnabled();
    }

    /** Turns the layer on or off ([setEnabled]). */
    public void setSelected(boolean selected) {
        setEnabled(selected);
    }

    /** The user may turn the layer on or off ([isSwitchable]). */
    public boolean enabled() {
        return switchable;
    }
}
