/*
 * Lite protobuf message with a name, a count and two boolean flags, each paired with a presence
 * bit. The name is set through the static helper access$500, which SettingsBuilder2 calls. Getters
 * read the fields directly, and the has-methods test presenceBits.
 */
package o;

import com.google.protobuf.GeneratedMessageLite;

public final class Settings4 extends GeneratedMessageLite<Settings4, SettingsBuilder2> {
    static final Settings4 DEFAULT_INSTANCE;
    private int count;
    String name;
    private boolean visible;
    private boolean active;
    /**
     * Bit 1 marks name, bit 2 active, bit 4 count and bit 8 visible.
     */
    int presenceBits;

    static void access$500(Settings4 message, String value) {
        // getClass() throws NullPointerException for a null name before any field changes.
        value.getClass();
        message.presenceBits |= 1;
        message.name = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        // Ordinal 0 always reports the message as initialized, and ordinal 4 creates a builder
        // with a null EnumMapping, which the builder ignores.
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
            case 3:
                return new Settings4();
            case 4:
                return new SettingsBuilder2(null);
            case 5:
                return DEFAULT_INSTANCE;
        }
        return null;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final int getCount() {
        return count;
    }

    public final boolean hasCount() {
        return (presenceBits & 4) != 0;
    }

    public final boolean hasVisible() {
        return (presenceBits & 8) != 0;
    }

    public final boolean hasActive() {
        return (presenceBits & 2) != 0;
    }

    public final String getName() {
        return name;
    }

    public final boolean isActive() {
        return active;
    }

    private Settings4() {
        // name starts as "" while its presence bit 1 stays clear.
        name = "";
    }

    static {
        DEFAULT_INSTANCE = new Settings4();
        registerDefaultInstance(Settings4.class, DEFAULT_INSTANCE);
    }
}
