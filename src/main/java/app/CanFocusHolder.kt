/*
 * Stores one canFocus flag that throws IllegalStateException when read before being set; reset
 * makes it unset again.
 */
package app

@Suppress("unused")
internal object CanFocusHolder : BooleanState {
    private var value: Boolean? = null
    override var canFocus: Boolean
        get() = value ?: throw IllegalStateException("canFocus is read before it is written")
        set(value) {
            this.value = value
        }

    val isInitialized get() = value != null

    fun reset() {
        value = null
    }
}
