/*
 * When invoked, marks the owner's controller inactive by passing false to setActive.
 */
package app

object DeactivateController : (ControllerOwner) -> Unit {
    override fun invoke(name: ControllerOwner) {

        name.controller.setActive(false)
    }
}
