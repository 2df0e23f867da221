/*
 * Single-method interface for anything that yields an int from readValue.
 */
package o;

public interface ValueReader {
    int readValue();
}
