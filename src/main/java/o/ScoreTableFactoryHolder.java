/*
 * Holds one shared ScoreTableFactory that get always returns.
 */
package o;

final class ScoreTableFactoryHolder {
    private static final ScoreTableFactory FACTORY = new ScoreTableFactory();

    static ScoreTableFactory get() {
        return FACTORY;
    }
}
