package o;

public final class FlagMessage extends GeneratedMessage {
    private static final FlagMessage DEFAULT_INSTANCE = new FlagMessage();
    int count;
    ByteSource mode = ByteSource.EMPTY;

    private FlagMessage() {
    }

    static {
        GeneratedMessage.registerDefaultInstance(FlagMessage.class, DEFAULT_INSTANCE);
    }

    public static FlagMessageBuilder newBuilder() {
        return (FlagMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static FlagMessage parseFrom(ByteSource byteString, ExtensionRegistryLite extensionRegistryLite) {
        return (FlagMessage) GeneratedMessage.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    @Override
    protected final Object dynamicMethod(int i, Object obj, Object obj2) {
        switch (i - 1) {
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

    public final ByteSource getMode() {
        return this.mode;
    }
}
