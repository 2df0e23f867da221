/*
 * Thrown for a lone surrogate; the message gives its index and the input length.
 */
package o;

final class UnpairedSurrogateException extends IllegalArgumentException {
    UnpairedSurrogateException(int index, int length) {
        super("Unpaired surrogate at index " + index + " of " + length);
    }
}
