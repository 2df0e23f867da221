/*
 * Pairs each premium subscription state with an integer code, with UNDEFINED at -1 as the
 * fallback.
 */
package com.dradenia.android.library.store.data.network.model.dto.purchase

enum class PremiumSubsStateDto(val code: Int) {
    UNDEFINED(-1),
    ACTIVE(2),
    CANCELED(3),
    ON_HOLD(5),
    IN_GRACE_PERIOD(6),
    PAUSED(10),
    PAUSE_SCHEDULE_CHANGED(11),
    REVOKED(12),
    EXPIRED(13);

    companion object {
        /**
         * Scans values() in order and returns the first entry whose code matches, so an unknown
         * code such as 4 yields UNDEFINED, as does -1.
         */
        fun fromCode(code: Int): PremiumSubsStateDto {
            for (elem in values()) {
                if (elem.code == code) {
                    return elem
                }
            }
            return UNDEFINED
        }
    }
}
