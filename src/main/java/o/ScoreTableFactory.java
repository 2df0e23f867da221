/*
 * Provider that creates a new, empty ScoreTable on each get call.
 */
package o;

public final class ScoreTableFactory implements ValueProvider {
    @Override
    public final Object get() {
        return new ScoreTable();
    }
}
