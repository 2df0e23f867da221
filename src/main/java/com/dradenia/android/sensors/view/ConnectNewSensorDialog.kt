/*
 * Offers a two-step bottom-sheet menu for connecting a new sensor: first the connection types that
 * have enabled sensor types, then the enabled sensor types of the chosen connection. Both steps
 * share the single items list, which populateItems clears and refills. onCreate fills it with the
 * top level before createContentView builds the list from it. A click on a connection-type item
 * refills the list for that type and notifies the adapter. A click on a sensor-type item opens the
 * USB, Bluetooth or ANT device chooser for that type and dismisses this dialog.
 */
package com.dradenia.android.sensors.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.bottomSheet.BottomSheetDialogFragmentEx
import com.dradenia.android.sensors.R
import com.dradenia.android.sensors.bluetooth.bt3.Bt3DeviceChooser
import com.dradenia.android.sensors.bluetooth.bt4.Bt4DeviceChooser
import com.dradenia.android.sensors.usb.UsbDeviceChooser
import o.AntDeviceChooser
import o.AntSupport
import o.BluetoothSupport
import o.ConnectionType
import o.LogLevel
import o.MenuAdapter
import o.MenuListBuilder
import o.SensorType
import o.SpinnerItem
import o.LogCategories
import app.Logger4

/**
 * Dialog for connecting to new sensor. It offers select connection type and then
 * select connections to more sensors.
 */
internal class ConnectNewSensorDialog : BottomSheetDialogFragmentEx() {

    /**
     * List of displayed items.
     */
    private val items: MutableList<SpinnerItem> = mutableListOf()

    /**
     * List we use for views.
     */
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        // call super implementation
        super.onCreate(savedInstanceState)

