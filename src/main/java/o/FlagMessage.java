/*
 * Protocol buffer lite message holding an int count and a ByteString mode. A single default
 * instance is registered with GeneratedMessageLite when the class loads, and newBuilder and
 * parseFrom both start from it. dynamicMethod dispatches on the ordinal of the requested
 * MethodToInvoke.
 */
package o;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

public final class FlagMessage extends GeneratedMessageLite<FlagMessage, FlagMessageBuilder> {
    private static final FlagMessage DEFAULT_INSTANCE = new FlagMessage();
    int count;
    /**
     * Starts as ByteString.EMPTY rather than null.
     */
    ByteString mode = ByteString.EMPTY;

    private FlagMessage() {
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(FlagMessage.class, DEFAULT_INSTANCE);
    }

    public static FlagMessageBuilder newBuilder() {
        return (FlagMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Throws InvalidProtocolBufferException when the bytes are not a valid encoding of this
     * message.
     */
    public static FlagMessage parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (FlagMessage) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Dispatch uses the enum ordinal directly, without the shift the other messages apply.
        // Ordinal 0 returns the initialization byte 1, and ordinals 2 to 5 return message info, a
        // new instance, a new builder and the default. Ordinal 1 or above 5 returns null.
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 2:
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
            case 3:
                return new FlagMessage();
            case 4:
                return new FlagMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    // Resets the count; the argument is ignored.
    static void clearCount(FlagMessage flagMessage, int i) {
        flagMessage.count = 0;
    }

    static FlagMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getCount() {
        return this.count;
    }

    public final ByteString getMode() {
        return this.mode;
    }
}
