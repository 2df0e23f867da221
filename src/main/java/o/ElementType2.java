package o;

/**
 * Element type added to criteria to filter the testing criteria.
 */
enum ElementType2 {

    /**
     * ANY is a value of its own; NodeMatcher and WayMatcher reject it.
     */
    ANY,

    NODE,

    WAY
}
