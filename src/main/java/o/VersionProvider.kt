package o

import androidx.compose.runtime.Composer

/**
 * A single shared instance is used as the version source for RemoteActionCompatParcelizer.
 */
internal class VersionProvider : (Composer, Int) -> Version {

    override fun invoke(refresh: Composer, value: Int): Version {
        // Start call paired with MediaDescriptionCompat() after the version is read.
        refresh.RemoteActionCompatParcelizer(-726634786)
        val version = Version.write.`MediaBrowserCompat$CustomActionResultReceiver`(refresh, 8)
        refresh.MediaDescriptionCompat()
        return version
    }

    companion object {
        /** Shared access to instance of this component. */
        val instance = VersionProvider()
    }
}
