/*
 * An Action that does nothing when executed and always reports itself available.
 */
package app

class EmptyAction : Action {

    override fun execute() {
        // do nothing
    }

    override fun isAvailable(): Boolean {
        return true
    }
}
