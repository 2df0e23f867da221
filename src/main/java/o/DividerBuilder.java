/*
 * Builder for Divider seeded with its default instance; the SectionSwitchMap argument is ignored.
 */
package o;

public final class DividerBuilder extends UF {
    private DividerBuilder() {
        super(Divider.getDefaultInstance());
    }

    DividerBuilder(SectionSwitchMap sectionSwitchMap) {
        this();
    }
}
