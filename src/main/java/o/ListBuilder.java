/*
 * Builder for ListMessage whose single setter calls ensureMutable, stores an ItemMessage via
 * ListMessage.setItems, and returns the builder.
 */
package o;

public final class ListBuilder extends GeneratedBuilder {
    private ListBuilder() {
        super(ListMessage.getDefaultInstance());
    }

    public final ListBuilder setItems(ItemMessage s) {
        ensureMutable();
        ListMessage.setItems((ListMessage) this.instance, s);
        return this;
    }

    /**
     * ListMessage.dynamicMethod creates builders here, passing null.
     */
    ListBuilder(ListSwitchMap map) {
        super(ListMessage.getDefaultInstance());
    }
}
