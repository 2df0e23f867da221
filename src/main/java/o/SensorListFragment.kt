package o

import org.greenrobot.eventbus.EventBus
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.sensors.R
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
    private val items: MutableList<SensorItem> = mutableListOf()

    /**
     * RecyclerView for core data presentation.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * The list is filled here, before onCreateView, so the view built there starts with the
     * top-level connection types rather than an empty list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        updateItems(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?
    ): View {
        // The list is later cleared and refilled in place, and only notifyDataSetChanged follows,
        // so no new list is handed to the view after this point.
        recyclerView = SensorListView(requireContext()) {
            // update items
            it.setItems(items)

            // create view layout
            it.render()

            // attach click event
            it.onItemClickListener = object : SensorAdapter.OnItemClickListener {
                override fun onItemClick(adapter: SensorAdapter, item: SensorItem, position: Int) {
                    val activity = requireActivity()
                    // The tag decides the action: a ConnectionType opens that type's sensor
                    // models, a SensorModel starts a connection and closes the fragment, and
                    // anything else is only logged.
                    val owner = item.tag
                    when (owner) {
                        is ConnectionType -> {
                            // update items only in case of main collection
                            updateItems(owner)
                            // A full refresh is needed because the list was rebuilt with a header
                            // and a different length.
                            recyclerView.adapter?.notifyDataSetChanged()
                        }
                        is SensorModel -> {
                            when (owner.type) {
                                ConnectionType.BLUETOOTH_3 -> {
                                    Bluetooth3Connector.connect(activity, owner)
                                }
                                ConnectionType.BLUETOOTH_4 -> {
                                    Bluetooth4Connector.connect(activity, owner)
                                }
                                ConnectionType.ANT -> {
                                    // Without ANT support nothing is connected, but the fragment
                                    // still closes below.
                                    if (AntSupport.isAvailable(activity)) {
                                        AntConnector.connect(owner)
                                    }
                                }
                                ConnectionType.USB -> {
                                    UsbConnector.connect(activity, owner)
                                }
                                ConnectionType.NETWORK -> {
                                    // Network sensors are not connected here; an event carrying a
                                    // fresh random UUID and the model id is written instead.
                                    EventBus.getDefault().post(
                                        NetworkSensorEvent(
                                            UUID.randomUUID().toString(), owner.id
                                        )
                                    )
                                }
                            }
                            // This runs after every SensorModel branch, including the skipped ANT
                            // case.
                            close()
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

        // Null means the top level: one entry per connection type that has at least one enabled
        // model, always in the order BT4, BT3, ANT, USB, NETWORK. BT4 also requires SensorPolicy
        // to be enabled.
        if (type == null) {
            // add supported connections
            val context = requireContext()
            if (SensorPolicy.isEnabled(context) && hasAvailableSensor(ConnectionType.BLUETOOTH_4)) {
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
            // For a chosen type, a header comes first and then each enabled model in a fixed
            // order. The header is added even when no model is enabled.
            when (type) {
                ConnectionType.BLUETOOTH_3 -> {
                    items.add(SensorItem.header(ConnectionType.BLUETOOTH_3.titleRes()))
                    items.addIfAvailable(SensorModel.BT3_GNSS)
                    items.addIfAvailable(SensorModel.BT3_HRM_POLAR)
                    items.addIfAvailable(SensorModel.BT3_HRM_ZEPHYR)
                    items.addIfAvailable(SensorModel.BT3_APRS)
                }
                ConnectionType.BLUETOOTH_4 -> {
                    items.add(SensorItem.header(ConnectionType.BLUETOOTH_4.titleRes()))
                    items.addIfAvailable(SensorModel.BT4_GNSS)
                    items.addIfAvailable(SensorModel.BT4_HRM)
                    items.addIfAvailable(SensorModel.BT4_PWR)
                    items.addIfAvailable(SensorModel.BT4_SPD_CAD)

                    // BT4 has a second group for custom sensors. Its header is added even when
                    // none of the four models below are enabled.
                    items.add(SensorItem.header(R.string.sen_category_custom))
                    items.addIfAvailable(SensorModel.BT4_BICYCLE_RADAR)
                    items.addIfAvailable(SensorModel.BT4_MI_BAND)
                    items.addIfAvailable(SensorModel.BT4_THERMOMETER_WS07)
                    items.addIfAvailable(SensorModel.BT4_BICYCLE_SPECIALIZED)
                }
                ConnectionType.ANT -> {
                    items.add(SensorItem.header(ConnectionType.ANT.titleRes()))
                    items.addIfAvailable(SensorModel.ANT_HEART_RATE_MONITOR)
                    items.addIfAvailable(SensorModel.ANT_BICYCLE_CAD)
                    items.addIfAvailable(SensorModel.ANT_BICYCLE_SPD)
                    items.addIfAvailable(SensorModel.ANT_BICYCLE_SPD_CAD)
                    items.addIfAvailable(SensorModel.ANT_BICYCLE_POWER)
                    items.addIfAvailable(SensorModel.ANT_TEMPERATURE)
                    items.addIfAvailable(SensorModel.ANT_STRIDE_SPD_DIST)
                    items.addIfAvailable(SensorModel.ANT_GEOCACHE)
                }
                ConnectionType.USB -> {
                    items.add(SensorItem.header(ConnectionType.USB.titleRes()))
                    items.addIfAvailable(SensorModel.USB_GNSS)
                }
                ConnectionType.NETWORK -> {
                    items.add(SensorItem.header(ConnectionType.NETWORK.titleRes()))
                    items.addIfAvailable(SensorModel.NET_GNSS)
                }
            }
        }
    }

    /**
     * Convert given <code>ConnectionType</code> into corresponding <code>SensorItem</code>.
     */
    private fun ConnectionType.toItem(): SensorItem {
        // Every type item uses id 0. The tag holds the type so the click handler can tell it apart
        // from model items.
        return SensorItem(0L) {
            titleRes = this@toItem.titleRes()
            iconRes = this@toItem.iconRes()
            tag = this@toItem
        }
    }

    /**
     * Check if given type of connection has supported at least one sensor.
     */
    private fun hasAvailableSensor(type: ConnectionType): Boolean {
        // Scans all models and stops at the first enabled one of this type; false when there are
        // none.
        return SensorModel.values().firstOrNull {
            it.type == type && it.isEnabled()
        } != null
    }

    /**
     * Add <code>SensorItem</code> for given model if it's enabled.
     */
    private fun MutableList<SensorItem>.addIfAvailable(model: SensorModel) {
        // Disabled models are skipped without any entry or log.
        if (model.isEnabled()) {
            add(model.toItem())
        }
    }
}
