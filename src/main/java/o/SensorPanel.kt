package o

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dradenia.android.sensors.R

/**
 * The panel of one [sensor] in the sensors manager ([DocumentProvider]), shown in [view] (the
 * layout view_sensor_panel): its icon, name and address, and a radar's settings button.
 */
class SensorPanel(val view: View, val sensor: SensorItem) {

    init {
        update()
    }

    /** Show the sensor's icon, name and address. */
    fun update() {
        view.findViewById<ImageView>(R.id.image_view_sensor_icon).setImageResource(sensor.type.iconRes)
        // settings: a radar's alerts (the settings of other sensors are not in this build)
        view.findViewById<View>(R.id.button_sensor_settings).apply {
            visibility = if (sensor.type == SensorType.BT4_BICYCLE_RADAR) View.VISIBLE else View.GONE
            setOnClickListener {
                val radar = SensorStorage.radars.find(sensor.id)
                val activity = view.context as? BaseActivity
                if (radar != null && activity != null) {
                    RadarSettingsDialog.show(activity, radar)
                }
            }
        }
        refresh()
    }

    /** Show the sensor's current name and address. */
    fun refresh() {
        view.findViewById<TextView>(R.id.text_view_sensor_name).text = sensor.displayName()
        view.findViewById<TextView>(R.id.text_view_sensor_address).text = sensor.address
    }
}
