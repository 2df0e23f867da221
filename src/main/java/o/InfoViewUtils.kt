package o

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

object InfoViewUtils {

    const val TYPE_COMPASS = 8

    fun isSensorBasedType(type: Int): Boolean {
        // Type 2 counts as sensor-based in addition to 5000..5003.
        return type == 2 || isSensorType(type)
    }

    /**
     * Method which returns correct instance of a [ItemView] for certain type.
     *
     * @param context current context.
     * @param type type of sensor.
     * @param scale text size used for text views.
     * @return returns created instance
     */
    fun createView(context: Context, type: Int, scale: Float): ItemView<*> {
        val view: ItemView<*>
        // Gauge types are 5100..5111. Every other type, including the sensor types 5000..5003,
        // gets a text view.
        if (isGaugeType(type)) {
            val dis = GaugeModel()
            dis.setType(type)
            dis.setShowLabel(false)
            dis.setLayoutMode(4)
            dis.setValueColor(ThemeColors.getAccentColor())
            dis.setLabelOutlineColor(0)
            // 5100 is the only gauge type with style 1; the rest of 5101..5111 use style 2.
            if (type == 5100) {
                dis.setStyle(1)
            } else {
                dis.setStyle(2)
            }
            dis.setLabelColor(0)

            val item = GaugeView(context)
            item.displayMode = 2
            item.setItem(dis)
            view = item
        } else {
            val textView = TextItemView(context)
            view = textView
            // The block runs after prepareView's defaults, so scale and the 24f cap replace the
            // default text size and the 20f cap.
            prepareView(textView, type) { model ->
                model.setTextSize(scale)
                model.setMaxTextSize(24f)

                setAccentColors(
                    model,
                    ColorItem.Companion.create(DashboardContent.Companion.getItemColor(type))
                        .withMode(ColorMode.DEFAULT)
                )
            }
        }

        // The font is applied to both gauge and text views.
        FontResolver.applyTo(view as View)
        return view
    }

    /**
     * Method which prepare a textView to be filled by a value.
     *
     * @param v the destination UI item.
     */
    fun prepareValueView(v: TextItemView, type: Int) {
        prepareTextView(v, type)
    }

    /**
     * Method which prepare a textView with inverse colors.
     *
     * @param v the destination UI item.
     */
    fun prepareInverseTextView(v: TextItemView, type: Int) {
        prepareView(v, type) { cModel ->
            setInverseColors(
                cModel,
                ColorItem.Companion.create(DashboardContent.Companion.getItemColor(type))
                    .withMode(ColorMode.DEFAULT)
            )
        }
    }

    /**
     * Method which prepare a textView to be filled by text.
     *
     * @param v the destination UI item.
     */
    fun prepareTextView(v: TextItemView, type: Int) {
        prepareView(v, type) { cModel ->
            setAccentColors(
                cModel,
                ColorItem.Companion.create(DashboardContent.Companion.getItemColor(type))
                    .withMode(ColorMode.DEFAULT)
            )
        }
    }

    /**
     * Method which prepare a textView based on a type.
     *
     * @param v view where text will be inserted
     * @param type type of sensor to prepare
     * @param block block implementation where class should be modified to suit
     */
    fun prepareView(v: TextItemView, type: Int, block: ((TextItemModel) -> Unit)?) {
        // handle text
        val model = TextItemModel()
        model.setType(type)
        model.setLayoutMode(4)
        model.setMaxTextSize(20f)
        model.setScalable(true)
        model.setLabelSize(getLabelTextSize())
        model.setTextSize(getValueTextSize())
        model.setAlign(TextItemModel.Align.RIGHT)
        // call block implementation if exists
        block?.invoke(model)
        // The model is handed over only after the block, so the view receives the final settings.
        v.setItemKeepLayout(model)
    }

