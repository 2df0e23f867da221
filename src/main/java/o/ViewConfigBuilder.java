/*
 * Builder for ViewConfig seeded with its default instance; every setter first calls the inherited
 * MediaBrowserCompat$SearchResultReceiver(), then changes the message in this.write and returns
 * this for chaining. setValue writes the field directly, while title, listener and type go through
 * ViewConfig's static setters. The ConfigSwitchMap argument is ignored.
 */
package o;

public final class ViewConfigBuilder extends UF {
    private ViewConfigBuilder() {
        super(ViewConfig.getDefaultInstance());
    }

    ViewConfigBuilder(ConfigSwitchMap switchMap) {
        this();
    }

    public final ViewConfigBuilder setValue(int i) {
        MediaBrowserCompat$SearchResultReceiver();
        ((ViewConfig) this.write).value = i;
        return this;
    }

    public final ViewConfigBuilder setTitle(String str) {
        MediaBrowserCompat$SearchResultReceiver();
        ViewConfig.setTitle((ViewConfig) this.write, str);
        return this;
    }

    public final ViewConfigBuilder setListener(DividerListener dividerListener) {
        MediaBrowserCompat$SearchResultReceiver();
        ViewConfig.setListener((ViewConfig) this.write, dividerListener);
        return this;
    }

    public final ViewConfigBuilder setType(int i) {
        MediaBrowserCompat$SearchResultReceiver();
        ViewConfig.setType((ViewConfig) this.write, i);
        return this;
    }
}
