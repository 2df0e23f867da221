/*
 * Returns an element's start plus duration, multiplied by one million.
 */
package o;

public final class DurationCalculator<V extends TextStyle> {
	public static long computeDurationMicros(TimedElement curr, TextStyle para, TextStyle accum, TextStyle nextObj) {
		return (curr.getStart() + curr.getDuration()) * 1000_000L;
	}
}
