package o

import androidx.fragment.app.FragmentActivity
import com.dradenia.android.sensors.view.ConnectNewSensorDialog

/**
 * Opens the connection of a new sensor from the sensors manager ([DocumentProvider]): the
 * connect-new-sensor dialog, whose device choosers post the chosen device.
 */
class ReferenceScreen {

    /** Show the connect-new-sensor dialog over [activity]. */
    fun open(activity: FragmentActivity) {
        ConnectNewSensorDialog().show(activity.supportFragmentManager, TAG)
    }

    companion object {
        const val TAG = "DIALOG_TAG_CONNECT_NEW_SENSOR"
    }
}
