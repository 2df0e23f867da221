package o;

/**
 * An element shown for a time: its start and its duration, in seconds, as
 * o/DurationCalculator.java reads them to work out the element's end in microseconds.
 */
public interface TimedElement {

    /** Start of the element, in seconds. */
    long getStart();

    /** How long the element lasts, in seconds. */
    long getDuration();
}
