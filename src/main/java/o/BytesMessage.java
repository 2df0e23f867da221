/*
 * Message holding a byte mode and an item payload, with one shared default instance registered
 * with GeneratedMessage when the class loads. parseFrom and newBuilder both start from that
 * default. dynamicMethod answers numbered requests with an initialization byte, message info, a
 * fresh instance, a builder or the default.
 */
package o;

public final class BytesMessage extends GeneratedMessage {
    private static final BytesMessage DEFAULT_INSTANCE = new BytesMessage();
    ByteSource mode = ByteSource.EMPTY;
    private ItemConfig payload;

    private BytesMessage() {
    }

    static {
        GeneratedMessage.registerDefaultInstance(BytesMessage.class, DEFAULT_INSTANCE);
    }

    public static BytesMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) {
        return (BytesMessage) GeneratedMessage.parseFrom(DEFAULT_INSTANCE, data, extensionRegistryLite);
    }

    static void setPayload(BytesMessage bytesMessage, ItemConfig obj) {
        // Throws NullPointerException on a null argument before assigning, so payload is not set
        // to null here.
        obj.getClass();
        bytesMessage.payload = obj;
    }

    public static DetailStateBuilder newBuilder() {
        return (DetailStateBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(int i, Object obj, Object obj2) {
        // Request numbers are shifted down by one, so request 1 hits case 0. Request 2 and any
        // number above 6 fall to default and return null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
            case 3:
                return new BytesMessage();
            case 4:
                return new DetailStateBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static BytesMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final ByteSource getMode() {
        return this.mode;
    }
}
