/*
 * Builder for ItemsMessage that sets the version and appends items. Each setter calls copyOnWrite
 * first, then an ItemsMessage static helper, and returns this so calls can be chained.
 */
package o;

import com.google.protobuf.GeneratedMessageLite;

public final class ValuesBuilder extends GeneratedMessageLite.Builder<ItemsMessage, ValuesBuilder> {
    public final ValuesBuilder setVersion(int value) {
        copyOnWrite();
        ItemsMessage.setVersion((ItemsMessage) instance, value);
        return this;
    }

    public final ValuesBuilder addAllItems(Iterable values) {
        copyOnWrite();
        // Every element of values is handed to ItemsMessage to be appended to the current item
        // list.
        ItemsMessage.addAllItems((ItemsMessage) instance, values);
        return this;
    }

    private ValuesBuilder() {
        super(ItemsMessage.DEFAULT_INSTANCE);
    }

    ValuesBuilder(FieldTypeMap typeMap) {
        super(ItemsMessage.DEFAULT_INSTANCE);
    }
}
