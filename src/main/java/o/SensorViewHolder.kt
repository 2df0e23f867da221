/*
 * Binds one sensor's card view: a header with a popup menu for settings and removal, a status
 * line, a values line, a connect/disconnect button and an extra content area. The constructor
 * fills the header and profile note, builds the menu handler and runs a first refresh. Outside
 * callers report changes through onSensorStateChanged and onSensorDataReceived, and both rebuild
 * the whole card through refreshView. No connection state is kept here: each refresh reads it
 * again from SensorRegistry, where a null entry means the sensor is not active. The button
 * handlers in the companion call the registry and then redraw only the button.
 */
package o

import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.android.sensors.R
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import app.SensorHandler.State as ConnectionState
import app.Logger4
import app.ActivityTracker
import app.Layouts
import app.SensorConnector as SensorData
import app.SensorRegistry
import app.ViewUtils
import com.dradenia.android.sensors.view.SensorSettingsDialog

/**
 * The sensor is fixed for the holder's lifetime, so every lookup and callback acts on that one
 * SensorItem.
 */
class SensorViewHolder(
    val view: View,
    val sensor: SensorItem
) {
    /**
     * Child views are looked up once here, so the passed view must contain all five ids.
     */
    private val headerView = view.findViewById<ListItemView>(R.id.liv_header)
    private val statusView = view.findViewById<TextView>(R.id.text_view_status)
    private val valuesView = view.findViewById<TextView>(R.id.text_view_values)
    private val toggleButton = view.findViewById<Button>(R.id.button_sensor_toggle)
    private val extraContent = view.findViewById<LinearLayout>(R.id.linear_layout_extra_content)

    /**
     * The header title joins the type name and the connection type with a comma, giving "Name,
     * Connection".
     */
    private val sensorItem = SensorMenuFactory.create(sensor).also { menuItem ->
        menuItem.title = "${ResourceHelper.string(sensor.type.nameRes)}, ${ResourceHelper.string(sensor.type.connectionType.id)}"
    }

    init {
        headerView.setupFromItem(sensorItem)
        // Each tap builds a new PopupMenuEx anchored on the tapped view.
        headerView.setMenuItem(R.drawable.ic_more_ver) { anchor ->
            PopupMenuEx(view.context, anchor).apply {
                // Radar sensors open RadarSettingsDialog only when SensorStorage.radars has a
                // matching id; otherwise this item shows nothing. Other types get their info from
                // SensorRegistry.infoOf, which is added to the registry before the dialog opens.
                add(
                    id = 1L,
                    title = R.string.settings,
                    iconRes = R.drawable.ic_settings_sensors
                ) { _ ->
                    if (sensor.type == SensorType.BT4_BICYCLE_RADAR) {
                        SensorStorage.radars.find(sensor.id)?.let { RadarSettingsDialog.show(ActivityTracker.current()!! as BaseActivity, it) }
                    } else {
                        SensorSettingsDialog.show(ActivityTracker.current()!! as BaseActivity, SensorRegistry.infoOf(sensor).also { SensorRegistry.add(it) })
                    }
                    true
                }
                // Removal asks for confirmation first; SensorRegistry.remove runs only from the
                // dialog's positive button.
                add(
                    id = 5L,
                    title = R.string.remove,
                    iconRes = R.drawable.ic_delete
                ) { _ ->
                    common.CustomDialog.Builder(view.context, true)
                        .setTitle(SensorMenuFactory.create(sensor).title)
                        .setPositiveButton(R.string.remove, common.CustomDialog.OnButtonClick { _, _, _ ->
                                SensorRegistry.remove(sensor)
                                true
                            })
                        .setNegativeButton(R.string.cancel, common.CustomDialog.OnButtonClick { _, _, _ -> true })
                        .show()
                    true
                }
                show()
            }
        }
        // The profile note is set before the first refresh; later refreshes do not reload
        // profiles.
        updateProfiles()
        refreshView()
    }

    private fun refreshView() {
        // A null result means the sensor is not active: the status is cleared, values are hidden
        // and the button offers Connect.
        val sensorData = SensorRegistry.get(sensor)
        val logConfig = LogCategory.default
        // The debug message string is only built when the default category allows DEBUG priority.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null),
                "refreshView(), sensor: ${sensor.name}, ${sensorData?.adapter?.state ?: "null"}")
        }
        if (sensorData == null) {
            statusView.text = ""
            valuesView.hide()
        } else {
            // Any state other than these four leaves the status text from the previous refresh.
            when (sensorData.adapter.state) {
                ConnectionState.CLOSED -> statusView.text = ResourceHelper.string(R.string.sensor_disconnected)
                ConnectionState.CONNECTING -> statusView.text = ResourceHelper.string(R.string.searching)
                ConnectionState.LISTEN -> statusView.text = ResourceHelper.string(R.string.waiting)
                ConnectionState.TRACKING_DATA -> statusView.text = ResourceHelper.string(R.string.connected)
                else -> {}
            }
            // Values show only while data is tracked; in that state hasValidData() false shows the
            // no_valid_data text instead.
            if (sensorData.adapter.state == ConnectionState.TRACKING_DATA) {
                val dataLogConfig = LogCategory.default
                if (dataLogConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(dataLogConfig, null),
                        "refreshView(), hasValidData: ${sensorData.adapter.hasValidData()}, " +
                                "validData: ${sensorData.adapter.records.joinToString()}")
                }
                if (sensorData.adapter.hasValidData()) {
                    showValues(sensorData, valuesView)
                } else {
                    valuesView.setText(R.string.no_valid_data)
                }
                valuesView.show()
            } else {
                valuesView.hide()
            }
        }

        updateConnectButton()
        (sensorData?.adapter as? ValueList)?.let {
            showSensorData(it, extraContent)
        }
        if (sensorData?.sensorInfo != null && SensorMenuFactory.accepts(sensorData.sensorInfo)) {
            addHowToUse(extraContent)
        }
        // showSensorData leaves no children when the list is CLOSED or has no items. In that case
        // the layout is hidden here, and showSensorData or addHowToUse shows it again.
        if (extraContent.childCount == 0) {
            extraContent.hide()
        }
    }

    private fun updateProfiles() {
        // Keeps profiles whose id list contains this sensor's id; a null id list counts as not
        // matching.
        val profiles = ProfileRegistry.loadProfiles()
            .filter {
                it.idList()?.contains(sensor.id) == true
            }

        if (profiles.isEmpty()) {
            headerView.setBottomExtra(null)
            return
        }

        val builder = SpannableStringBuilder()
        // Label and profile names both use the 0.8 scale. With two profiles the note reads "label:
        // A, B", using joinToString's default ", " separator.
        builder.appendWithScale(ResourceHelper.string(R.string.sen_used_in_track_rec_profiles), 0.8f, textStyle = 1)
        builder.append(": ")
        builder.appendWithScale(profiles.joinToString { it.name }, 0.8f)
        headerView.setBottomExtra(Layouts.createBottom(view.context, builder))
    }

    /**
     * Text, colour and click listener all follow registry membership, and the listener is replaced
     * on every call, so a click always matches the label shown.
     */
    private fun updateConnectButton() {
        val sensorData = SensorRegistry.get(sensor)
        if (sensorData == null) {
            toggleButton.text = ResourceHelper.string(R.string.sen_connect)
            toggleButton.setTextColor(ThemeColors.primary())
            toggleButton.setOnClickListener { onConnectClick(this, it) }
        } else {
            toggleButton.text = ResourceHelper.string(R.string.sen_disconnect)
            toggleButton.setTextColor(ThemeColors.secondary())
            toggleButton.setOnClickListener { onDisconnectClick(this, it) }
        }
    }

    /**
     * Each record appends its own text. An empty result falls back to no_valid_data, which covers
     * valid data whose records add no text.
     */
    private fun showValues(sensorData: SensorData, outTV: TextView) {
        val sb = SpannableStringBuilder()
        sensorData.adapter.records.forEach {
            it.appendTo(sb)
        }
        outTV.text = if (sb.isNotEmpty()) {
            sb
        } else {
            ResourceHelper.string(R.string.no_valid_data)
        }
    }

    /**
     * Does the same work as onSensorDataReceived: log, then a full refreshView.
     */
    fun onSensorStateChanged() {
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null),
                "onSensorStateChanged(), sensor: ${sensor.name}, active: ${SensorRegistry.get(sensor) != null}")
        }
        refreshView()
    }

    fun onSensorDataReceived() {
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null),
                "onSensorDataReceived(), sensor: ${sensor.name}, active: ${SensorRegistry.get(sensor) != null}")
        }
        refreshView()
    }

    private fun addHowToUse(parent: LinearLayout) {
        // Removes any existing children first, including rows from showSensorData, so the text is
        // the only child.
        ViewEnabler.clearChildren(parent, false)
        parent.orientation = LinearLayout.VERTICAL
        // -1 and -2 are the MATCH_PARENT width and WRAP_CONTENT height constants. The leading
        // newline puts a blank line above the text.
        parent.addView(Layouts.createText(parent.context,
            "\n" + ResourceHelper.string(R.string.sen_how_to_use_gnss_device), formatted = true), -1, -2)
        parent.show()
    }

    private fun showSensorData(sensorData: ValueList, outLayout: LinearLayout) {
        // Clearing first stops repeated refreshes from stacking rows; each early return below
        // leaves the layout empty, so refreshView hides it.
        ViewEnabler.clearChildren(outLayout, false)
        outLayout.orientation = LinearLayout.VERTICAL

        if (sensorData.state == ConnectionState.CLOSED) {
            return
        }

        // nothing to show without items
        if (sensorData.items.isEmpty()) {
            return
        }

        // Paddings are set only when at least one row will be added.
        Dividers.setupPaddings(outLayout)

        // add a row for each item
        for (r in sensorData.items) {
            outLayout.addView(ViewUtils.createTextView(outLayout.context).apply {
                text = r.text()
                gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                ViewStyles.applyItemStyle(this)
                // size value resolved at runtime through o.access$300.read(float)
                val padding = try {
                    // Method.invoke wraps exceptions thrown by read in InvocationTargetException,
                    // so the catch rethrows the underlying cause when there is one.
                    Class.forName("o.access\$300")
                        .getMethod("read", java.lang.Float.TYPE)
                        .invoke(null, 12.0f) as Float
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Only left padding is set, from the returned Float truncated to Int.
                setPadding(padding.toInt(), 0, 0, 0)
                setOnClickListener {
                    onRecordClick(sensorData, r, it)
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, try {
                Class.forName("o.access\$300")
                    .getMethod("read", java.lang.Float.TYPE)
                    .invoke(null, 48.0f) as Float
            } catch (e: Throwable) {
                throw e.cause ?: e
            }.toInt()))
        }
        outLayout.show()
    }

    companion object {
        /**
         * Passes the tapped item to the list's own onItemClick.
         */
        private fun onRecordClick(sensorData: ValueList, item: ValueList.Item, view: View) {
            sensorData.onItemClick(item)
        }

        /**
         * The button is redrawn at once so its label changes without waiting for a state callback;
         * the rest of the card updates only when onSensorStateChanged arrives.
         */
        private fun onConnectClick(holder: SensorViewHolder, view: View) {
            SensorRegistry.connect(holder.sensor)
            holder.updateConnectButton()
        }

        private fun onDisconnectClick(holder: SensorViewHolder, view: View) {
            SensorRegistry.disconnect(holder.sensor)
            holder.updateConnectButton()
        }
    }

}
