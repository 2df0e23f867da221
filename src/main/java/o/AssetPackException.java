/*
 * Listener whose every callback does nothing. Because the class is not final, subclasses can
 * override only the callbacks they need.
 */
package o;

public class AssetPackException implements ListenerHost.Listener {
    @Override // o.ListenerHost.Listener
    public void onStart(ListenerHost listenerHost) {
    }

    @Override // o.ListenerHost.Listener
    public void onEnd(ListenerHost listenerHost) {
    }

    @Override // o.ListenerHost.Listener
    public void onCancel(ListenerHost listenerHost) {
    }

    @Override // o.ListenerHost.Listener
    public void onPause(ListenerHost listenerHost) {
    }

    @Override // o.ListenerHost.Listener
    public void onResume(ListenerHost listenerHost) {
    }
}
