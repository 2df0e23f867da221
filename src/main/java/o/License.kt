package o

import com.dradenia.android.library.license.data.network.model.LicenseDeviceResponseEntity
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

        /**
         * State given by the licence stored for this device ([device]) at time [now] (ms): FULL
         * while it has a key and is valid, NONE once it has expired.
         */
        @JvmStatic
        fun from(device: LicenseDeviceResponseEntity, now: Long = System.currentTimeMillis()): License {
            val valid = device.licenseKey.isNotBlank() && now < device.licenseValidTill
            return License(if (valid) Level.FULL else Level.NONE)
        }
    }
}
