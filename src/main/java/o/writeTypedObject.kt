/*
 * Declares two Composer-based members and a companion whose helpers choose values from a level
 * that getExpiryMillisTrans computes for a timestamp, with useTrial picking the branch.
 */
package o

import androidx.compose.runtime.Composer

interface writeTypedObject {

    fun IconCompatParcelizer(
        scope: Composer,
        flags: Int
    ): IBRouterService

    fun read(
        scope: Composer,
        flags: Int
    ): Long

    companion object RemoteActionCompatParcelizer {

        // keeps the value unless the flag is off and the level is below half
        fun read(
            timestamp: Long,
            useTrial: Boolean
        ): Long {
            val currentLevel = getExpiryMillisTrans.`MediaBrowserCompat$CustomActionResultReceiver`(timestamp)
            // At a level of exactly 0.5 the timestamp is kept.
            return if (!useTrial && currentLevel < 0.5) {
                getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$ItemReceiver`()
            } else {
                timestamp
            }
        }

        /**
         * With useTrial, a level above 0.5 selects `access$100`.write() and a level of 0.5 or
         * below selects read(). Without useTrial, no level is computed.
         */
        fun write(currentTimestamp: Long, useTrial: Boolean): IBRouterService {
            return if (useTrial) {
                if (getExpiryMillisTrans.`MediaBrowserCompat$CustomActionResultReceiver`(currentTimestamp) > 0.5) {
                    `access$100`.write()
                } else {
                    `access$100`.read()
                }
            } else {
                `access$100`.RemoteActionCompatParcelizer()
            }
        }
    }
}
