/*
 * Message holding a size code and a count. setSizeCode stores the result of SizeCode.toNumber, and
 * getSize reads it back through SizeCode.forNumber, mapping a result of 0 to 1. Builders are
 * CountBuilder instances starting from the registered default.
 */
package o;

public final class PayloadInfo extends GeneratedMessage {
    private static final PayloadInfo DEFAULT_INSTANCE = new PayloadInfo();
    int sizeCode;
    int count;

    private PayloadInfo() {
    }

    static {
        GeneratedMessage.registerDefaultInstance(PayloadInfo.class, DEFAULT_INSTANCE);
    }

    public static CountBuilder newBuilder() {
        return (CountBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    static void setSizeCode(PayloadInfo payloadInfo, int i) {
        // Stores the number returned by SizeCode.toNumber, not i itself; getSize converts it back.
        payloadInfo.sizeCode = SizeCode.toNumber(i);
    }

    @Override
    protected final Object dynamicMethod(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
            case 3:
                return new PayloadInfo();
            case 4:
                return new CountBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static PayloadInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Public accessor for the same object as getDefaultInstance; ValueMessage and PayloadMessage
     * return it when their payload is unset.
     */
    public static PayloadInfo defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getSize() {
        int read = SizeCode.forNumber(this.sizeCode);
        // A converted value of 0 is reported as 1, so getSize never returns 0. For example,
        // forNumber giving 0 yields 1, and giving 3 yields 3.
        if (read == 0) {
            return 1;
        }
        return read;
    }

    public final int getCount() {
        return this.count;
    }
}
