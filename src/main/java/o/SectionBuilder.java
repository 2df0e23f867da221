/*
 * Builder for Section2 seeded with its default instance; setType and setDivider each first call
 * the inherited MediaBrowserCompat$SearchResultReceiver(), write through Section2's static setters
 * and return this. The constructor argument is ignored.
 */
package o;

public final class SectionBuilder extends UF {
    private SectionBuilder() {
        super(Section2.getDefaultInstance());
    }

    SectionBuilder(ItemConfigSwitchMap itemConfigSwitchMap) {
        this();
    }

    public final SectionBuilder setType(int i) {
        MediaBrowserCompat$SearchResultReceiver();
        Section2.setType((Section2) this.write, i);
        return this;
    }

    public final SectionBuilder setDivider(Divider divider) {
        MediaBrowserCompat$SearchResultReceiver();
        Section2.setDivider((Section2) this.write, divider);
        return this;
    }
}
