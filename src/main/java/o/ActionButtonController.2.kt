/*
 * Declares the contract for an action button: visibility, enabled state and error reporting.
 */
package o

interface ActionButtonController: ParentReferenceEntity {
    fun isVisible(): Boolean
    fun isEnabled(): Boolean
    fun onError(exception: ActionButtonError)
}
