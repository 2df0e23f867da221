package o

/**
 * Opens the edit path for one device through the fragment's ActivityResult.
 */
internal class EditActionHandler(
    private val fragment: CorrectionInfo,
    private val device: Reflector
) : () -> Unit {

    override fun invoke() {
        provide.onPanelClosed.read(fragment.ActivityResult(), device)
    }
}
