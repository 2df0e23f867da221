package o;

/**
 * Callback of a {@link TtsLoader}: onLoad runs on the loader's thread, onReset when it is dropped.
 */
public interface LoaderCallback {

    void onLoad(TtsLoader loader);

    void onReset();
}
