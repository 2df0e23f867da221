package o;

public final class Benchmark {

    /**
     * The argument is ignored; the static Lifecycle instance is returned.
     */
    public static Lifecycle read(ProgressHandler progressHandler) {
        return Lifecycle.instance;
    }

    static {
        // forces initialization of the holder class
        Lifecycle.Holder.Listener listener = Lifecycle.Holder.listener;
    }
}
