/*
 * Lite protobuf message holding a string value, a boolean flag and a repeated list. dynamicMethod
 * answers the runtime's requests for schema info, a new instance, a builder or the shared default.
 * The single default instance is created and registered once, in the static initializer.
 */
package o;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;

public final class Config2 extends GeneratedMessageLite<Config2, ConfigBuilder2> {
    static final Config2 DEFAULT_INSTANCE;
    private Internal.ProtobufList unknownFields;
    private String value;
    private boolean enabled;
    private int presenceBits;

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        // Dispatches on the ordinal of the requested operation. Ordinal 0 returns 1, so the
        // message always reports itself initialized. Ordinals outside 0 to 5 return null.
        switch (method.ordinal()) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                // LabelMessage.class is passed as the element type of a message-typed field in the
                // schema info.
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", LabelMessage.class, ""});
            case 3:
                return new Config2();
            case 4:
                return new ConfigBuilder2(null);
            case 5:
                return DEFAULT_INSTANCE;
        }
        return null;
    }

    public final String getValue() {
        return value;
    }

    private Config2() {
        // A fresh message starts with an empty string and an empty list, so getValue returns ""
        // rather than null.
        value = "";
        unknownFields = emptyProtobufList();
    }

    static {
        DEFAULT_INSTANCE = new Config2();
        // Registration lets the protobuf runtime look up this default instance by class.
        registerDefaultInstance(Config2.class, DEFAULT_INSTANCE);
    }
}
