/*
 * Offers orientation-sensor calibration in a dialog and shows the live accuracy while it is open.
 * The companion keeps the last reported accuracy and the time the offer was made, both shared by
 * every instance. onAccuracyChanged updates the accuracy and opens the dialog on a compass or
 * sensor screen when accuracy is reported as unreliable, low or medium. While resumed, the dialog
 * registers itself as an orientation listener, and each orientation update redraws the accuracy
 * label from the companion value.
 */
package com.dradenia.locus.hardware.sensors

import common.CustomDialog

import android.app.Dialog
import android.hardware.SensorManager
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import o.AccuracyTextView
import o.ActivityProvider
import o.CompassActivity
import app.DialogBuilder
import o.FragmentUtils
import o.OrientationSensorListener
import o.ResourceUtils
import o.SensorActivity
import o.SensorManagerHolder
import o.ThemeColors
import o.append
import o.scale

/**
 * Dialog fragment that is displaying proposal to calibrate orientation sensor.
 */
class SensorOriNotCalibratedDialog : DialogFragmentEx(), OrientationSensorListener {


    companion object {

        /**
         * Time when the calibration dialog was last displayed.
         */
        private var lastCalibrationTime: Long = 0

        /**
         * Accuracy parameter of last call.
         */
        private var accuracy: Int = -1

        /**
         * Store new accuracy of the orientation sensor and, if it is not high,
         * offer calibration on a compass or sensor screen, if not offered yet.
         */
        fun onAccuracyChanged(newAccuracy: Int) {
            // Stored before any check, so the dialog's label follows every report, including high
            // ones that end the method early.
            accuracy = newAccuracy
            // High accuracy and any other value, such as the starting -1, return here; only
            // unreliable, low and medium can lead to the dialog.
            if (newAccuracy != SensorManager.SENSOR_STATUS_UNRELIABLE
                    && newAccuracy != SensorManager.SENSOR_STATUS_ACCURACY_LOW
                    && newAccuracy != SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                return
            }
            val act = ActivityProvider.getTopActivity()
            // lastCalibrationTime is private, starts at zero and is written only below, so the
            // offer appears at most once while the class stays loaded; it also needs a visible app
            // and a running compass or sensor screen on top.
            if (lastCalibrationTime <= 0L && ActivityProvider.isAppVisible() && act != null && act.isRunning()
                    && (act is CompassActivity || act is SensorActivity)) {
                lastCalibrationTime = System.currentTimeMillis()
                FragmentUtils.showDialog(SensorOriNotCalibratedDialog(), act,
                        "DIALOG_TAG_CALIBRATE SENSOR")
            }
        }
    }

    /**
     * Label that is displaying current accuracy value in localized string.
     */
    private var accuracyText: TextView? = null

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // prepare
        accuracyText = AccuracyTextView(requireContext()).apply {
            gravity = Gravity.CENTER
        }

        // Component that will be displayed in dialog
        val component = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER

            // add image
            addView(ImageView(this@SensorOriNotCalibratedDialog.context).apply {
                setImageResource(R.drawable.var_compass_calibrate)
            }, 256f.scale().toInt(), 256f.scale().toInt())

            // add accuracy text
            addView(
                accuracyText,
                LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimen(R.dimen.component_lists_single_line_height)
            )
        }

        // Prepare dialog fragment
        val dialogBuilder = CustomDialog.Builder(context, true).apply {
            setTitle(R.string.compass, R.drawable.ic_compass)
            setMessage(R.string.compass_calibrate_recommended)
            setView(component)
            addButton(R.string.close, DialogBuilder.closeListener)
        }

        return dialogBuilder.create(DialogBuilder.DisplaySize.MAX_W)
    }

    override fun getRequiredSensor(): OrientationSensorListener.RequiredSensor = OrientationSensorListener.RequiredSensor.REQUIRED_SENSOR

    /**
     * Registering only between onResume and onPause stops updates whenever the dialog leaves the
     * foreground and leaves no listener registered after a pause.
     */
    override fun onResume() {
        super.onResume()
        SensorManagerHolder.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        SensorManagerHolder.getInstance().unregister(this)
    }

    /**
     * Update displayed accuracy of the sensor.
     */
    private fun accuracyUpdated() {
        // Reads the shared companion accuracy, not the listener's arguments;
        // SENSOR_STATUS_UNRELIABLE (0) and the starting -1 both fall to the gray unknown text.
        val builder = SpannableStringBuilder()
        when (accuracy) {
            SensorManager.SENSOR_STATUS_ACCURACY_LOW -> {
                builder.append(ResourceUtils.getString(R.string.compass_accuracy_low), color = ThemeColors.red)
            }
            SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM -> {
                builder.append(ResourceUtils.getString(R.string.compass_accuracy_medium), color = ThemeColors.orange)
            }
            SensorManager.SENSOR_STATUS_ACCURACY_HIGH -> {
                builder.append(ResourceUtils.getString(R.string.compass_accuracy_high), color = ThemeColors.green)
            }
            else -> {
                builder.append(ResourceUtils.getString(R.string.compass_accuracy_unknown), color = ThemeColors.gray)
            }
        }
        accuracyText?.text = builder
    }

    /**
     * The angles and their accuracies are ignored; each update only refreshes the label.
     */
    override fun onOrientationChanged(roll: Float, pitch: Float, pitchAcc: Float, rollAcc: Float) = accuracyUpdated()

}
