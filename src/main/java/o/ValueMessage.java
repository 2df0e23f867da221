/*
 * Message with an int value, a nested PayloadInfo and an int flags field, created through
 * ValueBuilder from a default instance registered at class load. parseFrom reads from a
 * ByteSource, starting at that default. getPayload never returns null, substituting PayloadInfo's
 * default.
 */
package o;

public final class ValueMessage extends GeneratedMessage {
    private static final ValueMessage DEFAULT_INSTANCE = new ValueMessage();
    int value;
    private PayloadInfo payload;
    private int flags;

    private ValueMessage() {
    }

    static {
        GeneratedMessage.registerDefaultInstance(ValueMessage.class, DEFAULT_INSTANCE);
    }

    public static ValueMessage parseFrom(ByteSource byteString, ExtensionRegistryLite extensionRegistryLite) {
        return (ValueMessage) GeneratedMessage.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    static void setPayload(ValueMessage valueMessage, PayloadInfo obj) {
        // A null payload throws NullPointerException here before the field changes.
        obj.getClass();
        valueMessage.payload = obj;
    }

    public static ValueBuilder newBuilder() {
        return (ValueBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final PayloadInfo getPayload() {
        PayloadInfo obj = this.payload;
        // Falls back to the shared PayloadInfo default when no payload has been set.
        return obj == null ? PayloadInfo.defaultInstance() : obj;
    }

    @Override
    protected final Object dynamicMethod(int i, Object obj, Object obj2) {
        // Request numbers are shifted down by one. Request 1 returns byte 1, and 3 to 6 return
        // message info, a new instance, a ValueBuilder and the default; anything else returns
        // null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new ValueMessage();
            case 4:
                return new ValueBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static ValueMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ValueMessage defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getValue() {
        return this.value;
    }
}
