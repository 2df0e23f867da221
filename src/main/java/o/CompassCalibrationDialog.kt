package o

import common.CustomDialog

import android.app.Dialog
import android.hardware.SensorManager
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R

/**
 * Simple dialog as an instruction how to calibrate compass sensor.
 */
class CompassCalibrationDialog : BaseDialogFragment(), SensorSource {

    /** Text with current sensor accuracy.  */
    private var accuracyText: TextView? = null

    /**
     * The dialog needs sensor updates to refresh the accuracy text.
     */
    override val requirement: SensorSource.Requirement
        get() = SensorSource.Requirement.REQUIRED_SENSOR

    override fun isActive(): Boolean = super<BaseDialogFragment>.isActive()

    public override fun onResume() {
        super.onResume()

        // Registered on resume and unregistered in onStop2(), so the text updates only while the
        // dialog is active.
        SensorOrientation.getInstance().register(this)
    }

    public override fun onStop2() {
        super.onStop2()

        SensorOrientation.getInstance().unregister(this)
    }

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // text
        val textAccuracy: TextView = AppTextView(dialogContext())
        textAccuracy.gravity = Gravity.CENTER
        accuracyText = textAccuracy

        // image
        val iv = ImageView(context())
        iv.setImageResource(R.drawable.var_compass_calibrate)

        // image size, resolved by reflective lookup
        val imageWidth = try {
            (Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                    .invoke(null, 256.0f) as Float).toInt()
        } catch (e: Throwable) {
            // Rethrows the underlying cause rather than the reflection wrapper, so the original
            // exception reaches the caller.
            throw e.cause ?: e
        }
        val imageHeight = try {
            (Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                    .invoke(null, 256.0f) as Float).toInt()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // content automatic resize
        val content = LinearLayout(context())
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER
        // Width and height come from the same call with 256.0f, so the image is square.
        content.addView(iv, imageWidth, imageHeight)
        content.addView(textAccuracy, LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.pixelSize(R.dimen.component_lists_single_line_height))

        // compose dialog
        val b = CustomDialog.Builder(context(), true)
        b.setTitle(R.string.compass, R.drawable.ic_compass)
        b.setMessage(R.string.compass_calibrate_recommended)
        b.setContent(content, false)
        b.addButton(R.string.close, CustomDialog.CLOSE_ACTION)
        return b.build(CustomDialog.Size.MAX_W)
    }

    /**
     * The sensor values are not used; each change refreshes the text from the stored accuracy
     * level.
     */
    override fun onSensorChanged(value0: Float, value1: Float, value2: Float, precision: Float) {
        updateText()
    }

    override fun onValue(value: Float) {}

    override fun onPairChanged(first: Float, second: Float) {}

    /**
     * Update information text for current sensor accuracy.
     */
    private fun updateText() {
        val sb = SpannableStringBuilder()
        // The initial -1 and SENSOR_STATUS_UNRELIABLE both fall through to the unknown text.
        when (accuracyLevel) {
            SensorManager.SENSOR_STATUS_ACCURACY_LOW -> {
                sb.appendStyled(ResourceUtils.get(R.string.compass_accuracy_low), normalColor = ThemeColors.instance.lowColor())
            }
            SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM -> {
                sb.appendStyled(ResourceUtils.get(R.string.compass_accuracy_medium), normalColor = ThemeColors.instance.mediumColor())
            }
            SensorManager.SENSOR_STATUS_ACCURACY_HIGH -> {
                sb.appendStyled(ResourceUtils.get(R.string.compass_accuracy_high), normalColor = ThemeColors.instance.highColor())
            }
            else -> {
                sb.appendStyled(ResourceUtils.get(R.string.compass_accuracy_unknown), normalColor = ThemeColors.instance.unknownColor())
            }
        }

        // apply text
        accuracyText?.text = sb
    }

    /**
     * Static wrapper object for dialog.
     */
    companion object {

        /** Time of last dialog show.  */
        private var lastShownMs: Long = 0

        /** Current accuracy level.  */
        private var accuracyLevel: Int = -1

        /**
         * Called when accuracy has been changed for a sensor.
         * @param accuracyLevel current sensor accuracy
         */
        fun onAccuracyChanged(accuracyLevel: Int) {
            // store accuracy and continue only if it is not high
            this.accuracyLevel = accuracyLevel
            // Only unreliable, low and medium accuracy can show the dialog; high accuracy and any
            // other value return here after the level is stored.
            if (accuracyLevel != SensorManager.SENSOR_STATUS_UNRELIABLE
                    && accuracyLevel != SensorManager.SENSOR_STATUS_ACCURACY_LOW
                    && accuracyLevel != SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                return
            }
            val actTime = System.currentTimeMillis()
            // lastShownMs is never reset here, so the dialog is shown at most once per process.
            if (lastShownMs > 0) {
                return
            }

            // check if is some visible activity
            if (!ContextHolder.instance.hasForegroundActivity()) {
                return
            }
            // The dialog needs an activity that is both present and visible.
            val activity = ContextHolder.instance.currentActivity()
            if (activity == null || !activity.isActivityVisible()) {
                return
            }

            // check if is main activity
            if (!(activity is MainActivityHost || activity is GpsCompassActivity)) {
                // The dialog is shown only over the main screen or the GPS compass screen.
                return
            }

            // set last showed time
            lastShownMs = actTime

            // show dialog
            FragmentUtils.show(CompassCalibrationDialog(), activity, "DIALOG_TAG_CALIBRATE SENSOR")
        }
    }
}
