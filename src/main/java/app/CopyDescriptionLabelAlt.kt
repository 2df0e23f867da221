/*
 * Copies the owner controller's description into that controller's label when invoked.
 */
package app

object CopyDescriptionLabelAlt : (ControllerOwner) -> Unit {
    override fun invoke(name: ControllerOwner) {

        name.controller.setLabel(name.controller.description)
    }
}
