/*
 * Abstract comparable base; of wraps a string in a new Identifier, and subclasses supply read.
 */
package o;

public abstract class Name2 implements Comparable {
    public static Identifier of(String str) {
        return new Identifier(str);
    }

    protected abstract int read();
}
