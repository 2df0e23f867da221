/*
 * Two-argument callback returning nothing; ApiMethod.Builder stores one as its executor.
 */
package o;

public interface PairConsumer<A, B> {
   void accept(A first, B second);
}
