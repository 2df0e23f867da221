package o

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dradenia.android.sensors.R

/**
 * The panel of one [sensor] in the sensors manager ([DocumentProvider]), shown in [view] (the
 * layout view_sensor_panel): its icon, name and address.
 */
class SensorPanel(val view: View, val sensor: SensorItem) {

    init {
        update()
    }

    /** Show the sensor's icon, name and address. */
    fun update() {
        view.findViewById<ImageView>(R.id.image_view_sensor_icon).setImageResource(sensor.type.iconRes)
        refresh()
    }

    /** Show the sensor's current name and address. */
    fun refresh() {
        view.findViewById<TextView>(R.id.text_view_sensor_name).text = sensor.displayName()
        view.findViewById<TextView>(R.id.text_view_sensor_address).text = sensor.address
    }
}
