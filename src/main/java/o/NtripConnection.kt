package o

import com.dradenia.android.library.ntrip.R
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import app.Logger4
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.StandardCharsets
import java.util.Base64
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Connection of the NTRIP client to a caster: reads the RTCM 3 correction stream of the mount
 * point of the caster parameters and counts the received messages by type. (The caster's source
 * table is loaded by [ModelSection], see [MountPointLoader]; its stream mode waits for GPS fixes
 * of an NMEA mount point and counts RTCM 3.0 only, so this session reads the stream itself.)
 */
object NtripConnection {

    enum class State(val titleRes: Int) {
        INACTIVE(R.string.ntr_state_inactive),
        CONNECTING(R.string.ntr_state_connecting),
        CONNECTED(R.string.ntr_state_connected),
        TERMINATED(R.string.ntr_state_terminated)
    }

    private val state = MutableStateFlow(State.INACTIVE)
    private val active = MutableStateFlow(false)
    private val status = MutableStateFlow("")
    private val stats = MutableStateFlow(HashMap<Int, Int>())

    /** Listeners of the received correction messages (whole RTCM 3 frames). */
    private val listeners = ArrayList<(ByteArray) -> Unit>()

    @Volatile
    private var current: Session? = null

    fun state(): StateFlow<State> = state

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
     * Connect to the mount point of [params]; a running session is closed first.
     */
    fun connect(params: NtripCasterParams) {
        disconnect()
        stats.value = HashMap()
        active.value = true
        setState(State.CONNECTING)
        val session = Session(params)
        current = session
        Thread(session, "ntrip-client").apply { isDaemon = true }.start()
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
     * Close the running session.
     */
    fun disconnect() {
        current?.close()
        current = null
        active.value = false
        setState(State.INACTIVE)
    }

    private fun setState(s: State) {
        state.value = s
        status.value = ResourceUtils.getString(s.titleRes)
    }

    private class Session(val params: NtripCasterParams) : Runnable, Closeable {

        @Volatile
        private var conn: Request? = null

        @Volatile
        private var closed = false

        override fun run() {
            try {
                val c = open(params, params.mountPoint.name)
                conn = c
                if (closed) {
                    c.close()
                    return
                }
                val line = c.statusLine
                if (!line.startsWith("ICY 200") && !line.matches(Regex("HTTP/1\\.[01] 200.*"))) {
                    throw IOException("Caster answered: $line")
                }
                setState(State.CONNECTED)
                readFrames(if (c.chunked) ChunkedInput(c.input) else c.input)
            } catch (e: IOException) {
                if (!closed) {
                    Logger4.w(e, "NtripConnection", "run()")
                    status.value = e.message ?: ResourceUtils.getString(R.string.ntr_state_terminated)
                    state.value = State.TERMINATED
                    active.value = false
                }
            } finally {
                conn?.close()
            }
        }

        private fun readFrames(input: InputStream) {
            while (!closed) {
                val b = input.read()
                if (b < 0) throw IOException("Stream closed by caster")
                // preamble of an RTCM 3 frame
                if (b != 0xD3) continue
                val h1 = input.read()
                val h2 = input.read()
                if (h1 < 0 || h2 < 0) throw IOException("Stream closed by caster")
                val len = ((h1 and 0x03) shl 8) or h2
                val frame = ByteArray(3 + len + 3)
                frame[0] = 0xD3.toByte()
                frame[1] = h1.toByte()
                frame[2] = h2.toByte()
                var off = 3
                while (off < frame.size) {
                    val n = input.read(frame, off, frame.size - off)
                    if (n < 0) throw IOException("Stream closed by caster")
                    off += n
                }
                if (crc24q(frame, 3 + len) != (((frame[3 + len].toInt() and 0xFF) shl 16)
                        or ((frame[4 + len].toInt() and 0xFF) shl 8) or (frame[5 + len].toInt() and 0xFF))) {
                    continue
                }
                val type = ((frame[3].toInt() and 0xFF) shl 4) or ((frame[4].toInt() and 0xFF) shr 4)
                val map = HashMap(stats.value)
                map[type] = (map[type] ?: 0) + 1
                stats.value = map
                val copy = synchronized(listeners) { ArrayList(listeners) }
                copy.forEach { it(frame) }
            }
        }

        override fun close() {
            closed = true
            conn?.close()
        }
    }

    /**
     * An open request to the caster: [statusLine] is the first line of the answer, its headers
     * are read; [input] goes on with the body.
     */
    internal class Request(private val socket: Socket) : Closeable {

        val input: InputStream = BufferedInputStream(socket.getInputStream())

        lateinit var statusLine: String

        /** The body comes in chunks ("Transfer-Encoding: chunked", as NTRIP rev 2 casters send). */
        var chunked = false

        fun readLine(): String? {
            val sb = StringBuilder()
            while (true) {
                val b = input.read()
                if (b < 0) return if (sb.isEmpty()) null else sb.toString()
                if (b == '\n'.code) return sb.toString().trimEnd('\r')
                sb.append(b.toChar())
            }
        }

        override fun close() {
            try {
                socket.close()
            } catch (e: IOException) {
                // closed already
            }
        }
    }

    /**
     * Send a request for [mountPoint] to the caster of [params] and read
     * the head of the answer.
     */
    internal fun open(params: NtripCasterParams, mountPoint: String): Request {
        val socket = Socket()
        socket.connect(InetSocketAddress(params.hostName.trim(), params.port), 10000)
        socket.soTimeout = 30000
        val rev2 = MountPointLoader.isRev2(params)
        val sb = StringBuilder()
        sb.append("GET /").append(mountPoint).append(if (rev2) " HTTP/1.1\r\n" else " HTTP/1.0\r\n")
        sb.append("Host: ").append(params.hostName.trim()).append("\r\n")
        if (rev2) sb.append("Ntrip-Version: Ntrip/2.0\r\n")
        sb.append("User-Agent: NTRIP LocusClient/1.0\r\n")
        if (params.username.isNotEmpty()) {
            val token = Base64.getEncoder().encodeToString(
                "${params.username}:${params.password}".toByteArray(StandardCharsets.UTF_8))
            sb.append("Authorization: Basic ").append(token).append("\r\n")
        }
        sb.append("Connection: close\r\n\r\n")
        socket.getOutputStream().write(sb.toString().toByteArray(StandardCharsets.ISO_8859_1))
        socket.getOutputStream().flush()
        val req = Request(socket)
        req.statusLine = req.readLine() ?: throw IOException("No answer from caster")
        // read the headers
        while (true) {
            val line = req.readLine() ?: break
            if (line.isEmpty()) break
            if (line.lowercase().startsWith("transfer-encoding:") && line.lowercase().contains("chunked")) {
                req.chunked = true
            }
        }
        return req
    }

    /**
     * Body of a chunked answer: each chunk is its size in hex on a line, the bytes, and a line end.
     */
    private class ChunkedInput(private val input: InputStream) : InputStream() {

        private var left = 0

        private var ended = false

        private fun line(): String {
            val sb = StringBuilder()
            while (true) {
                val b = input.read()
                if (b < 0 || b == '\n'.code) return sb.toString().trim()
                sb.append(b.toChar())
            }
        }

        private fun nextChunk(): Boolean {
            if (ended) return false
            var size = line()
            if (size.isEmpty()) size = line()
            left = size.substringBefore(';').trim().toIntOrNull(16) ?: 0
            if (left == 0) ended = true
            return left > 0
        }

        override fun read(): Int {
            if (left == 0 && !nextChunk()) return -1
            val b = input.read()
            if (b >= 0) left--
            return b
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (len == 0) return 0
            if (left == 0 && !nextChunk()) return -1
            val n = input.read(b, off, minOf(len, left))
            if (n > 0) left -= n
            return n
        }
    }

    private fun crc24q(data: ByteArray, length: Int): Int {
        var crc = 0
        for (i in 0 until length) {
            crc = crc xor ((data[i].toInt() and 0xFF) shl 16)
            for (j in 0 until 8) {
                crc = crc shl 1
                if (crc and 0x1000000 != 0) crc = crc xor 0x1864CFB
            }
        }
        return crc and 0xFFFFFF
    }
}
