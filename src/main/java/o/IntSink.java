/*
 * Callback that takes a named int value and returns a boolean.
 */
package o;

public interface IntSink {
    boolean accept(String name, int value);
}
