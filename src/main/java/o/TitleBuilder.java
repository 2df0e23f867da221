/*
 * Protobuf-lite builder for SectionConfig seeded with its default instance; each setter calls
 * copyOnWrite before changing the instance, so a message already built is not changed, and returns
 * this for chaining.
 */
package o;

import com.google.protobuf.GeneratedMessageLite;

public final class TitleBuilder extends GeneratedMessageLite.Builder<SectionConfig, TitleBuilder> {
    private TitleBuilder() {
        super(SectionConfig.getDefaultInstance());
    }

    TitleBuilder(ItemConfigSwitchMap switchMap) {
        this();
    }

    public final TitleBuilder setTitle(TitleText titleText) {
        copyOnWrite();
        SectionConfig.setTitle((SectionConfig) instance, titleText);
        return this;
    }

    public final TitleBuilder setType(int i) {
        copyOnWrite();
        SectionConfig.setType((SectionConfig) instance, 0);
        return this;
    }
}
