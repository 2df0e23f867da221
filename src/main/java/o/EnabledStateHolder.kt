/*
 * Holds a mutable enabled flag that picks what `MediaSessionCompat$Token`() returns. While enabled
 * it returns enabledState, built once at construction from
 * setFirstHorizontalStyle.MediaMetadataCompat() and TRUE; otherwise it returns
 * getFolder.IconCompatParcelizer(). updateEnabled changes the flag for later calls only.
 */
package o

import androidx.compose.ui.Modifier

internal class EnabledStateHolder(
    private var enabled: Boolean,
) : Modifier.RemoteActionCompatParcelizer(), getValue {
    private val enabledState: getCreatedDateTime = getFolder.RemoteActionCompatParcelizer(
        aWf.RemoteActionCompatParcelizer(
            setFirstHorizontalStyle.MediaMetadataCompat(),
            java.lang.Boolean.TRUE,
        ),
    )

    override fun `MediaSessionCompat$Token`(): getCreatedDateTime =
        if (enabled) {
            enabledState
        } else {
            getFolder.IconCompatParcelizer()
        }

    fun updateEnabled(value: Boolean) {
        enabled = value
    }

    override fun `MediaBrowserCompat$CustomActionResultReceiver`(value: getResource<*>): Any? =
        getLastModifiedDateTime.write(this, value)
}
