package o;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens' pages that wait for results of screens started on their behalf: a page is registered
 * while it is shown (onResume to onStop), and a screen started for it (see
 * {@link ActivityLauncher#openLocation}) is started through the last one registered, so that its
 * result comes back to that page's onActivityResult.
 */
public class ActivityResultHelper {

    private static final ActivityResultHelper INSTANCE = new ActivityResultHelper();

    private final List<Fragment> registered = new ArrayList<>();

    public static ActivityResultHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Fragment fragment) {
        registered.remove(fragment);
        registered.add(fragment);
    }

    public synchronized void unregister(Fragment fragment) {
        registered.remove(fragment);
    }

    /** The page registered last, null when none is. */
    public synchronized Fragment getCurrent() {
        return registered.isEmpty() ? null : registered.get(registered.size() - 1);
    }
}
