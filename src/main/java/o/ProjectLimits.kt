package o

/**
 * Limits of the projects the app's licence allows: how many projects may be fully used at once
 * (the others may only be exported).
 */
class ProjectLimits(val maxCount: Int) {

    companion object {

        // without a licence one project is fully usable
        private const val FREE_MAX_COUNT = 1

        /**
         * Limits for the licence the app has now.
         */
        @JvmStatic
        fun current(): ProjectLimits {
            return if (LicenseHolder.get().data != null) {
                ProjectLimits(Int.MAX_VALUE)
            } else {
                ProjectLimits(FREE_MAX_COUNT)
            }
        }
    }

    /** How many projects can be fully used. */
    fun maxProjects(): Int = maxCount
}
