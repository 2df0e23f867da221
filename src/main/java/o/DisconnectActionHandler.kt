package o

/**
 * Forwards a tap to the fragment's close().
 */
internal class DisconnectActionHandler(
    private val fragment: CorrectionInfo
) : () -> Unit {

    override fun invoke() {
        fragment.close()
    }
}
