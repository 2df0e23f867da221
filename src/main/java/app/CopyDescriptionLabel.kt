/*
 * Sets the owner controller's label to that controller's current description.
 */
package app

object CopyDescriptionLabel : (ControllerOwner) -> Unit {
    override fun invoke(owner: ControllerOwner) {
        owner.controller.setLabel(owner.controller.description);
    }
}
