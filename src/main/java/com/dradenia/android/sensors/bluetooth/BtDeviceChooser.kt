package com.dradenia.android.sensors.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.Intent

import com.dradenia.android.sensors.R
import com.dradenia.android.sensors.view.DeviceChooser

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import util.BtAdapterProvider
import o.EventBusEvents
import o.setVisible
/**
 * Abstraction parent class for all dialogs that use choosing process of Bluetooth
 * devices. If Bluetooth is not enabled, user is asked to enable it, otherwise
 * discovery of devices is started.
 */
abstract class BtDeviceChooser: DeviceChooser() {

    /**
     * Allows to directly start device discovery, or attempt to do so.
     */
    abstract fun startDiscovery()


    // EVENTS //


    override fun onStart() {
        // The enable request goes through the activity, so its result reaches this dialog as an
        // ActivityResultEvent, not through this fragment's own result callback.
        super.onStart()

        // test Bluetooth state
        if (!BtAdapterProvider.getAdapter().isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // 31000 identifies the request to enable Bluetooth
            requireActivity().startActivityForResult(enableBtIntent, 31000)
        }
    }

    /**
     * Might be BT ON or ActivityResult.
     */
    override fun loadDevices() {
        // The adapter state is checked again, because the user may have declined to enable
        // Bluetooth.
        if (BtAdapterProvider.getAdapter().isEnabled) {
            // notify UI
            titleView.setText(R.string.searching)
            titleView.setVisible()

            // start searching for new devices
            startDiscovery()

        } else {
            // notify view that Bluetooth is OFF
            titleView.setText(R.string.sen_bluetooth_not_enabled)
            titleView.setVisible()
        }
    }


    // BACK BROADCAST //


    /**
     * Listen for result of the request to enable Bluetooth.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // 31000 must match the request code used in onStart().
        if (event.requestCode == 31000) {
            loadDevices()
        }
    }
}
