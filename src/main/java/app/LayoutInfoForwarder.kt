package app

import androidx.window.extensions.layout.WindowLayoutInfo

// Hands every WindowLayoutInfo on to the receiver of its Context.
internal class LayoutInfoForwarder(private val receiver: ExtensionLayoutBackend.ContextReceiver) : (WindowLayoutInfo) -> Unit {
    override fun invoke(windowLayoutInfo: WindowLayoutInfo) {
        // This runs under the receiver's lock, the same as a direct vendor callback.
        this.receiver.write(windowLayoutInfo)
    }
}
