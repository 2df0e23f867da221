/*
 * Wraps a ClickIdentifierControlFlag in a flag store at class load and reports it through
 * isEnabled, reading it as a Toggle; get returns the same object.
 */
package o;

public final class ToggleHolder implements FlagStore {
    private static final ToggleHolder INSTANCE = new ToggleHolder();
    private final FlagStore flagStore;

    public ToggleHolder() {
        FlagStore flagStore = FlagProviders.create(new ClickIdentifierControlFlag());
        this.flagStore = FlagProviders.wrap(flagStore);
    }

    public static boolean isEnabled() {
        return INSTANCE.toggle().isOn();
    }

    public final Toggle toggle() {
        return (Toggle)this.flagStore.get();
    }

    @Override
    public final java.lang.Object get() {return toggle();}
}
