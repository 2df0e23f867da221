package o

/**
 * Forwards a tap to the fragment's IconCompatParcelizer().
 */
internal class DisconnectActionHandler(
    private val fragment: CorrectionInfo
) : () -> Unit {

    override fun invoke() {
        fragment.IconCompatParcelizer()
    }
}
