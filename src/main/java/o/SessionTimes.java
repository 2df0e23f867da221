/*
 * Mutable holder of five long millisecond timing values, all defaulting to zero.
 */
package o;

public final class SessionTimes {
    long activeMillis;
    long durationMillis;
    long endMillis;
    long pausedMillis;
    long startMillis;
}
