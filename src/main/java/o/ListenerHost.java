package o;

/**
 * Something that runs and tells its {@link Listener} when it starts, ends, is cancelled, paused
 * or resumed.
 */
public interface ListenerHost {

    interface Listener {
        void onStart(ListenerHost listenerHost);

        void onEnd(ListenerHost listenerHost);

        void onCancel(ListenerHost listenerHost);

        void onPause(ListenerHost listenerHost);

        void onResume(ListenerHost listenerHost);
    }
}
