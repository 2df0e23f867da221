/*
 * Returns ContextElement's shared key, cast to ElementContext.Key, whatever frame is given.
 */
package o;

public final class ContextProvider {
    static {
        ContextElement.Key key = ContextElement.KEY;
    }

    public static ElementContext.Key keyOf(ContextElement frame) {
        return (ElementContext.Key) ContextElement.KEY;
    }

}
