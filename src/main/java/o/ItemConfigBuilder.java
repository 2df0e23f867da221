/*
 * Builder for ItemConfig seeded with its default instance; each setter first calls the inherited
 * MediaBrowserCompat$SearchResultReceiver() and returns this for chaining. setValue writes the
 * field directly, setViewConfig goes through ItemConfig's static setter.
 */
package o;

public final class ItemConfigBuilder extends UF {
    private ItemConfigBuilder() {
        super(ItemConfig.getDefaultInstance());
    }

    ItemConfigBuilder(ConfigSwitchMap switchMap) {
        this();
    }

    public final ItemConfigBuilder setValue(int i) {
        MediaBrowserCompat$SearchResultReceiver();
        ((ItemConfig) this.write).value = i;
        return this;
    }

    public final ItemConfigBuilder setViewConfig(ViewConfig viewConfig) {
        MediaBrowserCompat$SearchResultReceiver();
        ItemConfig.setViewConfig((ItemConfig) this.write, viewConfig);
        return this;
    }
}
