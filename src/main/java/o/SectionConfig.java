/*
 * Protobuf-lite message with an int type and a TitleText title, whose default instance is
 * registered with GeneratedMessageLite at class load. TitleBuilder changes it through the static
 * setters, and parseFrom reads it from a ByteString.
 */
package o;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

public final class SectionConfig extends GeneratedMessageLite<SectionConfig, TitleBuilder> {
    private static final SectionConfig DEFAULT_INSTANCE;
    int type;
    TitleText title;

    static {
        DEFAULT_INSTANCE = new SectionConfig();
        registerDefaultInstance(SectionConfig.class, DEFAULT_INSTANCE);
    }

    private SectionConfig() {
    }

    static SectionConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TitleBuilder newBuilder() {
        return (TitleBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static SectionConfig parseFrom(ByteString byteSource, ExtensionRegistryLite uu) throws InvalidProtocolBufferException {
        // Throws InvalidProtocolBufferException when the bytes cannot be parsed.
        return (SectionConfig) parseFrom(DEFAULT_INSTANCE, byteSource, uu);
    }

    static void setTitle(SectionConfig config, TitleText title) {
        // getClass() throws NullPointerException for a null title before the field is touched.
        title.getClass();
        config.title = title;
    }

    public final TitleText getTitle() {
        TitleText titleText = this.title;
        // Never returns null: an unset title reads as TitleText's default instance.
        return titleText == null ? TitleText.defaultInstance() : titleText;
    }

    public final int getType() {
        return this.type;
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final java.lang.Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, java.lang.Object arg, java.lang.Object arg0) {
        // The cases follow MethodToInvoke ordinals: 0 reports initialized, 2 builds message info,
        // 3 a new instance, 4 a new builder, 5 the default instance; other ordinals return null.
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 2:
                return newMessageInfo(DEFAULT_INSTANCE, "", new java.lang.Object[]{"", ""});
            case 3:
                return new SectionConfig();
            case 4:
                return new TitleBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static void setType(SectionConfig config, int i) {
        config.type = 0;
    }
}
