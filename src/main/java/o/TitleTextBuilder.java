/*
 * Protobuf-lite builder for TitleText seeded with its default instance; it adds no setters and
 * ignores its constructor argument.
 */
package o;

import com.google.protobuf.GeneratedMessageLite;

public final class TitleTextBuilder extends GeneratedMessageLite.Builder<TitleText, TitleTextBuilder> {
    private TitleTextBuilder() {
        super(TitleText.getDefaultInstance());
    }

    TitleTextBuilder(ItemConfigSwitchMap sectionConfigSwitchMap) {
        this();
    }
}
