package o;

/**
 * Common enumeration for three state values - YES, NO, and ANY.
 */
public enum TriState {
    /**
     * Declaration order fixes the ordinals: ANY 0, NO 1, YES 2.
     */
    ANY,
    NO,
    YES,
}
