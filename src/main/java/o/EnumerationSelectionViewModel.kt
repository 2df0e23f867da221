package o

import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

/**
 * Hands out input connections, disposing the previous one each time.
 */
internal final class EnumerationSelectionViewModel(
    /** Creates the underlying input connection for an editor. */
    private val connectionFactory: InputConnectionFactory,
    /** Runs when the editor closes a connection handed out here. */
    private val onDismiss: () -> Unit
) {

    /**
     * Guards the disposed check and the replacement of the current connection.
     */
    private val LOCK = Any()

    /** The connection handed out last; disposed before a new one is created. */
    private var currentConnection: DisposableInputConnection? = null

    /** Whether this instance no longer hands out connections. */
    private var disposed = false

    /**
     * @return `true` while new input connections can still be created.
     */
    fun isActive(): Boolean = !this.disposed

    /**
     * Creates a new input connection for the given editor.
     *
     * @param info The editor information.
     * @return The new connection, or `null` once this instance is disposed.
     */
    fun openInputConnection(info: EditorInfo?): InputConnection? {
        synchronized(LOCK) {
            if (!this.disposed) {
                // The previous connection is disposed first, so at most one connection stays live.
                currentConnection?.dispose()
                return DisposableInputConnection(
                    connectionFactory.createInputConnection(info),
                    onDismiss
                ).also { currentConnection = it }
            }
        }
        // Reached only once disposed; the last connection is left as it is.
        return null
    }
}
