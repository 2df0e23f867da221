/*
 * Registers update listeners, reports module names, and starts install requests that return an
 * Integer task.
 */
package o;

import java.util.Set;

public interface ListenerRegistry {
    void register(StateUpdateListener stateUpdateListener);

    Set<String> getModuleNames();

    Task2<Integer> startInstall(SplitInstallRequest splitInstallRequest);
}
