package o

import android.util.Base64
import app.NetworkUtils
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.android.library.core.utils.exceptions.InvalidResultException
import com.dradenia.android.library.ntrip.R
import com.dradenia.android.library.ntrip.service.model.MsgFormat
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.dradenia.android.library.ntrip.service.model.Protocol
import com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
import app.launchCoroutine

/**
 * Model that handles downloading of data from NTRIP caster and also fetching tables.
 *
 * @param params    connection parameters for given NTRIP caster
 * @param mode              mode in which client should be started (tables loading or connection to given stream)
 */
internal open class ModelSection(
    private val params: NtripCasterParams,
    val mode: ClientMode,
    val scope: CoroutineScope
) {

    /**
     * State in which client is.
     */
    enum class State(
        val nameResId: Int,
        val active: Boolean
    ) {

        /**
         * Initial client state.
         */
        INACTIVE(R.string.ntr_state_inactive, false),

        /**
         * State, where client is initializing itself.
         */
        INITIALIZING(R.string.ntr_state_initializing, true),

        /**
         * State, when client is trying to connect to required caster.
         */
        CONNECTING(R.string.ntr_state_connecting, true),

        /**
         * State, when successfully connected to the NTRIP caster.
         */
        CONNECTED(R.string.ntr_state_connected, true),

        /**
         * Paused state, when client of device is paused for some reason.
         */
        PAUSED(R.string.ntr_state_paused, true),

        /**
         * Client is terminated and in the terminate proccess.
         */
        TERMINATED(R.string.ntr_state_terminated, false)
    }

    /**
     * Available modes for basic model section client.
     */
    internal enum class ClientMode {
        /**
         * Mode where client is used only to load tables from required NTRIP caster.
         */
        LOAD_TABLES,

        /**
         * Normal client in mode that is going to download RTCM data for given mount point.
         */
        NTRIP_CLIENT
    }

    /**
     * State in which data reading is.
     */
    private enum class ReadState {
        INIT,
        SOURCE_TABLE,
        DATA
    }

    companion object {}

    private var readState = ReadState.INIT

    /** socket connection between client and NTRIP Caster */
    private var socket: Socket? = null

    private var lastSendTime: Long = 0

    /** input stream for NTRIP caster */
    private var input: InputStream? = null

    /** output stream for NTRIP caster */
    private var output: OutputStream? = null

    /** job that is taking care of correct data read */
    private var readJob: Job? = null

    /** last state that is controlling client */
    var state = State.INACTIVE
        private set
    private var stateChangedTime: Long = 0

    /** counts of RTCM message types that have been processed */
    val scanner = MutableStateFlow(HashMap<Int, Int>())

    private val ggaIntervalMs =
        ResourceUtils.getInt(R.integer.ntr_client_gga_send_timeout) * 1_000

    /** last received valid locations */
    private val locations = ArrayList<Location2>()

    /** all mount points loaded to this point */
    var mountPoints: List<MountPointStr> = emptyList()
        private set

    /** last error result retrieved for this service (if there is such) */
    var lastError = ErrorResult.create(0)
        private set

    /** text of source table for currently loaded caster */
    private var sourceTableText = ""

    /** start of an RTCM 3 frame whose rest comes with the next read */
    private var rtcmRest = ByteArray(0)

    /**
     * The instance stays registered until destroy() is called.
     */
    init {
        // register event bus
        EventBus.getDefault().register(this)
    }

    /**
     * Set required [newState].
     */
    private fun setState(newState: State) {
        // check if we really change the state!
        if (newState == state) {
            // Setting the same state again is a no-op, so no duplicate callback or log entry is
            // emitted.
            d("setState($newState) but state $state is already set")
            return
        }

        // set values to final fields
        d("  state changed to $newState (from $state)")
        state = newState
        // This timestamp drives the 10-second paused check in the location handler.
        stateChangedTime = System.currentTimeMillis()

        // notify
        onState(state)
        onEventLog("State changed to $state")
    }

    /**
     * Async connect to NTRIP caster
     */
    fun connect(): Job = scope.launch {

        // set state as INITIALIZING
        when (state) {
            // Only an idle or paused client may start; a second connect() while running is
            // ignored.
            State.INACTIVE, State.PAUSED -> {
                d("connect(), params: $params")
            }
            State.INITIALIZING,
            State.CONNECTING,
            State.CONNECTED,
            State.TERMINATED -> {
                d("connect(), invalid state $state to start a new connection, ignoring")
                return@launch
            }
        }
        setState(State.INITIALIZING)

        // run loop until state is not "terminated"
        while (state != State.TERMINATED) {

            // test if we are still active and ready to work
            if (!isActive) {
                d("connect(), coroutine terminated")
                return@launch
            }

            // check and wait on given state
            when {
                state == State.PAUSED -> {
                    d("connect(), PAUSED state, so waiting on something")
                }

                // Mount points that need NMEA input are not contacted until at least two valid
                // locations have been stored.
                mode == ClientMode.NTRIP_CLIENT &&
                        params.mountPoint.requireNmeaInput &&
                        locations.size < 2 -> {
                    d("connect(), waiting on 'locations'")
                }

                // Only one read job runs at a time; close() clears it, so a new one is started
                // only after a close.
                readJob == null -> {
                    readJob = scope.launch(Dispatchers.IO) { connectToCaster() }
                }

                // GGA sending happens on the loop's one-second tick, so the real interval is
                // rounded up to whole seconds.
                readState == ReadState.DATA -> {
                    // add send new GGA data, if it's time
                    try {
                        sendGGAToCaster()
                    } catch (ex: Exception) {
                        e("connect(), sending GGA", ex)
                        handleProblem(ex)
                    }
                }
            }

            // wait little bit
            delay(1_000)
        }

        // if we are in this place, the state is "finished", so stop this connection
        d("connect(), life-cycle terminated")
    }

    /**
     * Handle basic problem that occurs and throw it to UI.
     * @param t exception that occures
     */
    private fun handleProblem(t: Exception) {
        // ignore if client is finished
        if (state == State.TERMINATED) {
            w("handleProblem($t), client already terminated, ignoring")
            return
        }

        // handle exception
        val r = NetworkUtils.getHttpResultFromException(t)
        w("handleProblem($t), result: $r")

        // close connection & local variables
        when (r.code) {

            // try to re-connect, in client mode only
            10102 -> {
                // When loading tables the client gives up, while a streaming client pauses and
                // retries after 30 seconds.
                when (mode) {
                    ClientMode.LOAD_TABLES -> {
                        close(error = r)
                    }
                    ClientMode.NTRIP_CLIENT -> {
                        reconnect(TimeUnit.SECONDS.toMillis(30), r)
                    }
                }
            }

            // wait for connection to become available
            10099 -> {
                // The client is left PAUSED; the network and location events below restart it.
                close(State.PAUSED, r)
            }

            // any other occurred exception while connecting
            else -> {
                close(error = r)
            }
        }
    }

    /**
     * Try to reconnect client this same class.
     *
     * @param delayMs delay before reconnect is called
     * @param error   optional error to pass on UI
     */
    private fun reconnect(delayMs: Long, error: ErrorResult = lastError) {
        d("reconnect($delayMs, $error)")

        // mark client as PAUSED
        close(State.PAUSED, error)

        // wait & restart client outside of the connect loop, which is cancelled by close
        launchCoroutine {
            delay(delayMs)
            connect()
        }
    }

    /**
     * Close current connect and set client state as required.
     *
     * @param newState new state in which basic section client should be switched
     * @param error error to be presented to user
     */
    private fun close(
        newState: State = State.TERMINATED,
        error: ErrorResult = ErrorResult.create()
    ) {
        // The new exception is only passed to record the calling stack in the log.
        d("close($error)", Exception())
        lastError = error

        // set required state and cancel job
        setState(newState)
        // Cancelling the scope's jobs ends the connect loop and the read job launched in it; the
        // scope itself stays open, so a reconnect can launch in it again.
        scope.coroutineContext.cancelChildren()

        // log error
        if (error.message.isNotBlank()) {
            onEventLog(error.message)
        }

        // close current job
        readJob?.cancel()
        readJob = null

        // close connections
        input?.let { IoUtils.close(it) }
        input = null
        output?.let { IoUtils.close(it) }
        output = null
        socket?.let { IoUtils.close(it) }
        socket = null

        // reset loaded data
        readState = ReadState.INIT
        sourceTableText = ""
        rtcmRest = ByteArray(0)
    }

    /**
     * Connect to NTRIP caster.
     */
    private fun connectToCaster() {

        try {

            d("connectToCaster(), connecting to: $params")

            // connect to NTRIP CASTER
            setState(State.CONNECTING)

            // initial connect
            val socketAddress = InetSocketAddress(params.hostName, params.port)
            val socket = Socket()
            // Connecting waits at most 10 seconds; reads later time out after 30 seconds without
            // data.
            val timeoutInMs = TimeUnit.SECONDS.toMillis(10).toInt()
            socket.connect(socketAddress, timeoutInMs)
            // The socket is stored before the connected check so close() can release it on any
            // later failure.
            this.socket = socket

            // verify that we are really connected!
            socket.takeIf { it.isConnected }?.let { socket ->
                socket.soTimeout = TimeUnit.SECONDS.toMillis(30).toInt()
                // a rev 2 caster answers as HTTP/1.1, its stream in chunks
                input = if (params.protocol == Protocol.NTRIP_REV_2) CasterAnswerInput(socket.inputStream)
                        else socket.inputStream
                output = socket.outputStream
                d("connectToCaster(), connected, is: $input, os: $output")
            }
            if (input != null && output != null) {

                // complete request handling
                val req = buildRequestHeader()
                d("connectToCaster(), initial request: \n" +
                        req.replace(Regex("Authorization: Basic .*"), "Authorization: Basic ***"))
                // The request header is written and flushed before the state becomes CONNECTED.
                output!!.write(req.toByteArray())
                output!!.flush()

                // move to standard state
                setState(State.CONNECTED)

                // reading from stream
                readData()

                // nothing more to read
                d("connectToCaster(), nothing more to read. closing")
                // Reaching the end of the stream terminates the client; no reconnect is scheduled
                // from here.
                close(error = ErrorResult.create())

            } else {
                w("connectToCaster(), unable to connect, terminating")
                // A socket that did not connect terminates the client with code 32001 and is not
                // retried.
                close(error = ErrorResult.create(32001))
            }
        } catch (ex: Exception) {
            e("connectToCaster()", ex)
            handleProblem(ex)
        }
    }

    /**
     * Send required GGA data to NTRIP caster.
     */
    private fun sendGGAToCaster() {

        // ignore everything, if we don't have to send anything
        if (locations.isEmpty()) {
            d("sendGGAToCaster(), no locations loaded")
            return
        }

        // send only once per configured interval
        val now = System.currentTimeMillis()
        // With a resource value of 10, ggaIntervalMs is 10_000, so a GGA goes out only once more
        // than 10 s have passed since the previous one.
        if (now > lastSendTime + ggaIntervalMs) {
            // store time
            lastSendTime = now
            sendDataToCaster(buildGga())
        }
    }

    private fun buildGga(): String {
        val lastLocation = synchronized(locations) { locations.last() }
        val time = lastLocation.time
        val lat = lastLocation.lat
        val lon = lastLocation.lon
        val alt = lastLocation.altitude
        // The geoid separation is negated before it is written into the sentence.
        val geoSep = GeoidManager.get().value.getHeight(lon, lat).toFloat()
        // Fix quality, satellite count, HDOP and DGPS age are constants; only time and position
        // come from the last stored location.
        return NmeaMessageGGA(
            time = time,
            latitude = lat,
            longitude = lon,
            gpsQuality = 1,
            satsInUse = 8,
            hdop = 1f,
            altitude = alt,
            geoidOffset = -1f * geoSep,
            diffDataAge = 3L,
            diffRefStationId = 0
        ).toSentence()
    }

    /**
     * Send a [data] to NTRIP caster.
     */
    private fun sendDataToCaster(data: String) {

        // ignore without output
        val output = this.output
        if (output == null) {
            w("sendDataToCaster($data), invalid output")
            return
        }

        // send
        d("sendDataToCaster($data), output: $output")
        output.write("$data\r\n".toByteArray())
    }

    /**
     * Build request header that should be send to NTRIP caster.
     */
    private fun buildRequestHeader(): String {
        // build request header
        val sendKey = when (mode) {
            // An empty key produces "GET / ...", which requests the caster's source table.
            ClientMode.LOAD_TABLES -> ""
            ClientMode.NTRIP_CLIENT -> params.mountPoint.name
        }

        // build request
        val sb = StringBuilder()
        when (params.protocol) {
            // Revision 1 uses HTTP/1.0 with "Connection: close"; revision 2 uses HTTP/1.1 with a
            // Host header and the Ntrip-Version header.
            Protocol.NTRIP_REV_1 -> {
                // NTRIP protocol
                sb.append("GET /").append(sendKey).append(" HTTP/1.0\r\n")

                // Header
                sb.append("Accept: */*\r\n")
                sb.append("Connection: close\r\n")
            }
            Protocol.NTRIP_REV_2 -> {
                // NTRIP protocol 2.0
                sb.append("GET /").append(sendKey).append(" HTTP/1.1\r\n")

                // Header
                sb.append("Host: ${params.hostName}:${params.port}\r\n")
                sb.append("Ntrip-Version: Ntrip/2.0\r\n")
            }
        }

        // add generic header data
        sb.append("User-Agent: NTRIP ${AppInfo.appName()}/${AppInfo.versionName()}\r\n")

        // here we should add last location for mount points that needs NMEA
        if (mode == ClientMode.NTRIP_CLIENT) {
            if (locations.isNotEmpty()) {
                // A known position is sent with the request itself, so the caster has one before
                // the first periodic GGA.
                sb.append("Ntrip-GGA: " + buildGga() + "\r\n")
            }
        }

        // add credentials if specified
        if (params.username.isNotBlank() || params.password.isNotBlank()) {
            // Credentials are sent when either part is non-blank, e.g. "user:pass" encodes to
            // "dXNlcjpwYXNz".
            val authString = params.username + ":" + params.password
            // NO_WRAP keeps the encoded value on one line so it cannot break the header.
            val authStringEnc = Base64.encodeToString(authString.toByteArray(), Base64.NO_WRAP)
            sb.append("Authorization: Basic ").append(authStringEnc).append("\r\n")
        }

        // add final empty line
        sb.append("\r\n")

        return sb.toString()
    }

    /**
     * Read data from socket and notify its state.
     */
    private fun readData() {
        // read buffer with simple stream parser
        d("readData(), nis: $input")
        input?.let { input ->
            val bis = ByteArrayOutputStream()
            StreamUtils.copy(input, bis, object : ReadListener() {
                // PAUSED still counts as active, so copying only stops once the state is INACTIVE
                // or TERMINATED.
                override fun isCancelled() = !state.active
                override fun onProgress(pos: Int, size: Long) {
                    val data = bis.toByteArray()
                    handleReadData(data)
                    // Clearing the buffer after each chunk ensures every byte is handled exactly
                    // once.
                    bis.reset()
                }
            })
        }
    }

    /**
     * Handle read data by provided [data] based on state in which client is.
     */
    private fun handleReadData(data: ByteArray) {
        // test if we are still working
        if (state.active.not()) {
            // state is terminated, so exit
            return
        }

        // data has been retrieved, process them
        when (readState) {
            // Only the first chunk of a connection is checked for the response header; readState
            // is reset to INIT by close().
            ReadState.INIT -> {
                // first, try to see if there is correct initial response
                val message = String(data)
                d("handleReadData(${data.size}), INIT, message: $message")

                // handle basic error codes
                if (StringMatcher.contains(message, "401 Unauthorized")) {
                    // A 401 anywhere in the first chunk aborts the read by throwing, carrying an
                    // error result with code 401.
                    throw InvalidResultException(ErrorResult.create(401))
                }

                // handle result
                when {
                    // When loading tables, any first chunk that is not a 401 is taken as the start
                    // of the source table, header lines included.
                    mode == ClientMode.LOAD_TABLES -> {
                        readState = ReadState.SOURCE_TABLE

                        // set initial text and move to parsing
                        sourceTableText = message
                        parseSourceTable()
                        return
                    }
                    // valid response
                    message.startsWith("ICY 200 OK") ||
                            message.startsWith("HTTP/1.1 200 OK") -> {
                        // This chunk holds the response header and is not passed to handleRtcm;
                        // RTCM handling starts with the next chunk.
                        readState = ReadState.DATA

                        // reset last send time
                        lastSendTime = 0
                    }
                    // invalid response
                    else -> {
                        // An unrecognised response leaves readState at INIT, so the next chunk is
                        // checked again.
                        w("handleReadData($data), unknown format")
                        return
                    }
                }
            }
            ReadState.SOURCE_TABLE -> {
                val message = String(data)
                d("handleReadData(${data.size}), SOURCE_TABLE, message: $message")

                // append read text & parse if we are ready
                sourceTableText += message
                parseSourceTable()
                return
            }
            ReadState.DATA -> {
                // handle read data
                handleRtcm(data)
            }
        }
    }

    /**
     * Handle full source table and begin parsing of mount points.
     */
    private fun parseSourceTable() {
        // The table may arrive in several chunks, so parsing waits until the closing
        // "ENDSOURCETABLE" marker has been collected, and everything from the marker on is
        // dropped.
        val st = sourceTableText.contains("ENDSOURCETABLE")
        if (!st) {
            return
        }

        // cut text at the end of source table
        val text = sourceTableText.substring(
            0, sourceTableText.indexOf("ENDSOURCETABLE")
        )

        // go through all trimmed lines
        val newSources = ArrayList<MountPointStr>()
        text.trim().lines().forEach {
            val line = it.split(';')

            // ignore invalid lines
            if (line.size <= 2) {
                // Lines with fewer than three fields are skipped; this also drops the response
                // header lines, which have no ';'.
                return@forEach
            }

            // handle by types
            when (line[0]) {
                // a, data source type
                "STR" -> {
                    // ignore incomplete data source lines
                    if (line.size <= 11) {
                        // An STR line needs at least twelve fields because the bitrate-like value
                        // is read from index 11; fields 9 and 10 are not used.
                        w("handleDataSourceTable(), incomplete mountpoint: ${line.joinToString(";")}")
                        return@forEach
                    }

                    val mountPoint = MountPointStr(
                        line[1],
                        line[2],
                        line[3],
                        line[4],
                        line[5],
                        line[6],
                        line[7],
                        line[8],
                        IntParser.parse(line[11]) == 1
                    )

                    d("handleDataSourceTable(), loaded mountpoint: $mountPoint")
                    newSources.add(mountPoint)
                }
                // network
                "NET" -> {
                    d("handleDataSourceTable(), network: ${line.joinToString(";")}")
                }
                // caster
                "CAS" -> {
                    d("handleDataSourceTable(), caster: ${line.joinToString(";")}")
                }
                else -> w("handleDataSourceTable(), unknown format: ${line[0]}")
            }

            // ... and continue with next line
        }

        // reset current state data
        mountPoints = newSources
        // After a complete table, reading returns to INIT and the buffer is cleared, so a later
        // table starts from scratch.
        readState = ReadState.INIT
        sourceTableText = ""
    }

    /**
     * Handle RTCM data in right [format].
     * @param data  data to be send to listener
     */
    private fun handleRtcm(data: ByteArray) {

        // update scanner
        when (val format = params.mountPoint.msgFormat) {
            // These formats are forwarded to onData unscanned; only RTCM30 updates the type
            // counts, and any other format throws.
            MsgFormat.RTCM20,
            MsgFormat.RTCM21,
            MsgFormat.RTCM22,
            MsgFormat.RTCM23,
            MsgFormat.RTCM31,
            MsgFormat.RTCM32 -> {
                // data are not scanned, only passed on
            }
            MsgFormat.RTCM30 -> {
                // read data, after the unfinished frame of the last read
                val bytes = rtcmRest + data
                val scanner = ObjectScanner(bytes).also {
                    it.scan()
                }
                rtcmRest = bytes.copyOfRange(scanner.rest, bytes.size)

                // add scanned types to the current scanner
                val myScanner = HashMap(this.scanner.value).also { hm ->
                    scanner.messageCounts.keys.forEach {
                        // Counts are summed per message type, e.g. stored {1005: 2} plus scanned
                        // {1005: 1, 1077: 3} gives {1005: 3, 1077: 3}.
                        hm[it] = (scanner.messageCounts[it] ?: 0) + (hm[it] ?: 0)
                    }
                }
                this.scanner.value = myScanner
            }
            else -> throw InvalidParameterException("Format $format not (yet) supported")
        }

        // move data for further processing
        onData(data)
    }

    /**
     * Delivered on the main thread, so the reconnect starts from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(item: CompositeInlineList.OnNetworkChanged) {
        d("onEvent($item)")

        // try to reconnect, if client was in waiting state and network has
        // become available
        if (state == State.PAUSED) {
            // A paused client reconnects immediately once the network is reported online.
            if (item.isOnline) {
                reconnect(0)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LocationEvents.LocationChanged) {

        // add location to list of valid locations
        val location = event.location
        if (LocationUtils.isValid(location)) {
            // Only the five most recent valid locations are kept; a sixth drops the oldest.
            synchronized(locations) {
                locations.add(location)

                // limit number of stored locations
                while (locations.size > 5) {
                    locations.removeAt(0)
                }
            }
        }

        // try to reconnect, if client was in waiting state and network has
        // become available
        if (state == State.PAUSED) {
            // Location events retry only after the client has been paused for more than 10
            // seconds, so frequent fixes do not cause a reconnect on each event.
            if (NetworkUtils.isOnline() &&
                (System.currentTimeMillis() - stateChangedTime) > TimeUnit.SECONDS.toMillis(10)) {
                d("onEvent($event), received location when client is online & paused. " +
                        "Trying to re-connect.")
                reconnect(0)
            }
        }
    }

    /**
     * Destroy instance.
     */
    fun destroy() {
        // close bus connection
        EventBus.getDefault().unregister(this)

        // close connection
        close()
    }

    // LOGGING

    private fun d(msg: String, t: Throwable? = null) {
        val config = LogCategory.default
        if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(t, LogFormatter.format(config, null), msg)
        }
    }

    private fun w(msg: String) {
        val config = LogCategory.default
        if (config.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(config, null), msg)
        }
    }

    private fun e(msg: String, t: Throwable) {
        val config = LogCategory.default
        if (config.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(t, LogFormatter.format(config, null), msg)
        }
    }

    // UI CALLBACKS
    open fun onState(state: State) {}
    open fun onEventLog(msg: CharSequence) {
        d("onEventLog($msg)")
    }
    open fun onData(data: ByteArray) {}
}
