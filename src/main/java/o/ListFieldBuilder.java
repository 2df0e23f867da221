/*
 * Fluent builder over Catalog, starting from Catalog.DEFAULT_INSTANCE; each method runs
 * copyOnWrite() and then forwards to the Catalog static helper of the same name, casting the
 * inherited instance to Catalog.
 */
package o;

public final class ListFieldBuilder extends BuilderBase {
    private ListFieldBuilder() {
        super(Catalog.DEFAULT_INSTANCE);
    }

    /**
     * Takes a BuilderTag it does not use, giving package code a constructor besides the private
     * one.
     */
    ListFieldBuilder(BuilderTag tag) {
        super(Catalog.DEFAULT_INSTANCE);
    }

    public final ListFieldBuilder clearBlocks() {
        // Every method keeps this order, copyOnWrite() before the Catalog call, so the change
        // lands on the builder's own copy.
        copyOnWrite();
        Catalog.clearBlocks((Catalog) instance);
        return this;
    }

    public final ListFieldBuilder clearLabels() {
        copyOnWrite();
        Catalog.clearLabels((Catalog) instance);
        return this;
    }

    public final ListFieldBuilder addAllLabels(Iterable iterable) {
        copyOnWrite();
        Catalog.addAllLabels((Catalog) instance, iterable);
        return this;
    }

    public final ListFieldBuilder addIds(int i) {
        // Appends one int, while addAllIds takes any Iterable; both return this so calls chain,
        // e.g. addIds(1).addIds(2).
        copyOnWrite();
        Catalog.addIds((Catalog) instance, i);
        return this;
    }

    public final ListFieldBuilder addAllIds(Iterable iterable) {
        copyOnWrite();
        Catalog.addAllIds((Catalog) instance, iterable);
        return this;
    }

    public final ListFieldBuilder clearIds() {
        copyOnWrite();
        Catalog.clearIds((Catalog) instance);
        return this;
    }

    public final ListFieldBuilder addBlocks(int i) {
        copyOnWrite();
        Catalog.addBlocks((Catalog) instance, i);
        return this;
    }

    public final ListFieldBuilder addAllBlocks(Iterable iterable) {
        copyOnWrite();
        Catalog.addAllBlocks((Catalog) instance, iterable);
        return this;
    }

    public final ListFieldBuilder clearAlerts() {
        copyOnWrite();
        Catalog.clearAlerts((Catalog) instance);
        return this;
    }

    public final ListFieldBuilder addAllAlerts(Iterable iterable) {
        copyOnWrite();
        Catalog.addAllAlerts((Catalog) instance, iterable);
        return this;
    }
}
