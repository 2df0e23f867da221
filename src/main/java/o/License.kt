package o

import com.dradenia.locus.features.licenseDradenia.entities.LicenseEntity

/**
 * State of the app's licence as the main screen reads it: its [level] and, when known, the
 * licence it comes from.
 */
class License(
    val level: Level,
    val entity: LicenseEntity? = null
) {

    /**
     * What the licence allows.
     */
    enum class Level {
        /** No valid licence. */
        NONE,
        /** Trial period. */
        TRIAL,
        /** Full licence. */
        FULL
    }

    companion object {

        /**
         * State given by [entity] at time [now] (ms): FULL for an activated licence within its
         * validity, TRIAL for such a trial licence, NONE otherwise.
         */
        @JvmStatic
        fun from(entity: LicenseEntity, now: Long = System.currentTimeMillis()): License {
            val valid = entity.activated &&
                    (!entity.validFromDefined || entity.validFrom <= now) &&
                    (!entity.validTillDefined || now <= entity.validTill)
            val level = when {
                !valid -> Level.NONE
                entity.licenseType.contains("trial", ignoreCase = true) -> Level.TRIAL
                else -> Level.FULL
            }
            return License(level, entity)
        }
    }
}
