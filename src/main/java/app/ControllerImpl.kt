/*
 * Prepares the controller registry before the base initialization runs.
 */
package app

class ControllerImpl(controller: Controller) : ControllerBase(controller) {

    override fun initialize() {
        ControllerRegistry.prepare()
        super.initialize()
    }
}
