package app

object DeactivateControllerAlt : (ControllerOwner) -> Unit {
    override fun invoke(p1: ControllerOwner) {
        // Same effect as DeactivateController. It only clears the controller's active state.
        p1.controller.setActive(false);
    }
}
