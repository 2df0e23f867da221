package o;

/**
 * Element type added to criteria to filter the testing criteria.
 */
enum MapElementType {

    /**
     * ANY is a value of its own; NodeMatcher and WayMatcher reject it.
     */
    ANY,

    NODE,

    WAY
}
