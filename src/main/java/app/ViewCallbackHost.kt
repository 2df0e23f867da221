package app

/**
 * Takes the [ViewCallback]s to tell.
 */
interface ViewCallbackHost {
    fun register(callback: ViewCallback)
}
