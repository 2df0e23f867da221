package o

import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper

/** Makes the input connection of an editor. */
fun interface InputConnectionFactory {
    fun createInputConnection(info: EditorInfo?): InputConnection
}

/**
 * Input connection handed to an editor: forwards to [target] until disposed; [onClosed] runs when
 * the editor closes it.
 */
class DisposableInputConnection(
    target: InputConnection,
    private val onClosed: () -> Unit
) : InputConnectionWrapper(target, true) {

    private var disposed = false

    /** Closes the connection to [target] once. */
    fun dispose() {
        if (!disposed) {
            disposed = true
            super.closeConnection()
        }
    }

    override fun closeConnection() {
        dispose()
        onClosed()
    }
}
