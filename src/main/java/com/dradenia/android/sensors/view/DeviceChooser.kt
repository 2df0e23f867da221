package com.dradenia.android.sensors.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.bottomSheet.BottomSheetDialogFragmentEx
import com.dradenia.android.sensors.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import o.BottomSheetController
import o.ButtonPanel
import o.BottomSheetDialogEx
import o.EventBusEvents
import o.FragmentArgumentDelegate
import o.MapThemeListView
import o.SensorType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base bottom sheet for choosing a device of one sensor type. Subclasses fill recyclerView and
 * titleView in loadDevices, which runs on each onStart, after the views exist.
 */
abstract class DeviceChooser : BottomSheetDialogFragmentEx() {

    /**
     * List of found devices.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * If set, it contains proper title.
     */
    lateinit var titleView: TextView

    /**
     * Sensor type we are looking for.
     */
    internal var sensorTypeId by FragmentArgumentDelegate<Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // call super implementation
        super.onCreate(savedInstanceState)

        // Subscribed from onCreate until onStop. onEvent must stay, because EventBus refuses to
        // register a class without a @Subscribe method.
        EventBus.getDefault().register(this)
    }

    override val isCollapseEnabled: Boolean get() {
        return true
    }

    @SuppressLint("InflateParams")
    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // init dialog view
        val view = View.inflate(
            activity as Context, R.layout.view_search_device, null
        )

        // init header
        val listHeader = view.findViewById<MapThemeListView>(R.id.liv_header)
        // sensorTypeId must equal the id of some SensorType, or building the view throws.
        val sensorType = SensorType.values().find {
            it.id == sensorTypeId
        }!!
        listHeader.setIcon(sensorType.connectionType.iconRes)
        listHeader.setTextPrim(R.string.available_devices)
        // init dialog title
        titleView = view.findViewById(R.id.text_view_title)
        // prepare list of devices
        recyclerView = view.findViewById(R.id.recycler_view_container)

        // set close after click
        val buttonPanel = view.findViewById<ButtonPanel>(R.id.panel_buttons)
        buttonPanel.setCloseAfter { dismiss() }
        buttonPanel.setButton(
            androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE, R.string.close
        ) { dismiss(); true }

        // return view
        return view
    }

    override fun onDialogCreated(dia: BottomSheetDialogEx, controller: BottomSheetController) {
        // The sheet opens fully expanded instead of at its collapsed height.
        controller.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Finish init and load devices.
     */
    override fun onStart() {
        // call super implementation
        super.onStart()

        // init list content
        loadDevices()
    }

    override fun onStop() {
        // unregister from event bus
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Load all attached devices to list of available devices.
     */
    abstract fun loadDevices()

    /**
     * Handle events posted on the event bus.
     * @param event event to handle
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.Event) {
        // do nothing for now
    }
}
