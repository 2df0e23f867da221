package o;

import java.util.concurrent.atomic.AtomicReference;

public enum ServiceLocator implements ComponentAccessor {
    INSTANCE;

    /**
     * Shared across all callers. getComponent returns null until a component is stored here.
     */
    private static final AtomicReference component = new AtomicReference(null);

    @Override
    public final Component getComponent() {
        return (Component) component.get();
    }

    /**
     * The component stored here; until one is stored, the store of the tracks' preview images
     * ({@link TrackPreviewCache}), which the track screens ask for.
     */
    public static Component get() {
        component.compareAndSet(null, new TrackPreviewCache());
        return INSTANCE.getComponent();
    }
}
