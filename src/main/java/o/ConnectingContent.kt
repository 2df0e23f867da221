package o

import androidx.compose.runtime.Composer

internal class ConnectingContent(
    private val device: Reflector
) : (Composer, Int) -> Unit {

    /**
     * Skipped on the same 0xb equals 2 rule; otherwise it shows the device's text as the headline.
     */
    override fun invoke(refresh: Composer, value: Int) {
        if ((value and 0xb) == 2 && refresh.skipping) {
            refresh.skipToGroupEnd()
            return
        }
        setForceDark.RemoteActionCompatParcelizer(
            isAlgorithmicDarkeningAllowed.read(device.RemoteActionCompatParcelizer()),
            0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null,
            refresh,
            isAlgorithmicDarkeningAllowed.read.RemoteActionCompatParcelizer,
            0,
            4094
        )
    }
}
