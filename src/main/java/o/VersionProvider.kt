package o

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composer
import lib.UiComposer

/**
 * A single shared instance is used as the version source for RemoteActionCompatParcelizer.
 */
internal class VersionProvider : (Composer, Int) -> WindowInsets {

    override fun invoke(refresh: Composer, value: Int): WindowInsets {
        // Start call paired with endReplaceGroup() after the version is read.
        refresh.startReplaceGroup(-726634786)
        val version = UiComposer(refresh).call { Version.current() }
        refresh.endReplaceGroup()
        return version
    }

    companion object {
        /** Shared access to instance of this component. */
        val instance = VersionProvider()
    }
}
