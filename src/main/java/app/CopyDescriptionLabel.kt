package app

object CopyDescriptionLabel : (ControllerOwner) -> Unit {
    override fun invoke(p1: ControllerOwner) {
        // Reads description at call time, so later changes show on the next call.
        p1.controller.setLabel(p1.controller.description);
    }
}
