/*
 * A function object that disables the owner's controller through setEnabled(false).
 */
package app

object DisableEnabledAlt : (ControllerOwner) -> Unit {
    override fun invoke(name: ControllerOwner) {

        name.controller.setEnabled(false)
    }
}
