package app

import com.dradenia.android.sensors.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Basic class containing base code used for initialization process of scanning Bluetooth
 * devices.
 */
abstract class BluetoothScanFragment : ScreenBase() {

    /**
     * Enabling is requested on every resume, so turning Bluetooth off while away prompts again on
     * return.
     */
    override fun onResume() {
        super.onResume()

        // call for BT
        BluetoothHelper.requestEnable(requireActivity())
    }

    /**
     * Start search for devices, implemented by sub-classes.
     */
    abstract fun startSearch()

    /**
     * Update search status
     */
    override fun updateStatus() {
        if (!BluetoothHelper.isEnabled()) {
            statusView().setText(R.string.sen_bluetooth_not_enabled)
            ViewAnimations.show(statusView())
        } else {
            statusView().setText(R.string.searching)
            ViewAnimations.show(statusView())
            // Search starts only once Bluetooth is on; while it is off only the status text is
            // shown.
            startSearch()
        }
    }

    /**
     * Runs on the main thread because updateStatus changes views, and each state change may start
     * the search again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Events.BluetoothStateEvent) {
        updateStatus()
    }
}
