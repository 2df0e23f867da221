package o

import android.os.Build
import androidx.work.OverwritingInputMerger

/**
 * A work request created by its [Builder].
 */
class OneTimeRequest internal constructor(builder: Builder) : setDtrRts(
    builder.`MediaBrowserCompat$ItemReceiver`(),
    builder.`MediaBrowserCompat$SearchResultReceiver`(),
    builder.MediaMetadataCompat()
) {

    /**
     * Builds a [OneTimeRequest].
     */
    class Builder : setDtrRts.write<Builder, OneTimeRequest> {

        /**
         * Creates a `Builder` for the provided worker class.
         */
        constructor(workerClass: Class<out countPorts>) : super(workerClass) {
            // Default input merger is the overwriting one; a later builder call may replace it.
            `MediaBrowserCompat$SearchResultReceiver`().`MediaSessionCompat$Token` = OverwritingInputMerger::class.java.name
        }

        override fun IconCompatParcelizer(): OneTimeRequest {
            // Backoff criteria can't be combined with an idle mode job.
            if (`MediaBrowserCompat$MediaItem`() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above, this combination throws IllegalArgumentException instead of
                // building.
                if (`MediaBrowserCompat$SearchResultReceiver`().`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$ItemReceiver`()) {
                    throw IllegalArgumentException(
                        "Cannot set backoff criteria on an idle mode job"
                    )
                }
            }
            return OneTimeRequest(this)
        }

        override fun RemoteActionCompatParcelizer(): Builder {
            // Returns the same instance so that chained calls keep the concrete Builder type.
            return this;
        }
    }

    companion object {

        /**
         * Creates a [OneTimeRequest] for the specified worker class with default
         * configuration.  See [Builder] for ways to specify custom configuration.
         */
        @JvmStatic
        fun from(c: Class<out countPorts>): OneTimeRequest {
            // Shortcut for building with defaults only; the same validation as the Builder
            // applies.
            return Builder(c).MediaDescriptionCompat()
        }
    }
}
