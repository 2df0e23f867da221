/*
 * Searches for ANT+ geocache devices through AntPlusGeocachePcc, keeps the list of devices found
 * and shows a chosen device's data in a details dialog. createTask builds the access request with
 * a result receiver and a device-list receiver. Once access is accepted, onSearchResult stores the
 * pcc and calls read() on it, and each device-list update replaces devices and calls
 * notifyListChanged. selectDevice depends on that stored pcc. Its download callback goes to
 * showDetailsOrError, which dismisses the loading dialog and then either posts showDeviceDetails
 * to the main looper or shows an error, and the details dialog can open the device's coordinates
 * on the map through showOnMap.
 */
package o

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.TableLayout
import com.dradenia.android.sensors.R
import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc
import app.Logger4

/**
 * Geocache device search.
 */
class GeocacheDeviceSearch(config: SearchConfig) : DeviceSearchBase(DeviceType.ANT_GEOCACHE, config) {

    /**
     * Pairs a device id from the plugin with its display name; blank or underscore-only names have
     * already been replaced by placeholders in onNewDeviceList.
     */
    class DeviceEntry(val id: Int, val name: String)

    /**
     * Set only in onSearchResult after access is accepted; selectDevice dereferences it with !!,
     * so calling selectDevice before a successful access throws.
     */
    private var pcc: AntPlusGeocachePcc? = null
    /**
     * Wall-clock time of the latest device-list update; it is written in onNewDeviceList and not
     * read anywhere in this class.
     */
    private var lastScanTime: Long = 0
    /**
     * Rebuilt from scratch on every device-list update, in the order the ids arrive.
     */
    val devices: MutableList<DeviceEntry> = mutableListOf()

    /**
     * Get the supported push types.
     */
    override fun getSupportedTypes(): Array<PushType<*>> = arrayOf()

    /**
     * Create the pending task for the search.
     */
    override fun createTask(): PendingTask<*> {
        // Passes the access result unchanged to onSearchResult.
        val resultReceiver = PccBase.AccessResultReceiver<AntPlusGeocachePcc> { pcc, resultCode, deviceState ->
            onSearchResult(pcc, resultCode, deviceState)
        }
        // Passes each device-list update to onNewDeviceList.
        val deviceListReceiver = AntPlusGeocachePcc.read { deviceIDs, deviceNames, changeCode, changingDeviceId ->
            onNewDeviceList(deviceIDs, deviceNames, changeCode, changingDeviceId)
        }
        // Takes the app context, the access result receiver, a state listener from the base class
        // and the device-list receiver, in that order.
        return AntPlusGeocachePcc.RemoteActionCompatParcelizer(
            AppContext.get(),
            resultReceiver,
            createStateListener(),
            deviceListReceiver
        )
    }

    /**
     * Get the primary text for the search.
     */
    override fun getPrimaryText(): String = AntPlusGeocachePcc.RemoteActionCompatParcelizer()

    /**
     * Get the secondary text for the search.
     */
    override fun getSecondaryText(): String = AntPlusGeocachePcc.write()

    /**
     * Request the details of the device.
     *
     * @param device the device to query
     */
    fun selectDevice(device: DeviceEntry) {
        // The same tag shows the loading dialog here and dismisses it in showDetailsOrError.
        val tag = "TAG_LOADING_DIALOG_DEVICE_DETAILS"
        val progressReceiver = DownloadProgressReceiver()
        // The request's boolean result decides the UI. True shows the loading dialog and waits for
        // the callback, while false shows a failure message at once and opens no dialog.
        if (pcc!!.write(device.id, true, { result, deviceStateData ->
                showDetailsOrError(tag, result, deviceStateData)
            }, progressReceiver)) {
            LoadingDialogs.show(CurrentActivity.get(), tag)
        } else {
            Messages.showFailure()
        }
    }

    /**
     * Handle the result of the access request.
     */
    private fun onSearchResult(
        pcc: AntPlusGeocachePcc?,
        resultCode: AccessResult,
        deviceState: DeviceState
    ) {
        // Check if we have a successful connection
        if (isAccepted(pcc, resultCode, deviceState)) {
            // Kept so that selectDevice can send download requests later.
            this.pcc = pcc
            pcc!!.read()
        }
    }

