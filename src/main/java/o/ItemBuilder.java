/*
 * Builder for ItemMessage that starts from its default instance. Each of its three int setters
 * calls ensureMutable, passes the value to the matching static setter on ItemMessage, and returns
 * this for chaining.
 */
package o;

public final class ItemBuilder extends GeneratedBuilder {
    private ItemBuilder() {
        super(ItemMessage.getDefaultInstance());
    }

    public final ItemBuilder setFirst(int i) {
        ensureMutable();
        ItemMessage.setFirst((ItemMessage) this.instance, i);
        return this;
    }

    public final ItemBuilder setSecond(int i) {
        ensureMutable();
        ItemMessage.setSecond((ItemMessage) this.instance, i);
        return this;
    }

    public final ItemBuilder setThird(int i) {
        ensureMutable();
        ItemMessage.setThird((ItemMessage) this.instance, i);
        return this;
    }

    /**
     * Package-private constructor taking an ItemSwitchMap; it starts from the same default as the
     * private one.
     */
    ItemBuilder(ItemSwitchMap map) {
        super(ItemMessage.getDefaultInstance());
    }
}
