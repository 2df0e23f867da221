/*
 * Message type built on MessageBase, with a shared default instance registered when the class
 * loads. Static setters fill the fields and record in bitField which ones are set. dynamicMethod
 * answers the base class's numbered requests.
 */
package o;

public final class LocationMessage extends MessageBase {
    static final LocationMessage DEFAULT_INSTANCE = new LocationMessage();
    private Cache cache;
    int bitField;
    int state;
    Settings5 settings;

    static {
        MessageBase.registerDefaultInstance(LocationMessage.class, DEFAULT_INSTANCE);
    }

    private LocationMessage() {
    }

    static void setSettings(LocationMessage message, Settings5 settings) {
        // null check
        settings.getClass();
        message.settings = settings;
        // Bit 2 marks settings as set, and setState uses bit 1.
        message.bitField |= 2;
    }

    public static MessageBuilder newBuilder() {
        return (MessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static LocationMessage parseFrom(byte[] data, ExtensionRegistry extensionRegistry) {
        return (LocationMessage) MessageBase.parsePartialFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    @Override
    protected final Object dynamicMethod(int methodToInvoke, Object arg0, Object arg1) {
        // Requests 1, 3, 4, 5 and 6 return an initialized flag of 1, the message info, a new
        // instance, a builder and the default instance, in that order. Any other code returns
        // null.
        switch (methodToInvoke) {
            case 1:
                return (byte) 1;
            case 3:
                return MessageBase.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", StateVerifier.INSTANCE, "", ""});
            case 4:
                return new LocationMessage();
            case 5:
                return new MessageBuilder(null);
            case 6:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static void setState(LocationMessage message, int value) {
        // Stores one less than the given value. For example, setState(message, 3) leaves state at
        // 2 and sets bit 1.
        message.state = value - 1;
        message.bitField |= 1;
    }
}
