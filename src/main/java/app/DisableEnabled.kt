/*
 * Turns the given owner's controller off by calling setEnabled with false.
 */
package app

object DisableEnabled : (ControllerOwner) -> Unit {
    override fun invoke(name: ControllerOwner) {

        name.controller.setEnabled(false)
    }
}
