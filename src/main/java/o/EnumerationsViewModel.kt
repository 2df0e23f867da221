@file:JvmName("EnumerationsViewModel")

package o

/** Action used when no real dialog action is available; does nothing. */
val emptyDialogAction: (AddEditRuleDialog) -> Unit = {}

/**
 * Readable anywhere but assignable only within this file.
 */
var dialogActionsEnabled: Boolean = false
    private set

/**
 * Surrounds [wrapped] with a start element carrying [dialogAction] and its end element.
 */
fun wrapWithMarkers(
    base: Defined,
    dialogAction: (AddEditRuleDialog) -> Unit,
    wrapped: Defined
): Defined {
    // The same instance supplies the start element and, through end, its matching end element.
    val keyModule = EnumerationSelectionViewModel_HiltModules(dialogAction)
    // Order matters: base, start element, wrapped, then end element.
    return base
        .chain(keyModule)
        .chain(wrapped)
        .chain(keyModule.end)
}
