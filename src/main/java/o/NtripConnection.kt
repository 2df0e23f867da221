package o

import com.dradenia.android.library.ntrip.R
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import app.Logger4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Connection of the NTRIP client to a caster, as the client model starts it: one [ModelSection] in
 * its stream mode ([ModelSection.ClientMode.NTRIP_CLIENT]) on the mount point of the caster
 * parameters; its state, status text and counts of received messages by type are handed on as
 * flows, its received correction data to the listeners.
 */
object NtripConnection {

    private val clientState = MutableStateFlow(ModelSection.State.INACTIVE)
    private val active = MutableStateFlow(false)
    private val status = MutableStateFlow("")
    private val stats = MutableStateFlow(HashMap<Int, Int>())

    /** Listeners of the received correction data. */
    private val listeners = ArrayList<(ByteArray) -> Unit>()

    @Volatile
    private var client: Client? = null

    internal fun state(): StateFlow<ModelSection.State> = clientState

    fun activeState(): StateFlow<Boolean> = active

    fun statusText(): StateFlow<String> = status

    /** Count of received messages by message type. */
    fun messageStats(): StateFlow<HashMap<Int, Int>> = stats

    fun addListener(listener: (ByteArray) -> Unit) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun removeListener(listener: (ByteArray) -> Unit) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /**
     * Connect to the mount point of [params]; a running client is closed first.
     */
    fun connect(params: NtripCasterParams) {
        disconnect()
        stats.value = HashMap()
        active.value = true
        val c = Client(params)
        client = c
        c.connect()
    }

    /**
     * Connect [module]'s client to the caster of [config]; [onResult] is told whether the
     * connection was started (not without valid parameters).
     */
    fun connect(module: NtripModule, config: CasterConfig?, onResult: (Boolean) -> Unit) {
        Logger4.d("NtripConnection", "connect(${module.name}, ${config?.name})")
        if (config == null || !config.isValid()) {
            status.value = ResourceUtils.getString(R.string.ntr_state_terminated)
            onResult(false)
            return
        }
        connect(config)
        onResult(true)
    }

    /**
     * Close the running client.
     */
    fun disconnect() {
        val c = client
        client = null
        c?.destroy()
        active.value = false
        clientState.value = ModelSection.State.INACTIVE
        status.value = ResourceUtils.getString(ModelSection.State.INACTIVE.nameResId)
    }

    /** The client of one connection; a closed one tells nothing more. */
    private class Client(params: NtripCasterParams) :
        ModelSection(params, ClientMode.NTRIP_CLIENT, CoroutineScope(Dispatchers.IO)) {

        override fun onState(state: State) {
            if (client !== this) return
            clientState.value = state
            active.value = state.active
            // a client that ended on an error tells it
            status.value = lastError.message.takeIf { !state.active && lastError.isError && it.isNotBlank() }
                ?.toString() ?: ResourceUtils.getString(state.nameResId)
        }

        override fun onData(data: ByteArray) {
            if (client !== this) return
            stats.value = HashMap(scanner.value)
            val copy = synchronized(listeners) { ArrayList(listeners) }
            copy.forEach { it(data) }
        }
    }
}
