package o;

/**
 * The thread that owns the reusable result buffers of the hit tests: the first thread that runs a
 * test takes it, and only that thread reuses a cached buffer; other threads get fresh ones.
 */
final class ThreadOwner {

    static volatile Thread thread;

    private ThreadOwner() {
    }

    static void setThread(Thread owner) {
        thread = owner;
    }
}
