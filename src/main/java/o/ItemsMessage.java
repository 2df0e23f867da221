package o;

import java.util.List;

public final class ItemsMessage extends MessageBase {
    static final ItemsMessage DEFAULT_INSTANCE = new ItemsMessage();
    int bits;
    ItemList items = emptyLongList();
    int version;

    static {
        MessageBase.registerDefaultInstance(ItemsMessage.class, DEFAULT_INSTANCE);
    }

    static void addAllItems(ItemsMessage message, Iterable iterable) {
        ItemList current = message.items;
        if (!current.isModifiable()) {
            message.items = MessageBase.mutableCopy(current);
        }
        ProtoLists.addAll(iterable, message.items);
    }

    public static ValuesBuilder newBuilder() {
        return (ValuesBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dispatch(int i, Object obj, Object obj2) {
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
        message.bits |= 1;
        message.version = version;
    }

    private ItemsMessage() {
    }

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
