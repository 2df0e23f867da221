/*
 * Builder for ItemHolder. Its setName calls copyOnWrite before it stores the name through an
 * ItemHolder static helper. The ModeIndexMap argument is ignored.
 */
package o;

public final class NameBuilder extends BuilderBase {
    public final NameBuilder setName(String value) {
        copyOnWrite();
        ItemHolder.access$600((ItemHolder) instance, value);
        return this;
    }

    private NameBuilder() {
        super(ItemHolder.DEFAULT_INSTANCE);
    }

    NameBuilder(ModeIndexMap indexMap) {
        super(ItemHolder.DEFAULT_INSTANCE);
    }
}
