package o;

public final class ValuesBuilder extends BuilderBase {
    public final ValuesBuilder setVersion(int value) {
        copyOnWrite();
        ItemsMessage.access$600((ItemsMessage) instance, value);
        return this;
    }

    public final ValuesBuilder addAllItems(Iterable values) {
        copyOnWrite();
        ItemsMessage.access$500((ItemsMessage) instance, values);
        return this;
    }

    private ValuesBuilder() {
        super(ItemsMessage.DEFAULT_INSTANCE);
    }

    ValuesBuilder(FieldTypeMap typeMap) {
        super(ItemsMessage.DEFAULT_INSTANCE);
    }
}
