/*
 * Protobuf-lite message holding one String title, whose default instance is registered with
 * GeneratedMessageLite at class load. It is read through parseFrom and getTitle, and both
 * getDefaultInstance and the public defaultInstance return the same shared instance.
 */
package o;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

public final class TitleText extends GeneratedMessageLite<TitleText, TitleTextBuilder> {
    private static final TitleText DEFAULT_INSTANCE;
    /**
     * Starts as an empty string rather than null.
     */
    private String title = "";

    static {
        DEFAULT_INSTANCE = new TitleText();
        registerDefaultInstance(TitleText.class, DEFAULT_INSTANCE);
    }

    private TitleText() {
    }

    static TitleText getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TitleText parseFrom(ByteString byteSource, ExtensionRegistryLite uu) throws InvalidProtocolBufferException {
        // Throws InvalidProtocolBufferException when the bytes cannot be parsed.
        return (TitleText) parseFrom(DEFAULT_INSTANCE, byteSource, uu);
    }

    public final String getTitle() {
        return this.title;
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, java.lang.Object arg, java.lang.Object arg0) {
        // Cases follow MethodToInvoke ordinals: 0 reports initialized, 2 message info, 3 a new
        // instance, 4 a new builder, 5 the default instance; others return null.
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 2:
                return newMessageInfo(DEFAULT_INSTANCE, "", new java.lang.Object[]{""});
            case 3:
                return new TitleText();
            case 4:
                return new TitleTextBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static TitleText defaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
