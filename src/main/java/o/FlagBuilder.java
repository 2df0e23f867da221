/*
 * Builder for FlagState, starting from its default instance; each method calls ensureMutable,
 * changes one field and returns the builder for chaining.
 */
package o;

public final class FlagBuilder extends GeneratedBuilder {
    private FlagBuilder() {
        super(FlagState.getDefaultInstance());
    }

    public final FlagBuilder clearFirst(int i) {
        ensureMutable();
        // The argument i is not forwarded; 0 is passed every time.
        FlagState.clearFirst((FlagState) this.instance, 0);
        return this;
    }

    public final FlagBuilder setFirst(FlagEntry value) {
        ensureMutable();
        FlagState.setFirst((FlagState) this.instance, value);
        return this;
    }

    public final FlagBuilder setMode(ByteSource ui) {
        ensureMutable();
        ((FlagState) this.instance).mode = ui;
        return this;
    }

    /**
     * FlagState builders made with a FlagStateSwitchMap start from the same default as the private
     * constructor.
     */
    FlagBuilder(FlagStateSwitchMap map) {
        super(FlagState.getDefaultInstance());
    }
}
