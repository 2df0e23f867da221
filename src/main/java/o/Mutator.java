/*
 * One-method interface whose implementations act when handed another Mutator instance.
 */
package o;

public interface Mutator {
    void mutate(Mutator animator);
}
