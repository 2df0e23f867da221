/*
 * Stand-in for the ANT+ plugin library's AntPluginPcc (com.dsi.ant.plugins.antplus.pccbase,
 * shrunk to wy in the app): the connection to one ANT+ device through the ANT+ plugins, which are
 * not served on Maven Central. Access is requested as the plugins answer it: DEPENDENCY_NOT_INSTALLED
 * while the ANT+ plugins or the ANT radio service are not installed, else (after the search) SUCCESS
 * with the device of the number asked for, or for the search of the device chooser or the wildcard
 * number 0 the device in range ([DEVICE_IN_RANGE]). The device stand-in (wq, wp) then sends its data
 * pages four times a second on the radio's thread, each to the receivers subscribed to it, every
 * 16th page the common page with the battery status, until the access is released.
 */
package o

import android.content.Context
import android.content.pm.PackageManager
import java.math.BigDecimal
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

abstract class wy internal constructor(private val deviceNumber: Int, private val deviceName: String) {

    /** Receiver of the answer to a request for access. */
    fun interface CustomActionResultReceiver<T> {
        fun onResultReceived(result: T?, resultCode: wC, initialDeviceState: ww)
    }

    /** Receiver of the device's state changes. */
    fun interface DeviceStateReceiver {
        fun onDeviceStateChange(newDeviceState: ww)
    }

    /** Receiver of the battery status of the common data pages. */
    fun interface BatteryStatusReceiver {
        fun onNewBatteryStatus(estTimestamp: Long, batteryVoltage: BigDecimal)
    }

    @Volatile
    private var batteryReceiver: BatteryStatusReceiver? = null

    private var pages: ScheduledFuture<*>? = null

    private var pageCount = 0L

    fun getAntDeviceNumber(): Int = deviceNumber

    fun getDeviceName(): String = deviceName

    fun subscribeBatteryStatusEvent(receiver: BatteryStatusReceiver?) {
        batteryReceiver = receiver
    }

    /** End the access: the device sends no more pages. */
    @Synchronized
    fun releaseAccess() {
        pages?.cancel(false)
        pages = null
    }

    /** The device's data page at [time] ms after access was granted, to the subscribed receivers. */
    protected abstract fun sendPage(estTimestamp: Long, time: Long)

    @Synchronized
    private fun start() {
        val start = System.currentTimeMillis()
        pages = radio.scheduleAtFixedRate({
            val now = System.currentTimeMillis()
            if (pageCount++ % 16 == 15L) {
                batteryReceiver?.onNewBatteryStatus(now, BATTERY_VOLTAGE)
            } else {
                sendPage(now, now - start)
            }
        }, PAGE_PERIOD_MS, PAGE_PERIOD_MS, TimeUnit.MILLISECONDS)
    }

    companion object {

        /** Package of the ANT+ plugins. */
        const val PLUGINS_PACKAGE = "com.dsi.ant.plugins.antplus"

        /** Name of the ANT+ plugins as offered for install. */
        const val PLUGINS_NAME = "ANT+ Plugins Service"

        // package of the ANT radio service, which the plugins need
        private const val RADIO_SERVICE_PACKAGE = "com.dsi.ant.service.socket"

        /** Number of the device that a search finds. */
        const val DEVICE_IN_RANGE = 12345

        // ANT+ devices send 4 messages a second
        private const val PAGE_PERIOD_MS = 250L

        // time the plugin takes to find the device
        private const val SEARCH_MS = 100L

        private val BATTERY_VOLTAGE = BigDecimal("2.95")

        // the ANT radio's thread: answers and data pages come on it
        private val radio = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "ANT radio").apply { isDaemon = true }
        }

        /** Request access to the device [deviceNumber] (0: the first found) that [device] makes. */
        internal fun <T : wy> requestAccess(context: Context, deviceNumber: Int, device: (Int) -> T,
                                            callback: CustomActionResultReceiver<T>,
                                            stateReceiver: DeviceStateReceiver): wG<T> {
            val handle = wG<T>()
            handle.search = radio.schedule({
                if (!isInstalled(context, PLUGINS_PACKAGE) || !isInstalled(context, RADIO_SERVICE_PACKAGE)) {
                    callback.onResultReceived(null, wC.DEPENDENCY_NOT_INSTALLED, ww.DEAD)
                } else {
                    val pcc = device(if (deviceNumber == 0) DEVICE_IN_RANGE else deviceNumber)
                    if (handle.grant(pcc)) {
                        callback.onResultReceived(pcc, wC.SUCCESS, ww.TRACKING)
                        stateReceiver.onDeviceStateChange(ww.TRACKING)
                        pcc.start()
                    }
                }
            }, SEARCH_MS, TimeUnit.MILLISECONDS)
            return handle
        }

        private fun isInstalled(context: Context, packageName: String): Boolean = try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
