package o

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dradenia.android.sensors.R

enum class SensorType(@param:StringRes val title: Int, @param:StringRes val titleShort: Int, @param:DrawableRes val icon: Int) {
    ANT(R.string.sen_type_ant, R.string.sen_type_ant, R.drawable.ic_ant_manager),
    /**
     * ANT and USB reuse the full title as the short one; both Bluetooth types share one icon.
     */
    BLUETOOTH_3(R.string.sen_type_bt3, R.string.sen_type_bt3_short, R.drawable.ic_bluetooth_manager),
    BLUETOOTH_4(R.string.sen_type_bt4, R.string.sen_type_bt4_short, R.drawable.ic_bluetooth_manager),
    NETWORK(R.string.sen_type_network, R.string.sen_type_network_short, R.drawable.ic_www),
    USB(R.string.sen_type_usb, R.string.sen_type_usb, R.drawable.ic_usb)
}
