/*
 * Protobuf-lite message with a title and a description, tracked by a presence bitField. Its
 * default instance is registered with GeneratedMessageLite at class load, so builders and parsing
 * can find it.
 */
package o;

import com.google.protobuf.GeneratedMessageLite;

public final class LabelMessage extends GeneratedMessageLite<LabelMessage, TypeBuilder> {
    static final LabelMessage DEFAULT_INSTANCE;
    private int bitField;
    private String description = "";
    private String title = "";

    private LabelMessage() {
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke toDo, java.lang.Object arg0, java.lang.Object arg1) {
        // The branch follows the operation's ordinal. 0 reports the message as initialized, 2
        // returns schema info built from the default instance, 3 returns a new message, 4 returns
        // a builder and 5 returns the default instance. Any other ordinal gives null.
        int i = toDo.ordinal();
        if (i == 0) {
            return (byte) 1;
        }
        if (i != 2) {
            if (i == 3) {
                return new LabelMessage();
            }
            if (i == 4) {
                return new TypeBuilder(null);
            }
            if (i != 5) {
                return null;
            }
            return DEFAULT_INSTANCE;
        }
        return newMessageInfo(DEFAULT_INSTANCE, "", new java.lang.Object[]{"", "", ""});
    }

    static {
        LabelMessage labelMessage = new LabelMessage();
        DEFAULT_INSTANCE = labelMessage;
        GeneratedMessageLite.registerDefaultInstance(LabelMessage.class, labelMessage);
    }
}
