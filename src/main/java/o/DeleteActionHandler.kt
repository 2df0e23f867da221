package o

/**
 * Passes the device to the delete path; no fragment is needed.
 */
internal class DeleteActionHandler(
    private val device: Reflector
) : () -> Unit {

    override fun invoke() {
        isUpperCase.RemoteActionCompatParcelizer_3.read(device)
    }
}