        // Filling the top level here means items is ready when createContentView hands it to the
        // list builder.
        populateItems(null)
    }

    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // create view
        // show devices
        recyclerView = MenuListBuilder(context = requireContext()) {
            // The built view is kept in recyclerView so the click listener can ask its adapter to
            // redraw after the items change.
            addItems(items)
            prepare()

            // set click listener for devices
            itemClickListener = object : MenuAdapter.ItemClickListener {

                /**
                 * Item has been clicked by the user.
                 */
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    // check if we receive ConnectionType
                    val context = requireActivity()
                    // The tag's type decides what a click does: a ConnectionType tag comes from
                    // connectionItem at the top level, a SensorType tag selects a sensor type, and
                    // any other tag is only logged.
                    if (item.tag is ConnectionType) {
                        val connectionType = item.tag as ConnectionType
                        // The same list is refilled in place, so the dialog stays open and now
                        // shows the header and the sensor types for that connection, for example
                        // the USB header followed by USB_GNSS when it is enabled.
                        populateItems(connectionType)

                        // reload list
                        recyclerView.adapter?.notifyDataSetChanged()

                    } else if (item.tag is SensorType) {
                        // check if sensor type is ANT
                        val type = (item.tag as SensorType)
                        // For ANT, no chooser opens when ANT support is unavailable, yet the
                        // dialog is still dismissed below. A connection type that matches no
                        // branch throws before dismiss, which leaves the dialog open.
                        if (type.connectionType == ConnectionType.ANT) {
                            if (AntSupport.isAvailable(context)) {
                                AntDeviceChooser.instance
                                    .show(type)
                            }

                        } else if (type.connectionType == ConnectionType.BLUETOOTH_3) {
                            Bt3DeviceChooser.show(context, type)

                        } else if (type.connectionType == ConnectionType.BLUETOOTH_4) {
                            Bt4DeviceChooser.show(context, type)

                        } else if (type.connectionType == ConnectionType.USB) {
                            UsbDeviceChooser.show(context, type)

                        } else {
                            // exception, unknown connection type
                            throw IllegalArgumentException("Unknown connection type: ${item.tag}")
                        }

                        // close dialog
                        dismiss()
                    } else {
                        // unknown clicked element
                        val logSource = LogCategories.sensorsV2
                        val callerTag = Logger4.callerTag(-1)
                        // Items with an unrecognised tag, including a null tag, only produce a
                        // warning when the category allows WARN, and the dialog is not dismissed.
                        if (logSource.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(
                                logSource.tagPrefix + callerTag,
                                "connectToNewSensor(), unknown item: $item",
                                arrayOf<Any>(),
                                null
                            )
                        }
                    }
                }
            }
        }.build()

        return recyclerView
    }

    /**
     * The list is always cleared first, so each call replaces the whole menu. Null builds the top
     * level, a handled connection type builds its sensor list, and any other value leaves items
     * empty.
     */
    private fun populateItems(connectionType: ConnectionType?) {
        items.clear()
        when (connectionType) {
            null -> {
                // add Bluetooth 4 (Bluetooth LE) sensors if needed
                val context = requireContext()
                // Bluetooth 4 is listed only when Bluetooth is available and a Bluetooth 4 sensor
                // type is enabled. Bluetooth 3, ANT and USB need only an enabled sensor type. The
                // order of these checks sets the display order: Bluetooth 4, Bluetooth 3, ANT,
                // USB.
                if (BluetoothSupport.instance.isAvailable(context)
                    && hasSensorsOf(ConnectionType.BLUETOOTH_4)
                ) {
                    items.add(connectionItem(ConnectionType.BLUETOOTH_4))
                }
                // add Bluetooth 3 sensors
                if (hasSensorsOf(ConnectionType.BLUETOOTH_3)) {
                    items.add(connectionItem(ConnectionType.BLUETOOTH_3))
                }
                // add ANT sensors if enabled
                if (hasSensorsOf(ConnectionType.ANT)) {
                    items.add(connectionItem(ConnectionType.ANT))
                }
                // add USB sensors if enabled
                if (hasSensorsOf(ConnectionType.USB)) {
                    items.add(connectionItem(ConnectionType.USB))
                }
            }
            ConnectionType.ANT -> {
                // Each sensor list starts with a header created from the connection type's id, the
                // same id connectionItem uses as its title resource. Only the enabled sensor types
                // follow, in call order; if none is enabled, only the header remains.
                items.add(SpinnerItem.create(ConnectionType.ANT.id))
                addSensorIfEnabled(
                    type = SensorType.ANT_HEART_RATE_MONITOR,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.ANT_BICYCLE_CAD,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.ANT_BICYCLE_SPD,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.ANT_BICYCLE_SPD_CAD,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.ANT_BICYCLE_POWER,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.ANT_TEMPERATURE,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.ANT_STRIDE_SPD_DIST,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.ANT_GEOCACHE,
                    list = items
                )
            }
            ConnectionType.BLUETOOTH_3 -> {
                items.add(SpinnerItem.create(ConnectionType.BLUETOOTH_3.id))
                addSensorIfEnabled(
                    type = SensorType.BT3_GNSS,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.BT3_HRM_POLAR,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.BT3_HRM_ZEPHYR,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.BT3_APRS,
                    list = items
                )
            }
            ConnectionType.BLUETOOTH_4 -> {
                items.add(SpinnerItem.create(ConnectionType.BLUETOOTH_4.id))
                addSensorIfEnabled(
                    type = SensorType.BT4_HRM,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.BT4_PWR,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.BT4_SPD_CAD,
                    list = items
                )
                // A second header separates the three types above it from the custom-category
                // types below, and it is added even when neither custom type is enabled.
                items.add(SpinnerItem.create(R.string.sen_category_custom))
                addSensorIfEnabled(
                    type = SensorType.BT4_MI_BAND,
                    list = items
                )
                addSensorIfEnabled(
                    type = SensorType.BT4_THERMOMETER_WS07,
                    list = items
                )
            }
            ConnectionType.USB -> {
                items.add(SpinnerItem.create(ConnectionType.USB.id))
                addSensorIfEnabled(
                    type = SensorType.USB_GNSS,
                    list = items
                )
            }
            else -> {
            }
        }
    }

    /**
     * Checks that at least one enabled sensor entry of given [connectionType] is present in
     * the list of sensors.
     *
     * @return <code>true</code> if it was detected at least one enabled sensor.
     */
    private fun hasSensorsOf(connectionType: ConnectionType): Boolean {
        // Entries are scanned in declaration order and the first enabled match returns true.
        // Because the connection type is compared first, isEnabled is called only for entries of
        // that connection type.
        for (sensor in SensorType.values()) {
            if (sensor.connectionType == connectionType &&
                sensor.isEnabled()
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Add given sensor ([type]) to list of sensors ([list]) to display in dialog
     * if is enabled.
     */
    private fun addSensorIfEnabled(
        type: SensorType,
        list: MutableList<SpinnerItem>
    ) {
        // Disabled types are skipped, so a sensor type that is turned off never appears in the
        // second step.
        if (type.isEnabled()) {
            list.add(type.toSpinnerItem())
        }
    }

    /**
     * Create common item for listing proper connection type of sensors
     */
    private fun connectionItem(connectionType: ConnectionType): SpinnerItem {
        // Every connection item gets id 0L. Its tag holds the ConnectionType itself, which the
        // click listener tests to move to the second step.
        return SpinnerItem(
            0L,
            populateItem = {
                titleRes = connectionType.id
                icon = connectionType.iconRes
                tag = connectionType
            }
        )
    }
}
