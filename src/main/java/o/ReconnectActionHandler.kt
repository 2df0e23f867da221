package o

/**
 * Resolves the device at tap time through writeReference(), not when the handler is built.
 */
internal class ReconnectActionHandler(
    private val fragment: CorrectionInfo
) : () -> Unit {

    override fun invoke() {
        val device = writeReference()
        getGroup.IconCompatParcelizer(device, fragment.ActivityResult(), null, 2, null)
    }
}
