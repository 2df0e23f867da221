/*
 * Five route guidance kinds, each flagged as guide or navigation, forward or reverse.
 */
package app

enum class GuidanceType private constructor(
        // general information about route type
        private val isGuide: Boolean, val isNavigation: Boolean, val isReverse: Boolean) {

    TYPE_GUIDE(true, false,
            false),
    TYPE_GUIDE_REVERSE(true, false,
            true),
    TYPE_NAVIGATION(false, true, false),
    TYPE_NAVIGATION_REVERSE(false, true,
            true),
    /**
     * Flags match TYPE_NAVIGATION, so only identity distinguishes simulation.
     */
    TYPE_NAVIGATION_SIMULATE(false, true,
            false);
}
