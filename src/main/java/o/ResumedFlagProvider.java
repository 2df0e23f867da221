/*
 * Answers resumed and paused queries through one shared instance whose flag store wraps
 * ResumedStateFlags. Every static call first casts the stored object to ResumedStateSource and
 * then asks it.
 */
package o;

public final class ResumedFlagProvider implements FlagStore {
    private static final ResumedFlagProvider INSTANCE = new ResumedFlagProvider();
    private final FlagStore provider = FlagStores.memoize(FlagStores.of(new ResumedStateFlags()));

    public ResumedFlagProvider() {
    }

    public static boolean isResumed() {
        return INSTANCE.getSource().isResumed();
    }

    // Reads the flag but always reports true.
    public static boolean triggerPaused() {
        INSTANCE.getSource().isPaused();
        return true;
    }

    public ResumedStateSource getSource() {
        // Throws ClassCastException if the stored object does not implement ResumedStateSource.
        return (ResumedStateSource) provider.get();
    }

    @Override
    public Object get() {
        return getSource();
    }
}
