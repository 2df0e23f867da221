/*
 * An Executor that can also report through isActive whether it is active.
 */
package o;

import java.util.concurrent.Executor;

public interface ApplicationContextModule extends Executor {
    boolean isActive();
}
