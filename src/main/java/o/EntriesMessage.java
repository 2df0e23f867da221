/*
 * Message holding a repeated list of EntryMessage values, registered with MessageBase through one
 * shared default instance; dispatch answers the framework's requests for builders, instances and
 * schema.
 */
package o;

import java.util.List;

public final class EntriesMessage extends MessageBase {
    static final EntriesMessage DEFAULT_INSTANCE = new EntriesMessage();
    private RepeatedList entries = emptyProtobufList();

    static {
        MessageBase.registerDefaultInstance(EntriesMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    protected final Object dispatch(int i, Object obj, Object obj2) {
        // The code is shifted down by one before the checks: 1 yields initialized byte 1, 3
        // message info, 4 a new instance, 5 a StubBuilder, 6 the default instance, anything else
        // null.
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 != 2) {
            if (i2 != 3) {
                if (i2 != 4) {
                    if (i2 != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new StubBuilder(null);
            }
            return new EntriesMessage();
        }
        return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", EntryMessage.class});
    }

    public static EntriesMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int size() {
        return entries.size();
    }

    private EntriesMessage() {
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public final List<EntryMessage> getEntries() {
        return entries;
    }
}
