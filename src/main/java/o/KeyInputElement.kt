package o

/**
 * Forwards every event unchanged to the handler given at construction.
 */
private class KeyInputElement(
    private val handler: AvailableItemHandler,
) : NtripCasterParams {
    override fun sendEvent(item: AvailableItem) {
        handler.dispatch(item)
    }
}
