/*
 * A function object that sets the owner controller's active state to false.
 */
package app

object DeactivateControllerAlt : (ControllerOwner) -> Unit {
    override fun invoke(owner: ControllerOwner) {
        owner.controller.setActive(false);
    }
}
