package o

/**
 * Opens the connection of a new sensor (ReferenceScreen) at tap time, not when the handler is
 * built.
 */
internal class ReconnectActionHandler(
    private val fragment: CorrectionInfo
) : () -> Unit {

    override fun invoke() {
        val device = ReferenceScreen()
        device.open(fragment.requireMainActivity())
    }
}
