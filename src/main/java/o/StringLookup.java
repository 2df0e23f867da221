/*
 * Maps one string to another through a single lookup method.
 */
package o;

public interface StringLookup {
    String lookup(String str);
}
