/*
 * An empty final class, accepted by the BufferedZigZagReader constructor.
 */
package o;

public final class ReaderOptions {
}
