package app

/**
 * Owner of a [Controller] state: whether it is active and enabled, its label and its description.
 * The compiled lambdas `DeactivateController`, `DisableEnabled` and `CopyDescriptionLabel` (and
 * their `Alt` twins) act on it.
 */
interface ControllerOwner {
    val controller: Controller

    class Controller(description: CharSequence? = null) {
        var description: CharSequence? = description
        private var label: CharSequence? = null
        private var active = false
        private var enabled = true

        fun label(): CharSequence? = label

        fun isActive(): Boolean = active

        fun isEnabled(): Boolean = enabled

        fun setLabel(label: CharSequence?) {
            this.label = label
        }

        fun setActive(active: Boolean) {
            this.active = active
        }

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }
    }
}
