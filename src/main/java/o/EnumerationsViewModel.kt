@file:JvmName("EnumerationsViewModel")

package o

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.InspectorInfo

/** Action used when no real dialog action is available; does nothing. */
val emptyDialogAction: (InspectorInfo) -> Unit = {}

/**
 * Readable anywhere but assignable only within this file.
 */
var dialogActionsEnabled: Boolean = false
    private set

/**
 * Surrounds [wrapped] with a start element carrying [dialogAction] and its end element.
 */
fun wrapWithMarkers(
    base: Modifier,
    dialogAction: (InspectorInfo) -> Unit,
    wrapped: Modifier
): Modifier {
    // The same instance supplies the start element and, through end, its matching end element.
    val keyModule = EnumerationSelectionViewModel_HiltModules(dialogAction)
    // Order matters: base, start element, wrapped, then end element.
    return base
        .then(keyModule)
        .then(wrapped)
        .then(keyModule.end)
}
