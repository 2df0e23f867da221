/*
 * Combines ServiceProvider, ServiceListener and ServiceState into one type without adding members.
 */
package o;

public interface TrackService extends ServiceProvider, ServiceListener, ServiceState {
}
