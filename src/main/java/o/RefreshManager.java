package o;

/**
 * Refresh of what shows the stored points and tracks after their visibility settings changed.
 */
public final class RefreshManager {

    public static final RefreshManager INSTANCE = new RefreshManager();

    private RefreshManager() {
    }

    /** The refresher of the running program. */
    public RefreshManager get() {
        return this;
    }

    /** Tells the listeners of {@link ChangeNotifier} to show the new state. */
    public void refresh() {
        ChangeNotifier.INSTANCE.notifyChanged();
    }
}