    /**
     * Update new device list.
     */
    private fun onNewDeviceList(
        deviceIDs: IntArray,
        deviceNames: Array<String>,
        changeCode: AntPlusGeocachePcc.IconCompatParcelizer?,
        changingDeviceId: Int
    ) {
        val logger = LogCategory.default
        // The warning is formatted and logged only when the default category's minimum priority
        // lets WARN through.
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(
                null,
                LogFormatter.format(logger, null),
                "onNewAvailableDeviceList(), deviceIDs:" + deviceIDs.size
            )
        }
        // Cleared first, so an update with no ids leaves devices empty and still notifies.
        devices.clear()
        lastScanTime = System.currentTimeMillis()
        // Plays the tone only when the update holds at least one device.
        if (deviceIDs.isNotEmpty()) {
            SoundPlayer.playTone(2)
        }
        // deviceNames is read at the same indices as deviceIDs, so it must be at least as long.
        // Names are rewritten in place. A blank name after trimming becomes the unknown-device
        // string plus " <Unprogrammed>", and a name of exactly nine underscores gets " <Invalid>".
        // For example, id 7 with name "  " becomes DeviceEntry(7, unknown + " <Unprogrammed>").
        deviceIDs.indices.forEach { i ->
            if (deviceNames[i].trim().isEmpty()) {
                deviceNames[i] = ResourceUtils.getString(
                    R.string.unknown_device
                ).toString() + " <Unprogrammed>"
            } else if (deviceNames[i] == "_________") {
                deviceNames[i] = ResourceUtils.getString(
                    R.string.unknown_device
                ).toString() + " <Invalid>"
            }
            devices.add(DeviceEntry(deviceIDs[i], deviceNames[i]))
        }
        // Runs after every update, including empty ones.
        notifyListChanged()
    }

    /**
     * Show device details.
     */
    private fun showDeviceDetails(deviceStateData: AntPlusGeocachePcc.GeocacheDeviceData) {
        val activity = CurrentActivity.get()
        val screen = object : DetailScreen() {
            override fun onFillRows(row: HeaderView, adapter: ToolbarView) {
                // The header row and the toolbar (visibility 8, View.GONE) are hidden, so only the
                // two tables show.
                row.hide()
                adapter.setVisibility(8)
            }

            override fun onFillTable(table: HeaderView, rows: TableLayout) {
                table.setText(R.string.parameters)
                var pin = deviceStateData.MediaMetadataCompat.`MediaBrowserCompat$CustomActionResultReceiver`.toString()
                // hide the last five characters of the PIN
                if (pin.length > 5) {
                    // For example, "1234567" becomes "12#####", while a PIN of five characters or
                    // fewer is shown as it is.
                    pin = pin.substring(0, pin.length - 5) + "#####"
                }
                addRow(activity, rows, "PIN", pin)
                // Each optional field adds a row only when it is non-null, so missing values leave
                // no empty rows.
                deviceStateData.MediaMetadataCompat.RemoteActionCompatParcelizer?.let { latitude ->
                    addRow(activity, rows, ResourceUtils.getString(R.string.latitude), CoordinateFormatter2.formatLatitude(
                        latitude.toDouble()
                    ))
                }
                deviceStateData.MediaMetadataCompat.MediaMetadataCompat?.let { longitude ->
                    addRow(activity, rows, ResourceUtils.getString(R.string.longitude), CoordinateFormatter2.formatLongitude(
                        longitude.toDouble()
                    ))
                }
                deviceStateData.MediaMetadataCompat.MediaDescriptionCompat?.let {
                    // The value's own string serves as the row label as well as the number.
                    addNumberRow(activity, rows, it.toString(), it)
                }
                deviceStateData.MediaMetadataCompat.read?.let { hint ->
                    addRow(activity, rows, ResourceUtils.getString(R.string.hint), hint)
                }
                deviceStateData.MediaMetadataCompat.write?.let { written ->
                    addRow(activity, rows, ResourceUtils.getString(R.string.text), written.toString())
                }
                // The timestamp is formatted from its millisecond value.
                deviceStateData.MediaMetadataCompat.IconCompatParcelizer?.let { lastUsedAt ->
                    addRow(activity, rows,
                        ResourceUtils.getString(R.string.last_used),
                        DisplayFormatter.format(lastUsedAt.getTimeInMillis())
                    )
                }
            }

            override fun onFillDetails(table: HeaderView, rows: TableLayout) {
                table.setText(R.string.details)
                table.setDrawLine(true)
                // The battery row is always added, before any of the optional rows.
                addRow(activity, rows,
                    ResourceUtils.getString(R.string.battery_level),
                    deviceStateData.`MediaBrowserCompat$CustomActionResultReceiver`.toString()
                )
                // the extra rows depend on a flag read by reflection
                val complexToFloat = TypedValue.complexToFloat(0)
                // Resolves a class through ClassResolver and reads a static field from it; the
                // object read becomes the receiver of the next reflective call.
                val holder = (ClassResolver.resolve(
                    14 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                    34 - Process.getGidForName("")
                ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                val settings = try {
                    (ClassResolver.resolve(
                        14 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        (Process.getGidForName("") + 1).toChar(),
                        35 - View.getDefaultSize(0, 0)
                    ) as Class<*>).getMethod("RemoteActionCompatParcelizer").invoke(holder)
                } catch (e: Throwable) {
                    // Rethrows the cause when there is one, so the invoked method's own exception
                    // surfaces instead of the reflection wrapper.
                    throw e.cause ?: e
                }
                val enabled = try {
                    (ClassResolver.resolve(
                        11 - TextUtils.indexOf("", '0'),
                        (53181 - Color.green(0)).toChar(),
                        9 - Drawable.resolveOpacity(0, 0)
                    ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(settings) as Boolean
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The nine raw-field rows, labelled with fixed English keys, appear only when the
                // reflective call returns true.
                if (enabled) {
                    addRow(activity, rows, "batteryVoltage", deviceStateData.IconCompatParcelizer.toString())
                    addRow(activity, rows, "cumulativeOperatingTime", deviceStateData.write.toString())
                    addRow(activity, rows, "cumulativeOperatingTimeResolution", deviceStateData.RemoteActionCompatParcelizer.toString())
                    addRow(activity, rows, "deviceId", deviceStateData.read.toString())
                    addRow(activity, rows, "hardwareRevision", deviceStateData.MediaDescriptionCompat.toString())
                    addRow(activity, rows, "manufacturerID", deviceStateData.`MediaBrowserCompat$MediaItem`.toString())
                    addRow(activity, rows, "modelNumber", deviceStateData.`MediaBrowserCompat$ItemReceiver`.toString())
                    addRow(activity, rows, "serialNumber", deviceStateData.`MediaBrowserCompat$SearchResultReceiver`.toString())
                    addRow(activity, rows, "softwareRevision", deviceStateData.`MediaSessionCompat$ResultReceiverWrapper`.toString())
                }
            }
        }
        // The dialog holds the details screen's view and a show-on-map button.
        ActionDialog.Builder(
            activity,
            true
        ).apply {
            setTitle(R.string.details, R.drawable.ic_info_outline)
            setContent(screen.createView(activity), true)
            addButton(R.string.show_on_map) { dialog, _, _ ->
                showOnMap(deviceStateData, dialog)
            }
        }.show()
    }

    /**
     * Show on map.
     */
    private fun showOnMap(
        deviceStateData: AntPlusGeocachePcc.GeocacheDeviceData,
        dialog: ActionDialog
    ): Boolean {
        // If latitude or longitude is missing, returns true without touching the map, which is the
        // same value the success path returns.
        val latitude = deviceStateData.MediaMetadataCompat.RemoteActionCompatParcelizer ?: return true
        val longitude = deviceStateData.MediaMetadataCompat.MediaMetadataCompat ?: return true
        val loc = Location2(
            latitude.toDouble(),
            longitude.toDouble()
        )
        // The record is placed at the device's location and notified, then selected on the map by
        // its key before AppLauncher.launch runs.
        val track = ProfileRecord("Garmin CHIRP", loc)
        track.updateLocation(loc, true, true)
        track.notifyChanged()
        AppContext3.instance().mapContent().select(track.key())
        AppLauncher.launch()
        return true
    }

    /**
     * Show details or error.
     */
    private fun showDetailsOrError(
        tag: String,
        result: AntPlusGeocachePcc.CustomActionResultReceiver?,
        deviceStateData: AntPlusGeocachePcc.GeocacheDeviceData?
    ) {
        // dismiss the loading dialog
        CurrentActivity.get().dismissDialog(tag)
        // Every failure message starts with this prefix.
        val error = StringBuilder()
        error.append("Error Downloading Data: ")
        when (result) {
            AntPlusGeocachePcc.CustomActionResultReceiver.SUCCESS -> {
                // Posted to the main looper so the dialog is built on the UI thread; SUCCESS is
                // assumed to carry non-null data.
                Handler(Looper.getMainLooper()).post { showDeviceDetails(deviceStateData!!) }
                return
            }

            AntPlusGeocachePcc.CustomActionResultReceiver.FAIL_DEVICE_NOT_IN_LIST -> error.append("Device no longer in list")
            AntPlusGeocachePcc.CustomActionResultReceiver.FAIL_ALREADY_BUSY_EXTERNAL -> error.append("Device is busy")
            AntPlusGeocachePcc.CustomActionResultReceiver.FAIL_DEVICE_COMMUNICATION_FAILURE -> error.append("Communication with device failed")
            AntPlusGeocachePcc.CustomActionResultReceiver.UNRECOGNIZED -> error.append("Failed: UNRECOGNIZED. Upgrade Required?")
            else -> {}
        }
        // The prefix keeps this always true, so any result other than SUCCESS shows a message, and
        // null or unlisted codes show only the prefix.
        if (error.isNotEmpty()) {
            Messages.show(error.toString())
        }
    }
}
