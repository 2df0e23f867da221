/*
 * Protobuf-lite message carrying a repeated long list and an int version whose presence is bit 1
 * of bits; the static helpers change a given instance in place while readers use the getters.
 */
package o;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;

import java.util.List;

public final class ItemsMessage extends GeneratedMessageLite<ItemsMessage, ValuesBuilder> {
    static final ItemsMessage DEFAULT_INSTANCE = new ItemsMessage();
    int bits;
    Internal.LongList items = emptyLongList();
    int version;

    static {
        GeneratedMessageLite.registerDefaultInstance(ItemsMessage.class, DEFAULT_INSTANCE);
    }

    static void addAllItems(ItemsMessage message, Iterable iterable) {
        // The list starts as protobuf's shared empty list; when it is not modifiable it is
        // replaced by a mutable copy first, so appending never touches a list other instances
        // share.
        Internal.LongList current = message.items;
        if (!current.isModifiable()) {
            message.items = GeneratedMessageLite.mutableCopy(current);
        }
        AbstractMessageLite.addAll(iterable, message.items);
    }

    public static ValuesBuilder newBuilder() {
        return (ValuesBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        int ordinal = method.ordinal();
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal != 2) {
            if (ordinal != 3) {
                if (ordinal != 4) {
                    if (ordinal != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new ValuesBuilder(null);
            }
            return new ItemsMessage();
        }
        return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
    }

    public final long getItem(int i) {
        return items.getLong(i);
    }

    public final int size() {
        return items.size();
    }

    static void setVersion(ItemsMessage message, int version) {
        // Sets presence bit 1, so hasVersion() becomes true even when version is 0.
        message.bits |= 1;
        message.version = version;
    }

    private ItemsMessage() {
    }

    /**
     * Returns the backing LongList as a List of boxed Longs, not a copy.
     */
    public final List<Long> getItems() {
        return items;
    }

    public final boolean hasVersion() {
        return (bits & 1) != 0;
    }

    public final int getVersion() {
        return version;
    }
}
