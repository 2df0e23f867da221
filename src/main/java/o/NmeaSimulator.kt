package o

import common.CustomDialog

import app.DialogBuilder

import android.Manifest
import android.content.Context
import com.dradenia.locus.core.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Simulates GNSS source using pre-recorded NMEA file.
 *
 * @constructor creates instance of [NmeaSimulator] class
 *
 * @param config parameters for this track
 */
class NmeaSimulator(val config: NmeaSourceConfig) : GnssLocationListener() {

    /**
     * Provider of mock locations, if it can be used.
     */
    private var mockProvider: MockLocationProvider? = null

    /**
     * Speed factor for playing position. 1.0 means real-time speed, < 1.0 means slower than speed. It can be used for
     * testing, playing track according to custom speed, ...
     */
    val speedFactor = 1.0f

    /**
     * Mode of this GNSS source.
     */
    override val sourceMode = GnssSourceMode.SIMULATION

    /**
     * Instance of executed job.
     */
    private var job: Job? = null

    override fun start(context: Context): Boolean {
        // init mock location provider if can be used
        if (MockLocationProvider.isAvailable()) {
            // This only prompts for permission; the provider is created whatever the check
            // returns.
            checkPermissionMockLocation(context)
            mockProvider = MockLocationProvider()
        }

        // init private job
        job = ScopeHolder.scope.launch(DispatcherHolder.mainContext()) {
            simulate(context)
        }
        job?.start()

        // source started
        return true
    }

    private suspend fun simulate(context: Context) {
        val progress = ProgressTask("NMEA simulator")

        // determine code behavior
        var reader: BufferedRandomAccessFile? = null
        var readToEnd = false
        val sleepLength = readSleepInterval()
        Logger4.d("startPrivate($config), sleep interval set to: $sleepLength")

        try {
            // load file to memory
            val file = config.path()!!
            reader = BufferedRandomAccessFile(file, "r", 1024 * 1024)

            // create NMEA parser
            val parser = NmeaParser(object : NmeaParser.Listener {
                override fun onLocation(location: Location) {
                    if (acceptLocation(location)) {
                        // set location to mock provider
                        if (MockLocationProvider.isAvailable()) {
                            mockProvider?.push(location)
                        }
                    }
                }

                override fun onSatellites(satellites: List<GnssSatellite>) {
                    updateSatellites(satellites)
                }

                override fun onStatus(isRunning: Boolean) {
                    setRunning(isRunning, false)
                }

                override fun onProfile(record: ProfileRecord) {
                }
            })

            // simulate reading of track
            var line: String?
            var counter = 0
            // Marks the source running before any line is parsed; parsed status updates may change
            // it later.
            setRunning(true, false)
            // Ends once stop() cancels the job or clears the field; delay() also throws on
            // cancellation.
            while (job?.isActive == true) {
                // The job runs on the main context, so file reads move to the IO context.
                line = withContext(DispatcherHolder.ioContext()) {
                    reader.readLine()
                }
                // A null line means end of file; only this path restarts playback, while errors
                // and cancellation end it.
                if (line == null) {
                    readToEnd = true
                    break
                }
                counter++
                parser.parse(line)

                // simulate reaction of GPS
                delay((sleepLength / speedFactor).toLong())
                if (counter % 1000 == 0) {
                    progress.report("  already read: $counter lines")
                }
            }
        } catch (e: Exception) {
            Logger4.e(e, "startPrivate($config)")
        } finally {
            // Runs on success, failure and cancellation alike.
            reader?.let { CloseQuietly.close(it) }
        }

        // whole file was read, start simulation again
        if (readToEnd) {
            // release current mock provider, start() creates a new one
            mockProvider?.release()
            // Launches a new job and replaces the field; this coroutine then finishes.
            start(context)
        }
    }

    /**
     * Read sleep interval from first 10 kB of file in ASCII mode. Based on search of RMC and assuming 1 Hz.
     */
    private fun readSleepInterval(): Long {
        var interval = 300L
        // A missing or empty header keeps the 300 ms default.
        val header = FileHead.read(config, 10 * 1024)
        if (header != null && header.isNotEmpty()) {
            // split lines
            val text = String(header, Charsets.US_ASCII)
            // Trailing empty entries are dropped; a kept carriage return does not affect the
            // "RMC," match.
            val arr = Regex("\n").split(text, 0).dropLastWhile { it.isEmpty() }.toTypedArray()

            // search for RMC record
            var iStart = -1
            // Stays 0 unless a second RMC line is found, since that index is always above the
            // first one; with fewer than two RMC lines the 300 ms default is kept.
            var iEnd = 0
            for (i in arr.indices) {
                if (StringMatcher.contains(arr[i], "RMC,")) {
                    if (iStart != -1) {
                        iEnd = i
                        break
                    }
                    iStart = i
                }
            }

            // precess RMC information
            if (iEnd != 0) {
                interval = 1000L / (iEnd - iStart)
            }
        }
        return interval
    }

    override fun stop() {
        // stop private job
        job?.cancel()
        job = null

        // release mock location provider
        if (MockLocationProvider.isAvailable()) {
            mockProvider?.release()
        }
    }

    /**
     * Check mock location permission. If not, add proper dialog to the screen.
     */
    fun checkPermissionMockLocation(context: Context): Boolean {
        if (BuildFlags.checkMockPermission
            && !PermissionUtils.isGranted(context, Manifest.permission.ACCESS_MOCK_LOCATION)) {
            val source = AppContext.currentActivity()
            if (source != null) {
                // check if denied permanently
                if (source.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_MOCK_LOCATION)) {
                    val message = CustomDialog.Builder(DialogBuilder.Style.SPECIAL, DialogBuilder.Priority.MEDIUM)
                    message.setMessage(LS(R.string.permission_location_denied_permanently_X, AppInfo.appName()))
                    message.setIcon(IconFactory.fromResource(R.drawable.ic_settings)
                        .setTint(AppColors.iconTint())
                        .build())
                    message.setPositiveButton { openSettings(context) }
                    message.show()
                } else {
                    val permissions = arrayOf(Manifest.permission.ACCESS_MOCK_LOCATION)
                    PermissionUtils.requestPermissions(source, permissions, 104)
                }
            } else {
                Logger4.w("checkPermissionMockLocation($context), no valid activity")
            }

            // everything has been done
            return false
        }

        // Permission is granted, or the check is turned off by the build flag.
        return true
    }

    /**
     * Open permission settings.
     */
    private fun openSettings(context: Context) {
        ElementReader.openReaderIntent(context)
    }

    /**
     * Method called immediately after permission dialog is closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PermissionResultEvent) {
        // Matches the request code used in checkPermissionMockLocation.
        if (event.requestCode() != 104) {
            return
        }

        // permission granted
        if (event.isGranted()) {
            onPermissionGranted()

            // try mock again
            restartSimulation(AppContextHolder.context() as Context)
        } else {
            Logger4.d("onEvent($event), permission not granted")
        }
    }

}
