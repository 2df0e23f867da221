package o

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.SensorHandler
import app.SensorInfo
import app.SensorRegistry
import com.dradenia.android.sensors.view.SensorSettingsDialog
import com.dradenia.android.sensors.R

/**
 * The panel of one [sensor] in the sensors manager ([DocumentProvider]), shown in [view] (the
 * layout view_sensor_panel): its icon, name and address, a radar's settings button, and as the
 * first commit's SensorViewHolder shows it: the state of its connection in [SensorRegistry], the
 * values read and the button that connects or disconnects it.
 */
class SensorPanel(val view: View, val sensor: SensorItem) {

    init {
        update()
    }

    /** Show the sensor's icon, name and address. */
    fun update() {
        view.findViewById<ImageView>(R.id.image_view_sensor_icon).setImageResource(sensor.type.iconRes)
        // settings: a radar's alerts, else the sensor's settings in the registry (SensorSettingsDialog)
        view.findViewById<View>(R.id.button_sensor_settings).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                val activity = view.context as? BaseActivity ?: return@setOnClickListener
                if (sensor.type == SensorType.BT4_BICYCLE_RADAR) {
                    SensorStorage.radars.find(sensor.id)?.let { RadarSettingsDialog.show(activity, it) }
                } else {
                    val info = info()
                    SensorRegistry.add(info)
                    SensorSettingsDialog.show(activity, info)
                }
            }
        }
        refresh()
    }

    /** Show the sensor's current name and address. */
    fun refresh() {
        view.findViewById<TextView>(R.id.text_view_sensor_name).text = sensor.displayName()
        view.findViewById<TextView>(R.id.text_view_sensor_address).text = sensor.address
        val connector = SensorRegistry.connectorFor(info())
        val statusView = view.findViewById<TextView>(R.id.text_view_status)
        val valuesView = view.findViewById<TextView>(R.id.text_view_values)
        statusView.text = when (connector?.state()) {
            null, SensorHandler.State.CLOSED -> ResourceHelper.getString(R.string.sensor_disconnected)
            SensorHandler.State.CONNECTING -> ResourceHelper.getString(R.string.searching)
            SensorHandler.State.LISTEN -> ResourceHelper.getString(R.string.waiting)
            SensorHandler.State.TRACKING_DATA -> ResourceHelper.getString(R.string.connected)
        }
        if (connector?.state() == SensorHandler.State.TRACKING_DATA) {
            val values = connector.values().filter { it.visible }
            valuesView.text = if (values.isNotEmpty()) values.joinToString { it.value.toString() }
                else ResourceHelper.getString(R.string.no_valid_data)
            valuesView.visibility = View.VISIBLE
        } else {
            valuesView.visibility = View.GONE
        }
        updateConnectButton()
    }

    // connect the sensor when it has no connection, else disconnect it
    private fun updateConnectButton() {
        val toggleButton = view.findViewById<Button>(R.id.button_sensor_toggle)
        if (SensorRegistry.connectorFor(info()) == null) {
            toggleButton.text = ResourceHelper.getString(R.string.sen_connect)
            toggleButton.setOnClickListener {
                SensorRegistry.startSensor(info())
                refresh()
            }
        } else {
            toggleButton.text = ResourceHelper.getString(R.string.sen_disconnect)
            toggleButton.setOnClickListener {
                SensorRegistry.stopSensor(info())
                refresh()
            }
        }
    }

    /** The registry's sensor of this panel: the one of the same type and address, else a new one. */
    private fun info(): SensorInfo =
        SensorRegistry.sensorList().firstOrNull { it.sensorType == sensor.type && it.deviceId == sensor.address }
            ?: SensorInfo().also {
                it.sensorType = sensor.type
                it.deviceId = sensor.address
            }
}
