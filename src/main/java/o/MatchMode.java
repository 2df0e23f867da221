package o;

/**
 * Mode of a store provider record ({@link PullProvider}), persisted by name().
 */
public enum MatchMode {
    UNDEFINED
}
