/*
 * Holds one shared instance; the private constructor prevents creating others.
 */
package o;

public final class Holder {
    public static final Holder INSTANCE = new Holder();

    private Holder() {
    }
}
