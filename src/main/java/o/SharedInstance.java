/*
 * Stateless eager singleton whose private constructor leaves getInstance as the only access.
 */
package o;

public final class SharedInstance {

    private static final SharedInstance INSTANCE = new SharedInstance();

    private SharedInstance() {
    }

    public static SharedInstance getInstance() {
        return INSTANCE;
    }
}
