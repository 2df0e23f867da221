/*
 * Builder with no setters over EntriesMessage's default instance; EntriesMessage.dispatch creates
 * it with null.
 */
package o;

public final class StubBuilder extends BuilderBase {
    private StubBuilder() {
        super(EntriesMessage.DEFAULT_INSTANCE);
    }

    StubBuilder(OrdinalTable ordinalTable) {
        super(EntriesMessage.DEFAULT_INSTANCE);
    }
}
