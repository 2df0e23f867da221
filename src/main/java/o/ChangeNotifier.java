package o;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners (the map and the open lists) that stored points or tracks changed, so
 * they show the new state.
 */
public final class ChangeNotifier {

    public static final ChangeNotifier INSTANCE = new ChangeNotifier();

    /** The same instance, under the name Kotlin callers use. */
    public static final ChangeNotifier instance = INSTANCE;

    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    private ChangeNotifier() {
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /** Data changed: every listener runs. */
    public void notifyChanged() {
        for (Runnable r : listeners) {
            r.run();
        }
    }
}
