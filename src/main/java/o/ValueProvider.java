/*
 * Single-method supplier of an untyped Object; callers cast the result to the type they expect.
 */
package o;

public interface ValueProvider {
   java.lang.Object get();
}
