/*
 * Merges two callback interfaces into one type, adding no members.
 */
package o;

public interface CompositeCallback extends DualScreenCallbacks, LifecycleHooks
{
}
