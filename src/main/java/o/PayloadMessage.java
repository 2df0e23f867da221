/*
 * Message holding an int size, a nested PayloadInfo and a ByteSource mode, built through
 * PayloadBuilder from a default instance registered when the class loads. The builder writes
 * fields through its static helpers; setPayload rejects null, while setMode stores whatever it is
 * given. getPayload falls back to PayloadInfo's default when no payload is set.
 */
package o;

public final class PayloadMessage extends GeneratedMessage {
    private static final PayloadMessage DEFAULT_INSTANCE = new PayloadMessage();
    int size;
    private PayloadInfo payload;
    private ByteSource mode = ByteSource.EMPTY;

    private PayloadMessage() {
    }

    static {
        GeneratedMessage.registerDefaultInstance(PayloadMessage.class, DEFAULT_INSTANCE);
    }

    static void setPayload(PayloadMessage payloadMessage, PayloadInfo obj) {
        // Throws NullPointerException for a null payload, so the field is not overwritten with
        // null.
        obj.getClass();
        payloadMessage.payload = obj;
    }

    public static PayloadBuilder newBuilder() {
        return (PayloadBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static PayloadMessage parseFrom(ByteSource byteString, ExtensionRegistryLite extensionRegistryLite) {
        return (PayloadMessage) GeneratedMessage.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public final PayloadInfo getPayload() {
        PayloadInfo obj = this.payload;
        // An unset payload is null; the shared PayloadInfo default is returned instead.
        return obj == null ? PayloadInfo.defaultInstance() : obj;
    }

    @Override
    protected final Object dynamicMethod(int i, Object obj, Object obj2) {
        // Request i is shifted down by one. Request 1 gives the byte 1, 3 message info, 4 a new
        // message, 5 a new builder and 6 the default; any other value gives null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new PayloadMessage();
            case 4:
                return new PayloadBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static void setMode(PayloadMessage payloadMessage, ByteSource ui) {
        // Unlike setPayload, there is no null check here, so a null mode is stored as given.
        payloadMessage.mode = ui;
    }

    static PayloadMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Resets the size; the argument is ignored.
    static void clearSize(PayloadMessage payloadMessage, int i) {
        payloadMessage.size = 0;
    }

    /**
     * Same object as getDefaultInstance, exposed publicly.
     */
    public static PayloadMessage defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getSize() {
        return this.size;
    }

    public final ByteSource getModeValue() {
        return this.mode;
    }
}
