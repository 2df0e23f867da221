package o;

/** Marker type used to construct a {@link BlockingCompletionListener}. */
public final class CompletionToken {}
