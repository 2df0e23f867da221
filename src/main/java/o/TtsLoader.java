package o;

/**
 * Runs a {@link LoaderCallback}'s onLoad on a background thread (the text-to-speech engine is
 * slow to create).
 */
public class TtsLoader {

    private final LoaderCallback callback;
    private final Object tag;
    private Thread thread;

    public TtsLoader(LoaderCallback callback, Object tag) {
        this.callback = callback;
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void start() {
        thread = new Thread(() -> callback.onLoad(this), "TtsLoader");
        thread.start();
    }

    public void reset() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        callback.onReset();
    }
}
