/*
 * Subclass of AbstractMarker holding two private flags, both initially false.
 */
package o;

public final class PendingAction extends AbstractMarker
{
    private boolean started = false;
    private boolean cancelled = false;
}