    private fun getLabelTextSize(): Float {
        if (DeviceInfo.isTablet()) {
            return 14f
        }
        // Tablets return before any reflective call. Otherwise the size is 11f only when the
        // returned int is at most 2 and the flag is true, and 12f in all other cases.
        val intValue = try {
            Class.forName("o.access\$300").getMethod("write").invoke(null) as Int
        } catch (e: Throwable) {
            // Reflective failures rethrow the underlying cause when present, otherwise the
            // original throwable.
            throw e.cause ?: e
        }
        if (intValue <= 2) {
            val booleanValue = try {
                Class.forName("o.access\$300").getMethod("MediaBrowserCompat\$ItemReceiver").invoke(null) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (booleanValue) {
                return 11f
            }
        }
        return 12f
    }

    /**
     * Value sizes follow the same branches as the label sizes: 24f on tablets, 16f in the reduced
     * case, 20f otherwise.
     */
    private fun getValueTextSize(): Float {
        if (DeviceInfo.isTablet()) {
            return 24f
        }
        val intValue = try {
            Class.forName("o.access\$300").getMethod("write").invoke(null) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (intValue <= 2) {
            val booleanValue = try {
                Class.forName("o.access\$300").getMethod("MediaBrowserCompat\$ItemReceiver").invoke(null) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (booleanValue) {
                return 16f
            }
        }
        return 20f
    }

    /**
     * Method which prepare colors of the model.
     *
     * @param pModel model to fill
     * @param colorItem optional color that should be used
     */
    fun setDefaultColors(pModel: TextItemModel, colorItem: ColorItem? = null) {
        pModel.setValueColor(ThemeColors.getForegroundColor())
        pModel.setValueOutlineColor(ThemeColors.getBackgroundColor())
        pModel.setLabelColor(ThemeColors.getForegroundColor())
        pModel.setLabelOutlineColor(ThemeColors.getBackgroundColor())

        // check if we should use color
        if (colorItem != null) {
            // colorItem overrides only the value color; label and outline colors keep their theme
            // values. The theme color is passed in as the base for resolve.
            val color = colorItem.resolve(ThemeColors.getForegroundColor())
            pModel.setValueColor(color.getColor())
        }
    }

    /**
     * Method which prepare inverse colors of the model.
     *
     * @param pModel model to fill
     * @param colorItem optional color that should be used
     */
    fun setInverseColors(pModel: TextItemModel, colorItem: ColorItem?) {
        pModel.setValueColor(ThemeColors.getBackgroundColor())
        pModel.setValueOutlineColor(ThemeColors.getForegroundColor())
        pModel.setLabelColor(ThemeColors.getBackgroundColor())
        pModel.setLabelOutlineColor(ThemeColors.getForegroundColor())

        // check if we should use color
        if (colorItem != null) {
            val color = colorItem.resolve(ThemeColors.getBackgroundColor())
            pModel.setValueColor(color.getColor())
        }
    }

    /**
     * Method which prepare accent colors of the model.
     *
     * @param pModel model to fill
     * @param colorItem optional color that should be used
     */
    fun setAccentColors(pModel: TextItemModel, colorItem: ColorItem?) {
        pModel.setValueColor(ThemeColors.getAccentColor())
        // Color 0 is fully transparent, so accent mode draws no value or label outline.
        pModel.setValueOutlineColor(0)
        pModel.setLabelColor(ThemeColors.getSecondaryColor())
        pModel.setLabelOutlineColor(0)

        // check if we should use color
        if (colorItem != null) {
            val color = colorItem.resolve(ThemeColors.getAccentColor())
            pModel.setValueColor(color.getColor())
        }
    }

    /**
     * Method for filling info view with formatted value.
     *
     * @param v destination view.
     * @param formatter formatter of the value
     * @param value value to display
     * @param isValid `false` to fill view with empty text
     */
    fun setFormattedValue(v: TextItemView?, formatter: ValueFormatter, value: Double, isValid: Boolean = true) {

        // A null view does nothing. isValid false shows the empty dash state instead of
        // formatting.
        v?.let {
            if (isValid) {
                setValues(v, value,
                        formatter.formatValue(value, true),
                        formatter.formatValue(value, false),
                        formatter.formatFullValue(value).toString())
            } else {
                setEmpty(v)
            }
        }
    }

    /**
     * Method which prepares textView for custom value.
     *
     * @param shortValue short value of text that is entered
     */
    fun setCustomValue(v: TextItemView?, value: Double, shortValue: String) {
        // The same string serves as short and span text, and the full text is left empty.
        v?.let { setValues(it, value, shortValue, shortValue, "") }
    }

    /**
     * Method which prepares textView for custom value.
     *
     * @param value custom string that should be visible
     */
    fun setCustomText(v: TextItemView?, value: String) {
        v ?: return

        // The view's model must be a TextItemModel, otherwise this cast throws.
        val model = v.getItemModel() as TextItemModel
        model.setText(value)
        v.invalidate()
    }

    /**
     * Method which enables or disables info view.
     *
     * @param v destination view.
     * @param enabled new enabled state
     */
    fun setViewEnabled(v: TextItemView?, enabled: Boolean) {
        v?.let {
            it.setEnabled(enabled)
            it.invalidate()
        }
    }

    /**
     * Method for filling info view with duration in appropriate format.
     *
     * @param v destination view.
     * @param duration value in milliseconds.
     * @param emptyText some empty value
     */
    fun setDurationValue(v: TextItemView?, duration: Long, emptyText: String?) {
        v ?: return

        // Zero or negative durations show the empty state rather than a formatted 0.
        if (duration > 0) {
            val text = LabelFormatter.formatDuration(duration, emptyText = emptyText).toString()
            setValues(v, duration.toDouble(), text, text, "")
        } else {
            setEmpty(v)
        }
    }

    /**
     * Method for filling info view with time in appropriate format.
     *
     * @param v destination view.
     * @param timeInMillis value in milliseconds.
     * @param isShort flag if we are short version
     */
    fun setTimeValue(v: TextItemView?, timeInMillis: Long, isShort: Boolean) {
        v ?: return

        // Zero or negative times show the empty state.
        if (timeInMillis > 0) {
            val line = LabelFormatter.formatTime(timeInMillis, isShort)
            setValues(v, timeInMillis.toDouble(), line, line, "")
        } else {
            setEmpty(v)
        }
    }

    /**
     * Method for filling info view with time in dynamic format.
     *
     * @param v destination view.
     * @param timeInMillis value in milliseconds.
     * @param isValid `false` to fill view with empty text
     */
    fun setDynamicTimeValue(v: TextItemView?, timeInMillis: Long, isValid: Boolean = true) {
        v ?: return

        // A non-positive time and isValid false both lead to the empty state.
        if (timeInMillis > 0 && isValid) {
            val time = LabelFormatter.formatTimeAs(timeInMillis, LabelFormatter.TimeFormat.DYNAMIC).toString()
            setValues(v, timeInMillis.toDouble(), time, time, "")
        } else {
            setEmpty(v)
        }
    }

    /**
     * Save data to info view.
     *
     * @param value Double value with some data.
     * @param shortText short text for charts
     * @param fullText full text value
     */
    private fun setValues(v: TextItemView, value: Double, shortText: String, spanText: String,
                           fullText: String) {

        v.setValues(value, shortText, spanText, fullText)
    }

    /**
     * Method for filling info view with empty text.
     *
     * @param v destination view.
     */
    fun setEmpty(v: TextItemView?) {
        // The empty state stores value 0.0, "-" as short and span text, and no full text.
        v?.setValues(0.0, "-", "-", "")
    }

    // WRITE VALUES INTO INFO VIEW

    /**
     * Show value for altitude.
     */
    fun setAltitude(v: TextItemView?, timestamp: TrackPoint) {
        setAltitudeValue(v, timestamp.getAltitude(), timestamp.hasAltitude())
    }

    /**
     * Show value for altitude.
     */
    fun setAltitudeValue(v: TextItemView?, value: Float, isValid: Boolean) {
        setFormattedValue(v, LabelFormatter.getAltitudeFormatter() as ValueFormatter, value.toDouble(), isValid)
    }

    /**
     * Show value for accuracy.
     */
    fun setAccuracy(v: TextItemView?, timestamp: TrackPoint) {
        setAccuracyValue(v, timestamp.getAccuracy().toDouble(), timestamp.hasAccuracy())
    }

    /**
     * Show value for accuracy.
     */
    fun setAccuracyValue(v: TextItemView?, value: Double, isValid: Boolean = true) {
        setFormattedValue(v, LabelFormatter.getAccuracyFormatter() as ValueFormatter, value, isValid)
    }

    /**
     * Show converted value for speed.
     */
    fun setSpeed(v: TextItemView?, value: Float, altUnits: Boolean) {
        v ?: return

        // The converted value is both stored and formatted, so the numeric value is in display
        // units. setSpeedValue stores and formats the raw value instead.
        val converted = UnitConverter.convert(value, altUnits, true)
        setCustomValue(v, converted,
                (LabelFormatter.getSpeedFormatter() as ValueFormatter).formatValue(converted, true))
    }

    /**
     * Show value for speed.
     */
    fun setSpeedValue(v: TextItemView?, value: Float) {
        v ?: return

        val d = value.toDouble()
        setCustomValue(v, d,
                (LabelFormatter.getSpeedFormatter() as ValueFormatter).formatValue(d, true))
    }

    /**
     * Show value for length.
     */
    fun setLengthValue(v: TextItemView?, value: Double, isValid: Boolean = true) {
        setFormattedValue(v, LabelFormatter.getLengthFormatter() as ValueFormatter, value, isValid)
    }

    /**
     * Show value for length with one more decimal place.
     *
     * @param value Double value with some data.
     * @param isValid `false` to fill view with empty text
     */
    fun setPreciseLengthValue(v: TextItemView?, value: Double, isValid: Boolean = true) {
        v ?: return

        // The cache is reused only while its format equals the current length formatter's format.
        // A different format builds and stores a new formatter.
        if (cachedFormatter?.let { it.getFormat() == LabelFormatter.getLengthFormatter().getFormat() } == true) {
            // formatter is already prepared, just set it
            setFormattedValue(v, cachedFormatter!!, value, isValid)
        } else {
            val formatter = CustomValueFormatter()
            formatter.setFormat(LabelFormatter.getLengthFormatter().getFormat())
            // One decimal more than the length formatter. For example, 2 decimals there gives 3
            // here.
            formatter.setDecimals(LabelFormatter.getLengthFormatter().getDecimals() + 1)
            cachedFormatter = formatter as ValueFormatter
            setFormattedValue(v, cachedFormatter!!, value, isValid)
        }
    }

    /**
     * Method for filing info view with 'latitude' value.
     *
     * @param v destination view
     * @param value value in degree
     */
    fun setLatitude(v: TextItemView?, value: Double) {
        v ?: return

        val text = CoordinateFormatter2.formatLatitude(value)
        setCustomValue(v, value, text)
    }

    /**
     * Method for filing info view with 'longitude' value.
     *
     * @param v destination view
     * @param value value in degree
     */
    fun setLongitude(v: TextItemView?, value: Double) {
        v ?: return

        val text = CoordinateFormatter2.formatLongitude(value)
        setCustomValue(v, value, text)
    }

    /**
     * Fill view with appropriate values for coordinates.
     */
    fun setCoordinates(v: TextItemView?, timestamp: TrackPoint) {
        v ?: return

        val text = CoordinateFormatter.getCurrentFormat().format(timestamp.getLatitude(), timestamp.getLongitude(), false).toString()
        // Coordinates store 0.0 as their numeric value; only the text carries the position.
        setCustomValue(v, 0.0, text)
    }

    /**
     * Show value for bearing.
     */
    fun setBearing(v: TextItemView?, timestamp: TrackPoint) {
        setBearingValue(v, timestamp.getBearing(), timestamp.hasBearing())
    }

    /**
     * Method for filing view with angle value.
     *
     * @param v destination view
     * @param value value in degree
     * @param isValid `false` to fill view with empty text
     */
    fun setBearingValue(v: TextItemView?, value: Float, isValid: Boolean) {
        setFormattedValue(v, LabelFormatter.getAngleFormatter() as ValueFormatter, value.toDouble(), isValid)
    }

    fun getBasePaint(): Paint = paintBase

    fun getBluePaint(): Paint = paintBlue

    fun getGreyPaint(): Paint = paintGrey

    fun getExtraPaint(): Paint = paintExtra

    /**
     * Method which checks if given type is restricted in current state.
     *
     * @param value checked type.
     * @return returns `true` if type is restricted.
     */
    fun isRestrictedType(value: Int): Boolean {
        val isListed = when (value) {
            1219, 1220, 1221 -> true
            else -> value == DashboardActions.Companion.getRecordAction().getId()
        }
        // Only the listed IDs are checked further. A listed ID is restricted only when the
        // reflective call on the cached instance returns false. Every other value returns false.
        if (isListed
                || value == DashboardActions.Companion.getRecordPauseAction().getId()
                || value == DashboardActions.Companion.getRecordStopAction().getId()
                || value == DashboardActions.Companion.getRecordPointAction().getId()
                || value == DashboardActions.Companion.getGuideAction().getId()
                || value == DashboardActions.Companion.getNavigateAction().getId()
                || value == DashboardActions.Companion.getLiveTrackAction().getId()
                || value == DashboardActions.Companion.getRecordProfileAction().getId()) {
            val instance = ReflectiveHandleCache.Companion.getInstance()
            val result = try {
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val classKey = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 11
                val classChar = (53180 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                val length = android.graphics.PointF.length(0.0f, 0.0f)
                (EncodedNames.decode(classKey, classChar, 9 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)) as Class<*>)
                        .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(instance) as Boolean
            } catch (e: Throwable) {
                // A failure from the reflective call is unwrapped: its cause is rethrown when
                // there is one, otherwise the throwable itself.
                throw e.cause ?: e
            }
            if (!result) {
                return true
            }
        }
        return false
    }

    /**
     * Method for filling info view with time in dynamic format.
     *
     * @param v destination view.
     * @param time value in milliseconds
     */
    fun setTime(v: TextItemView?, time: Long) {
        setDynamicTimeValue(v, time)
    }

    /**
     * Method which checks if type is displayed by a gauge view.
     *
     * @param type type of sensor
     * @return `true` on success
     */
    fun isGaugeType(type: Int): Boolean = type in 5100..5111

    /**
     * Method which checks if we support current sensor.
     *
     * @param type type of sensor
     * @return `true` on success
     */
    fun isSensorType(type: Int): Boolean = type in 5000..5003

    /**
     * There is a single cache for the whole object, shared by every call to setPreciseLengthValue.
     */
    private var cachedFormatter: ValueFormatter? = null

    /**
     * Paint for drawing lines.
     */
    private val paintBase: Paint = Paint().also {
        it.style = Paint.Style.STROKE
        it.color = Color.RED
        // Stroke width 0 draws a one-pixel hairline whatever the canvas scale.
        it.strokeWidth = 0f
    }

    /**
     * These copies take paintBase's stroke settings and change only the color, while paintExtra
     * stays red. They must stay declared after paintBase because object properties initialize in
     * textual order.
     */
    private val paintBlue: Paint = Paint(paintBase).also { it.color = Color.BLUE }

    private val paintGrey: Paint = Paint(paintBase).also { it.color = Color.LTGRAY }

    private val paintExtra: Paint = Paint(paintBase)

    enum class SizeMode {
        WEIGHT,
        ABSOLUTE;
    }
}
