/*
 * Shows a two-level menu for connecting a new sensor. The top level lists the connection types
 * that have at least one enabled sensor type. Tapping a connection type rebuilds the same items
 * list with a header and that connection's enabled sensor types, and the adapter is then told to
 * redraw. Tapping a sensor type hands it to the chooser or event for its connection and pops this
 * fragment off the back stack. onCreate fills the top level before onCreateView passes items to
 * the list builder.
 */
package o

import org.greenrobot.eventbus.EventBus
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.sensors.R
import com.dradenia.android.sensors.bluetooth.bt3.Bt3DeviceChooser
import com.dradenia.android.sensors.bluetooth.bt4.Bt4DeviceChooser
import com.dradenia.android.sensors.usb.UsbDeviceChooser
import java.util.UUID
import app.Logger4

/**
 * Fragment for quick connecting new sensors.
 * @constructor Creates new instance
 */
class SensorListFragment : BaseFragment() {

    /**
     * List of all drawable items.
     */
    private val items: MutableList<SpinnerItem> = mutableListOf()

    /**
     * RecyclerView for core data presentation.
     */
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing null builds the top level of connection types. requireContext is usable here
        // because onCreate runs after the fragment is attached.
        updateItems(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        recyclerView = MenuListBuilder(requireContext()) {
            // update items
            addItems(items)

            // create view layout
            prepare()

            // attach click event
            itemClickListener = object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    val activity = requireActivity()
                    // The tag decides which level was tapped. Connection-type items get their
                    // ConnectionType as tag in toItem, and any tag that is neither type is only
                    // logged.
                    val owner = item.tag
                    when (owner) {
                        is ConnectionType -> {
                            // update items only in case of main collection
                            updateItems(owner)
                            // updateItems only changes the items list, so the adapter is notified
                            // to redraw with the newly selected level.
                            recyclerView.adapter?.notifyDataSetChanged()
                        }
                        is SensorType -> {
                            when (owner.connectionType) {
                                ConnectionType.BLUETOOTH_3 -> {
                                    Bt3DeviceChooser.show(activity, owner)
                                }
                                ConnectionType.BLUETOOTH_4 -> {
                                    Bt4DeviceChooser.show(activity, owner)
                                }
                                ConnectionType.ANT -> {
                                    // The ANT chooser opens only when AntSupport reports
                                    // availability. Otherwise nothing opens, but the back stack is
                                    // still popped below.
                                    if (AntSupport.isAvailable(activity)) {
                                        AntDeviceChooser.instance.show(owner)
                                    }
                                }
                                ConnectionType.USB -> {
                                    UsbDeviceChooser.show(activity, owner)
                                }
                                ConnectionType.NETWORK -> {
                                    // No chooser is shown for network sensors. Instead an event
                                    // carrying a fresh random UUID string and the sensor type's id
                                    // is posted on the default EventBus.
                                    EventBus.getDefault().post(
                                        NetworkSensorEvent(
                                            UUID.randomUUID().toString(), owner.id
                                        )
                                    )
                                }
                            }
                            // Runs after every sensor-type branch, so this fragment closes once
                            // the chooser or event has been started.
                            parentFragmentManager.popBackStack()
                        }
                        else -> {
                            // log unknown item
                            Logger4.w("connectToNewSensor(), unknown item: $item")
                        }
                    }
                }
            }
        }.build()
        return recyclerView
    }

    /**
     * Update list of available items.
     */
    private fun updateItems(type: ConnectionType?) {
        // clear list
        items.clear()

        // A null type selects the top level. A non-null type replaces it with that connection's
        // sensor list.
        if (type == null) {
            // add supported connections
            val context = requireContext()
            // Bluetooth 4 also requires BluetoothSupport to report availability. The order of
            // these checks sets the on-screen order: BT4, BT3, ANT, USB, NETWORK. If no type
            // qualifies, the list stays empty.
            if (BluetoothSupport.instance.isAvailable(context) && hasAvailableSensor(ConnectionType.BLUETOOTH_4)) {
                items.add(ConnectionType.BLUETOOTH_4.toItem())
            }
            if (hasAvailableSensor(ConnectionType.BLUETOOTH_3)) {
                items.add(ConnectionType.BLUETOOTH_3.toItem())
            }
            if (hasAvailableSensor(ConnectionType.ANT)) {
                items.add(ConnectionType.ANT.toItem())
            }
            if (hasAvailableSensor(ConnectionType.USB)) {
                items.add(ConnectionType.USB.toItem())
            }
            if (hasAvailableSensor(ConnectionType.NETWORK)) {
                items.add(ConnectionType.NETWORK.toItem())
            }
        } else {
            when (type) {
                ConnectionType.BLUETOOTH_3 -> {
                    items.add(SpinnerItem.header(ConnectionType.BLUETOOTH_3.title))
                    items.addIfAvailable(SensorType.BT3_GNSS)
                    items.addIfAvailable(SensorType.BT3_HRM_POLAR)
                    items.addIfAvailable(SensorType.BT3_HRM_ZEPHYR)
                    items.addIfAvailable(SensorType.BT3_APRS)
                }
                ConnectionType.BLUETOOTH_4 -> {
                    items.add(SpinnerItem.header(ConnectionType.BLUETOOTH_4.title))
                    items.addIfAvailable(SensorType.BT4_GNSS)
                    items.addIfAvailable(SensorType.BT4_HRM)
                    items.addIfAvailable(SensorType.BT4_PWR)
                    items.addIfAvailable(SensorType.BT4_SPD_CAD)

                    // Bluetooth 4 gets a second header grouping custom sensors. It uses a string
                    // resource directly rather than a connection title.
                    items.add(SpinnerItem.header(R.string.sen_category_custom))
                    items.addIfAvailable(SensorType.BT4_BICYCLE_RADAR)
                    items.addIfAvailable(SensorType.BT4_MI_BAND)
                    items.addIfAvailable(SensorType.BT4_THERMOMETER_WS07)
                    items.addIfAvailable(SensorType.BT4_BICYCLE_SPECIALIZED)
                }
                ConnectionType.ANT -> {
                    items.add(SpinnerItem.header(ConnectionType.ANT.title))
                    items.addIfAvailable(SensorType.ANT_HEART_RATE_MONITOR)
                    items.addIfAvailable(SensorType.ANT_BICYCLE_CAD)
                    items.addIfAvailable(SensorType.ANT_BICYCLE_SPD)
                    items.addIfAvailable(SensorType.ANT_BICYCLE_SPD_CAD)
                    items.addIfAvailable(SensorType.ANT_BICYCLE_POWER)
                    items.addIfAvailable(SensorType.ANT_TEMPERATURE)
                    items.addIfAvailable(SensorType.ANT_STRIDE_SPD_DIST)
                    items.addIfAvailable(SensorType.ANT_GEOCACHE)
                }
                ConnectionType.USB -> {
                    items.add(SpinnerItem.header(ConnectionType.USB.title))
                    items.addIfAvailable(SensorType.USB_GNSS)
                }
                ConnectionType.NETWORK -> {
                    items.add(SpinnerItem.header(ConnectionType.NETWORK.title))
                    items.addIfAvailable(SensorType.NET_GNSS)
                }
            }
        }
    }

    /**
     * Convert given <code>ConnectionType</code> into corresponding <code>SensorItem</code>.
     */
    private fun ConnectionType.toItem(): SpinnerItem {
        // Every connection item uses id 0. The tag holds the ConnectionType itself so the click
        // handler can tell this level from the sensor level.
        return SpinnerItem(0L) {
            titleRes = this@toItem.title
            iconRes = this@toItem.icon
            tag = this@toItem
        }
    }

    /**
     * Check if given type of connection has supported at least one sensor.
     */
    private fun hasAvailableSensor(type: ConnectionType): Boolean {
        // Scans all SensorType values and stops at the first one that belongs to type and is
        // enabled. It returns false when none matches.
        return SensorType.values().firstOrNull {
            it.connectionType == type && it.isEnabled()
        } != null
    }

    /**
     * Add <code>SensorItem</code> for given model if it's enabled.
     */
    private fun MutableList<SpinnerItem>.addIfAvailable(model: SensorType) {
        // Disabled models are skipped, so a connection whose sensors are all disabled would show
        // only its header.
        if (model.isEnabled()) {
            add(model.toSpinnerItem())
        }
    }
}
