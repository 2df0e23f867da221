/*
 * Emits one node for a Modifier by driving the Composer through a fixed call sequence. It opens
 * keyed groups, then creates the node from FileEntity's factory or reuses it. Next it writes
 * applier, tag and the modifier-derived updateNode into it through an updater. Last it updates the
 * stored invalid value and closes the groups. The calls must keep this order, because each later
 * step reads state left by the earlier ones.
 */
package app

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import o.FileEntity
import o.component2
import o.component6
import o.isConsumed
import o.setActivated
import o.setMenuItemBgColor

// Emits a leaf layout node that carries the given modifier.
public fun Round(
    value: Modifier,
    code: Composer,
    i: Int,
) {
    code.RemoteActionCompatParcelizer(-72882467)
    val applier = isConsumed.IconCompatParcelizer
    code.RemoteActionCompatParcelizer(544976794)
    val invalid = component6.read(code, 0)
    val updateNode = setActivated.read(code, value)
    val tag = code.`PlaybackStateCompat$CustomAction`()
    val factory = FileEntity.write()
    code.RemoteActionCompatParcelizer(1405779621)
    if (code.`MediaSessionCompat$ResultReceiverWrapper`() !is component2<*>) {
        component6.IconCompatParcelizer()
    }
    code.addOnPictureInPictureModeChangedListener()
    // The factory runs through the composer's lambda only when this check is true. Otherwise the
    // alternative composer call runs and no new node is built.
    if (code.PlaybackStateCompat()) {
        code.RemoteActionCompatParcelizer { factory() }
    } else {
        code.addOnMultiWindowModeChangedListener()
    }
    val updater = setMenuItemBgColor.RemoteActionCompatParcelizer(code)
    setMenuItemBgColor.RemoteActionCompatParcelizer(updater, applier, FileEntity.RemoteActionCompatParcelizer())
    setMenuItemBgColor.RemoteActionCompatParcelizer(updater, tag, FileEntity.`MediaBrowserCompat$MediaItem`())
    setMenuItemBgColor.RemoteActionCompatParcelizer(updater, updateNode, FileEntity.`MediaBrowserCompat$SearchResultReceiver`())
    val setCompositeKeyHash = FileEntity.read()
    // The value and setCompositeKeyHash are rewritten only when the updater's flag is set or its
    // stored value differs from invalid. An unchanged value skips the write.
    if (updater.PlaybackStateCompat() || updater.initViewTreeOwners() != invalid) {
        updater.write(invalid)
        updater.IconCompatParcelizer(invalid, setCompositeKeyHash)
    }
    code.`MediaBrowserCompat$SearchResultReceiver`()
    code.MediaDescriptionCompat()
    code.MediaDescriptionCompat()
    code.MediaDescriptionCompat()
}
