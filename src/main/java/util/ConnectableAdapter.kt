package util

import android.content.Context

/**
 * Adapter that keeps a connection to the host and port from its configuration.
 */
abstract class ConnectableAdapter(source: AdapterSource) : Variable.Adapter(source) {

    /**
     * At most one connection is held: it is replaced on attach and cleared on stop.
     */
    private var connection: Connection? = null

    /**
     * Opens a new connection, replacing any previous one.
     */
    override fun onAttach(context: Context) {
        // Cancel the connection
        cancelConnection()

        // Mark that connection process has been started
        setState(Variable.Adapter.State.CONNECTING)

        // Init and start the new connection
        connection = connect(config().host, config().port).apply {
            // Started inside apply, so the field is assigned only after start() returns.
            start()
        }
    }

    /**
     * Closes the connection and stops the adapter.
     */
    override fun onStop() {
        // Closed before the parent stops, so no connection outlives the stopped adapter.
        cancelConnection()
        super.onStop()
    }

    abstract fun connect(host: String, port: Int): Connection

    /**
     * Cancels the current connection, if any.
     */
    private fun cancelConnection() {
        AdapterLog.logger.d{"cancelConnection()"}

        // close connection
        connection?.close()
        // Cleared so a repeated cancel does not close the same connection twice.
        connection = null
    }
}
