/*
 * Shows a bottom-sheet dialog for editing one sensor's name, its wheel circumference for speed
 * sensors, and its serial-line parameters for USB sensors. The companion show stores only the
 * sensor id on a new dialog. createContentView looks the sensor up in SensorRegistry by that id
 * each time the view is built, and throws InvalidParameterException if the sensor is not found.
 * Fields are filled from the sensor and shown or hidden by sensor type. Values are written back
 * only when the set button runs, after which a registered sensor is removed and re-added to the
 * registry.
 */
package com.dradenia.android.sensors.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.dradenia.android.library.core.gui.bottomSheet.BottomSheetDialogFragmentEx
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.android.sensors.R
import o.BaseActivity
import o.ButtonsPanel
import o.FragmentUtils
import o.InfoTextView
import o.MapThemeListView
import o.NumberParser
import o.ResourceUtils
import app.SensorInfo as Sensor
import o.Complete as SensorIdDelegate
import app.SensorRegistry
import o.Qualifier
import o.SpinnerHelper
import o.StringUtils
import o.hide
import o.show

class SensorSettingsDialog : BottomSheetDialogFragmentEx() {

    companion object {
        /**
         * Sets sensorId on the fresh dialog before handing it to FragmentUtils under a fixed tag,
         * so the id is in place when the content view is created.
         */
        fun show(act: BaseActivity, sensor: Sensor) {
            FragmentUtils.showDialog(act, SensorSettingsDialog().apply {
                sensorId = sensor.id
            }, "DIALOG_TAG_SENSOR_SETTINGS_DIALOG")
        }
    }

    /**
     * The id is the only sensor reference the dialog keeps; the sensor object itself is fetched
     * again from SensorRegistry in createContentView.
     */
    private var sensorId by SensorIdDelegate<Long>()

    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        val sensor = SensorRegistry.findById(sensorId)
            ?: throw InvalidParameterException("Unable to find sensor $sensorId")

        // init view
        val view = View.inflate(context, R.layout.sensor_settings_dialog, null)

        // header
        view.findViewById<MapThemeListView>(R.id.liv_header).apply {
            setIcon(sensor.sensorType.iconRes)
            setTextPrim(R.string.settings)
        }

        // name
        val etName = view.findViewById<EditText>(R.id.edit_text_name).apply {
            setText(sensor.displayName())
        }

        // circumference (values are in mm)
        val circHeader = view.findViewById<InfoTextView>(R.id.list_header_circumference)
        // The unit is appended to the localized label, so the header reads as the label followed
        // by "(mm)".
        circHeader.setText("${ResourceUtils.get(R.string.circumference)} (mm)")
        val etCircumference = view.findViewById<EditText>(R.id.edit_text_circumference)
        // Only speed sensor types show and fill the circumference field; for other types it stays
        // hidden, and the set handler skips it as well.
        if (sensor.sensorType.isSpeed) {
            circHeader.show()
            etCircumference.apply {
                show()
                setText(sensor.circumference.toString())
            }
        } else {
            circHeader.hide()
            etCircumference.hide()
        }

        // usb specific settings
        val shUsbBaudRate = view.findViewById<InfoTextView>(R.id.header_usb_baud_rate)
        val spUsbBaudRate = view.findViewById<Spinner>(R.id.spinner_usb_baud_rate)
        val shUsbDataBits = view.findViewById<InfoTextView>(R.id.header_usb_data_bits)
        val spUsbDataBits = view.findViewById<Spinner>(R.id.spinner_usb_data_bits)
        val shUsbStopBits = view.findViewById<InfoTextView>(R.id.header_usb_stop_bits)
        val spUsbStopBits = view.findViewById<Spinner>(R.id.spinner_usb_stop_bits)
        val shUsbParity = view.findViewById<InfoTextView>(R.id.header_usb_parity)
        val spUsbParity = view.findViewById<Spinner>(R.id.spinner_usb_parity)
        // The four serial-line spinners are filled only for USB connections, each preselecting the
        // entry whose text equals the sensor's current value as a string; other connection types
        // hide every header and spinner.
        if (sensor.sensorType.connectionType == Qualifier.USB) {
            // baud rate
            SpinnerHelper.setupSpinner(spUsbBaudRate, arrayOf<CharSequence>("4800", "9600", "19200", "38400", "115200"),
                sensor.usbBaudRate.toString(), null)

            // data bits
            SpinnerHelper.setupSpinner(spUsbDataBits,
                arrayOf<CharSequence>(5.toString(), 6.toString(), 7.toString(), 8.toString()),
                sensor.usbDataBits.toString(), null)

            // stop bits
            SpinnerHelper.setupSpinner(spUsbStopBits,
                arrayOf<CharSequence>(1.toString(), 3.toString(), 2.toString()),
                sensor.usbStopBits.toString(), null)

            // parity
            SpinnerHelper.setupSpinner(spUsbParity,
                arrayOf<CharSequence>(0.toString(), 1.toString(), 2.toString(), 3.toString(), 4.toString()),
                sensor.usbParity.toString(), null)
        } else {
            shUsbBaudRate.hide()
            spUsbBaudRate.hide()
            shUsbDataBits.hide()
            spUsbDataBits.hide()
            shUsbStopBits.hide()
            spUsbStopBits.hide()
            shUsbParity.hide()
            spUsbParity.hide()
        }

        // confirm button
        view.findViewById<ButtonsPanel>(R.id.panel_buttons).apply {
            closeAfter = { dismiss() }
            // The handler's Boolean result reports whether the input was accepted. Every false
            // return happens before any sensor field is written, so a rejected circumference
            // leaves the sensor unchanged.
            setButton(-1, R.string.set) {

                // circumference
                if (sensor.sensorType.isSpeed) {
                    val rAsString = StringUtils.getText(etCircumference)
                    // An empty field rejects the input silently, without setting an error message.
                    if (TextUtils.isEmpty(rAsString)) return@setButton false
                    val r = NumberParser.toInt(rAsString)
                    // The accepted range is 1000 to 3000 mm inclusive: 2105 is stored, while 999
                    // or 3001 sets the out-of-range error on the field and rejects.
                    if (1000 > r || 3000 < r) {
                        etCircumference.error = ResourceUtils.get(R.string.out_of_range)
                        return@setButton false
                    }
                    sensor.circumference = r
                }

                // settings for `usb` sensors
                if (sensor.sensorType.connectionType == Qualifier.USB) {
                    // Each value is parsed from the selected item's text, with the sensor's
                    // current value passed as the second argument; selectedItem may be null when
                    // nothing is selected.
                    sensor.usbBaudRate = NumberParser.parseInt(
                        spUsbBaudRate.selectedItem?.toString(),
                        sensor.usbBaudRate
                    )
                    sensor.usbDataBits = NumberParser.parseInt(
                        spUsbDataBits.selectedItem?.toString(),
                        sensor.usbDataBits
                    )
                    sensor.usbStopBits = NumberParser.parseInt(
                        spUsbStopBits.selectedItem?.toString(),
                        sensor.usbStopBits
                    )
                    sensor.usbParity = NumberParser.parseInt(
                        spUsbParity.selectedItem?.toString(),
                        sensor.usbParity
                    )
                }

                // name
                if (sensor.displayName() == etName.text.toString()) {
                    sensor.userName = ""
                } else {
                    sensor.userName = etName.text.toString()
                }
                // reset sensor settings
                if (SensorRegistry.sensorList().contains(sensor)) {
                    SensorRegistry.removeSensor(sensor)
                    SensorRegistry.add(sensor)
                }

                true
            }
        }

        // return view
        return view
    }
}
