/*
 * Shows the user's registered sensors as a reorderable panel list, or an empty state with an add
 * action when there are none. onCreate builds the toolbar, empty panel and container and
 * subscribes to EventBus; onResume and most events call refreshList, which rebuilds the whole list
 * from SensorRepository. The device selection and removal events first change SensorRepository and
 * then rebuild. Added and Changed events only notify the SensorViewHolder whose sensor matches,
 * found in builders, which refreshList clears and PanelAdapter refills.
 */
package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.DimenUtils
import com.dradenia.android.sensors.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import o.StringUtils.hasText
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DocumentProvider : BaseActivity() {
    companion object {
        const val SPAN_COUNT = 8
    }

    /**
     * One holder per item view that PanelAdapter creates; findPanel searches it so events can
     * reach an existing panel without a rebuild.
     */
    private val builders = mutableListOf<SensorViewHolder>()
    private lateinit var sensorsViewModel: SensorsViewModel
    private lateinit var toolbarController: Toolbar
    private lateinit var panelContainer: ViewGroup
    private lateinit var emptyPanel: EmptyPanel
    /**
     * Keeps the list view currently shown, so the next refresh can remove it before adding a new
     * one.
     */
    private var listView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sensorsViewModel = ViewModelProvider(this).get(SensorsViewModel::class.java)

        toolbarController = ScreenUtils.inflateToolbar(
            this,
            R.layout.sensors_manager_layout,
            R.string.sen_sensors_manager
        )

        emptyPanel = EmptyPanel(this, R.id.relative_layout_profiles)
        panelContainer = findViewById(R.id.relative_layout_profiles)
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers stay active
        // for the whole life of the activity, not just while it is resumed.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()

        refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

        // Releases the repository only when the activity is really finishing, not when it is
        // destroyed for a configuration change.
        if (isFinishing) {
            SensorRepository.release()
        }
    }

    /**
     * Refresh sensors list.
     */
    private fun refreshList() {
        val sensors = SensorRepository.getSensors()
        // In this branch the method returns before builders is cleared, so holders from an earlier
        // list stay in it.
        if (sensors.isEmpty()) {
            // no sensors yet, show empty state with an option to add one
            emptyPanel.show(R.drawable.ill_empty,
                EmptyStateInfo.Text(R.string.sen_info_no_sensors),
                EmptyStateInfo.Text(R.string.sen_info_no_sensors_desc_X,
                    EmptyStateInfo.Action.Icon(R.drawable.ic_add)),
                "", null, true
            )

            emptyPanel.addAction(0, R.drawable.ic_add) {
                ReferenceScreen().open(this)
            }

            return
        }

        // Cleared before the adapter is built, because createItemView adds a new holder for each
        // view it inflates.
        builders.clear()

        val adapter = PanelAdapter(sensors)
        adapter.reloadItems()
        adapter.setItemMargin(DimenUtils.getPixels(R.dimen.component_padding_half))
        adapter.setButtonSize(DimenUtils.getPixels(R.dimen.floating_action_button_layout_size))

        val contentContainer = panelContainer.findViewById<FrameLayout>(R.id.frame_layout_profiles_inner)
        ScreenUtils.setAnimated(contentContainer, false)
        // Without this removal, each refresh would stack another list view in the same container.
        // addView at index 0 then makes the new list the first child.
        listView?.let { contentContainer.removeView(it) }
        listView = adapter.view
        contentContainer.addView(adapter.view, 0)

        val importButton: FloatingActionButton = panelContainer.findViewById(R.id.fab)
        IconFactory.create(R.drawable.ic_add)
            .tint(ThemeColors.accentColor())
            .into(importButton)
        importButton.setOnClickListener { ReferenceScreen().open(this) }

        // The empty panel is made visible in both branches.
        emptyPanel.setVisible(true)
    }

    /**
     * Panel adapter.
     */
    private inner class PanelAdapter(
        private val sensors: List<SensorItem>
    ) : DragButtonPanel(this@DocumentProvider, -2, 1, true) {

        override fun createItems(): List<DragItem> {
            val items = sensors.map {
                DragItem(it.id, "")
            }

            // sort items by the stored order of sensors
            val order = readSensorOrder(AppSettings.STORAGE, "KEY_LS_SENSORS_ORDER_LIST")

            // sortedWith is stable, so sensors with equal stored positions keep their repository
            // order. For example, a stored order of [7, 3] with sensors [3, 7] gives the items 7
            // then 3.
            return items.sortedWith(
                Comparator<DragItem> { item1, item2 ->
                    val sensor1 = sensors.firstOrNull { it.id == item1.id }!!
                    // Every item id comes from sensors, so these lookups find a match and the !!
                    // does not throw.
                    val sensor2 = sensors.firstOrNull { it.id == item2.id }!!
                    return@Comparator compareValues(
                        order.indexOf(sensor1.id),
                        order.indexOf(sensor2.id)
                    )
                }
            ).toMutableList()
        }

        override fun saveItems(items: List<DragItem>) {
            // Stores the ids in the order of the given items, under the same key that createItems
            // reads.
            val order = LongArrayList()
            items.forEach { order.add(it.id) }
            writeSensorOrder(AppSettings.STORAGE, "KEY_LS_SENSORS_ORDER_LIST", order)
        }

        override fun createItemView(
            item: DragItem,
            viewGroup: LinearLayout
        ): View? {
            // An item with no matching sensor gets no view, and no holder is added for it.
            val sensor = sensors.firstOrNull { it.id == item.id } ?: return null

            val view = LayoutInflater.from(this@DocumentProvider)
                .inflate(R.layout.view_sensor_panel, viewGroup, false)
            builders.add(SensorViewHolder(view, sensor))

            return view
        }

        override fun bindItemView(
            view: View,
            item: DragItem
        ) {
        }
    }

    /*****************************************************
     *
     * EVENT BUS
     *
     *****************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SensorEvent.Delayed) {
        // Unlike Reload and Reset, which rebuild at once, this passes refreshList to
        // TaskRunner.runDelayed with 250L.
        TaskRunner.runDelayed(250L) { refreshList() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SensorEvent.Reload) {
        refreshList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SensorEvent.Added) {
        // Does not rebuild the list. If no holder's sensor equals the event's sensor, nothing
        // happens.
        findPanel(event.sensor)?.onSensorStateChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SensorEvent.Changed) {
        findPanel(event.info().source.sensor)?.onSensorDataReceived()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SensorEvent.Reset) {
        refreshList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeviceEvents.Bt3DeviceSelected) {
        // register sensor of the connected device
        SensorRepository.register(SensorItem().apply {
            // Throws if no SensorType has an id equal to event.type(). The name is set only when
            // the device name has text.
            type = SensorType.values().firstOrNull { it.id == event.type() }!!
            address = event.device().address
            if (hasText(event.device().name)) {
                name = event.device().name
            }
        })

        refreshList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(found: DeviceEvents.Bt4DeviceSelected) {
        // register sensor of the scanned device
        val deviceName = found.scanResult().scanRecord?.deviceName.orEmpty()
        // Same steps as the Bt3 handler, but the address and name come from the scan result.
        SensorRepository.register(SensorItem().apply {
            type = SensorType.values().firstOrNull { it.id == found.type() }!!
            address = found.scanResult().device.address
            if (hasText(deviceName)) {
                name = deviceName
            }
        })

        refreshList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SensorEvent.Removed) {
        // The item is built only from type and address, so whether remove and notifyClosed find
        // the stored sensor depends on how they compare items. The list is rebuilt before
        // notifyClosed is called.
        val sensor = SensorItem().apply {
            type = SensorType.values().firstOrNull { it.id == event.type() }!!
            address = event.address()
        }
        SensorRepository.remove(sensor)

        refreshList()

        PanelHelper.notifyClosed(this, sensor)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SensorEvents.Selected) {
        // register sensor of the USB device
        SensorRepository.register(SensorItem().apply {
            type = SensorType.values().firstOrNull { it.id == event.type() }!!
            // For USB devices the device name is used as the address. The !! on productName runs
            // only after hasText has accepted it.
            address = event.info().deviceName
            if (hasText(event.info().productName)) {
                name = event.info().productName!!
            }
        })

        refreshList()
    }

    /**
     * Helper method that finds panel based on [SensorItem] instance.
     */
    private fun findPanel(sensor: SensorItem): SensorViewHolder? {
        // Matches with ==, so the result depends on SensorItem's equality. It returns the first
        // match, or null when builders holds none.
        return builders.find { it.sensor == sensor }
    }
}
