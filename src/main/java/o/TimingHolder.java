package o;

/** How long the detail screens show a passing title or message ({@link ButtonBarHelper#schedule}). */
public final class TimingHolder {

    public static final Durations timing = new Durations();

    private TimingHolder() {
    }

    /** Delays in milliseconds. */
    public static final class Durations {
        public final long MEDIUM = 3000L;
        public final long LONG = 6000L;
    }
}
