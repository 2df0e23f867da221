/*
 * Builder over an ItemEntry that exposes its count, its name and its Metadata values keyed by int.
 * The ModeIndexMap constructor argument is ignored.
 */
package o;

public final class MapBuilder extends BuilderBase {
    public final int getCount() {
        return ((ItemEntry) instance).getCount();
    }

    public final MapBuilder putValue(int key, Metadata value) {
        // copyOnWrite runs before each mutation. The change is then applied by an ItemEntry static
        // helper on the current instance.
        copyOnWrite();
        ItemEntry.access$500((ItemEntry) instance, key, value);
        return this;
    }

    public final String getName() {
        return ((ItemEntry) instance).getName();
    }

    public final MapBuilder setName(String value) {
        copyOnWrite();
        ItemEntry.setName((ItemEntry) instance, value);
        return this;
    }

    public final Metadata getValue(int key) {
        return ((ItemEntry) instance).getValue(key);
    }

    private MapBuilder() {
        super(ItemEntry.DEFAULT_INSTANCE);
    }

    MapBuilder(ModeIndexMap indexMap) {
        super(ItemEntry.DEFAULT_INSTANCE);
    }
}
