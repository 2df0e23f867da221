package o

import android.content.Context
import android.graphics.Bitmap
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ViewAnimator
import androidx.annotation.DrawableRes
import app.ValuePicker
import com.dradenia.locus.core.R
import common.CustomDialog
import common.SwitchWrapper
import java.text.NumberFormat

// Parts the line style editor (o.LineStyleEditDialog) calls under its own names, done by the
// build's classes that hold them (the style, the dialog builder, pickers and fields).

/** A screen whose views are refreshed from its state. */
interface Refreshable {
    fun refreshViews()
}

/** Asked first when back is pressed in a dialog; true when it used the press. */
interface BackPressHandler {
    fun handleBackPress(): Boolean
}

/** Reads the style from its stored form (as [GeoDataStyle.setFromByteArray]). */
fun GeoDataStyle.loadFrom(bytes: ByteArray) = setFromByteArray(bytes)

/** Context of the dialog's views ([BaseDialogFragment.dialogContext]). */
fun BaseDialogFragment.getDialogContext(): Context = dialogContext()

/** A button with [icon] in the title row ([CustomDialog.Builder.addIconButton]). */
fun CustomDialog.Builder.addTitleButton(@DrawableRes icon: Int,
                                        listener: (CustomDialog?, View, Int) -> Boolean): CustomDialog.Builder =
    addIconButton(icon, CustomDialog.OnButtonClick { dialog, view, which -> listener(dialog, view!!, which) })

/** [handler] asked first on a back press ([CustomDialog.Builder.setBackListener]). */
fun CustomDialog.Builder.setBackPressHandler(handler: BackPressHandler): CustomDialog.Builder =
    setBackListener(object : OnBackListener {
        override fun onBack(): Boolean = handler.handleBackPress()
    })

// the line style's values under the editor's names
fun LineStyle.isLineEnabled(): Boolean = isBaseEnabled
fun LineStyle.setLineEnabled(enabled: Boolean) = setBase(enabled)
fun LineStyle.getLineColor(): Int = baseColor
fun LineStyle.setLineColor(color: Int) = setBaseColor(color)
fun LineStyle.setSymbolEnabled(enabled: Boolean) = setSymbol(enabled)
fun LineStyle.getSymbolColor(): Int = symbolColor
fun LineStyle.setOutlineEnabled(enabled: Boolean) = setOutline(enabled)
fun LineStyle.getOutlineColor(): Int = outlineColor
fun LineStyle.setFillEnabled(enabled: Boolean) = setFill(enabled)
fun LineStyle.getFillColor(): Int = fillColor
fun LineStyle.getWidth(): Float = width
fun LineStyle.getUnits(): LineStyle.Units = units
fun LineStyle.getColoring(): LineStyle.Coloring = coloring
fun LineStyle.setColoring(value: LineStyle.Coloring) {
    coloring = value
}
fun LineStyle.getPattern(): LineStyle.Pattern = pattern
fun LineStyle.getParam(key: String): String? = getValue(key)
fun LineStyle.setParam(key: String, value: String?) = setValue(key, value)
fun LineStyle.Companion.keyAltitudeMin(): String = LineStyle.KEY_MIN
fun LineStyle.Companion.keyAltitudeMax(): String = LineStyle.KEY_MAX
fun LineStyle.Companion.keyAltitudeManual(): String = LineStyle.KEY_ALTITUDE
fun LineStyle.Companion.keySlopeMin(): String = LineStyle.KEY_SLOPE_MIN
fun LineStyle.Companion.keySlopeMax(): String = LineStyle.KEY_SLOPE_MAX
fun LineStyle.Companion.keySlopeManual(): String = LineStyle.KEY_SLOPE

/** The picked colour. */
fun ColorPicker.getSelectedColor(): Int = color

/** [listener] gets the chosen colour. */
fun ColorPickerDialog.setOnColorSelectedListener(listener: (Int) -> Unit) =
    setListener(ColorPickerDialog.OnColorSelectedListener { color -> listener(color) })

fun SwitchWrapper.getVisibility(): Int = visibility
fun SwitchWrapper.setVisibility(value: Int) {
    visibility = value
}

fun ValuePicker.getValue(): Double = value
fun ValuePicker.setOnValueChangedListener(listener: ValuePicker.ValueChangeListener) = setValueChangeListener(listener)

/** Default line style of tracks ([TrackDefaults]). */
fun TrackStyles.getDefaultLineStyle(): GeoDataStyle = TrackDefaults.get()

/** Style of the tracks folder [folderId], null when it has none. */
fun TrackDatabase.getFolderStyle(folderId: Long): GeoDataStyle? = getRecorder().getFolderStyle(folderId)

/** Fade animations of the pages of [animator]. */
fun ViewAnimations.setDefault(animator: ViewAnimator) = ViewAnimatorUtils.setupAnimations(animator)

/** Removes the views of [group] ([AnimationUtils.animate]). */
fun AnimationUtils.clear(group: ViewGroup, animated: Boolean) = animate(group, animated)

/** Scrolled content may lift the views above it (API 23 and newer). */
val ScrollFlags.isModernApi: Boolean
    get() = enabled

/** Colour of new symbols: the theme's primary colour. */
fun ThemeColors.getDefaultColor(): Int = primary()

fun AppCore.get(): AppCore = this
fun AppCore.getHelpModule(): HelpButtons = AppContext.dialogButtons()
fun HelpButtons.openHelp(context: Context, topic: Int) = showHelp(context, topic)

/** Starts the path at x, y ([TrackPath.moveTo]). */
fun TrackPath.start(x: Float, y: Float, location: Location2?, parent: TrackPath?): TrackPath =
    moveTo(x, y, location, parent)

fun SpinnerItem.setImage(image: Bitmap) = setIcon(image)

/** Number fields of the colouring limits ([NumberField]). */
fun NumberField.setupField(field: EditText, value: Double, format: NumberFormat, hintRes: Int) =
    setValue(field, value, format, hintRes)
fun NumberField.getAltitudeUnit(): NumberFormat = defaultFormat()
fun NumberField.getSlopeUnit(): NumberFormat = percentFormat()
fun EditText.setFormattedValue(value: Double, format: NumberFormat) = setPercent(value, format)

/** Selection of a button of the group. */
fun RadioGroupSet.setOnSelectionListener(listener: (View) -> Unit) =
    setOnClickListener(View.OnClickListener { view -> listener(view) })

/** Screen size of the device. */
object DisplayConfig {
    fun isLargeScreen(): Boolean = NumberParser.isTablet()
}

/** An icon of the resources shown in an image view. */
class IconDrawable private constructor(@DrawableRes private val res: Int) {
    companion object {
        fun from(@DrawableRes res: Int): IconDrawable = IconDrawable(res)
    }

    fun applyTo(view: ImageView) = view.setImageResource(res)
}

/** Items of the pattern spinner: their pictures. */
class SymbolSpinnerAdapter(items: List<SpinnerItem>, context: Context) :
    ListSpinnerAdapter<SpinnerItem>(context, items) {
    override fun onBind(view: MapThemeListView, item: SpinnerItem, position: Int) {
        view.setDisplayMode(3)
    }
}

/** Items of the width units. */
val PixelsItemSetup: SpinnerItem.() -> Unit = { setTitle(ResourceUtils.getString(R.string.pixels)) }
val MetresItemSetup: SpinnerItem.() -> Unit = { setTitle(ResourceUtils.getString(R.string.meters)) }

/** Writes a colouring limit typed in [field] to the editor's style under [key] (empty or 0: unset). */
open class StyleParamWatcher(private val field: EditText, private val dialog: LineStyleEditDialog,
                             private val key: String, private val percent: Boolean) : TextWatcherAdapter {
    override fun afterTextChanged(s: Editable) {
        val source = dialog.lineStyleSource ?: return
        if (percent) {
            val value = field.getPercent(NumberField.percentFormat())
            source.setValue(key, if (value.isValid()) (value * 100.0).toString() else null)
        } else {
            val value = NumberField.read(field, NumberField.defaultFormat())
            source.setValue(key, if (value == 0.0) null else value.toString())
        }
    }
}

class AltitudeMinWatcher(field: EditText, dialog: LineStyleEditDialog) :
    StyleParamWatcher(field, dialog, LineStyle.KEY_MIN, false)
class AltitudeMaxWatcher(field: EditText, dialog: LineStyleEditDialog) :
    StyleParamWatcher(field, dialog, LineStyle.KEY_MAX, false)
class SlopeMinWatcher(field: EditText, dialog: LineStyleEditDialog) :
    StyleParamWatcher(field, dialog, LineStyle.KEY_SLOPE_MIN, true)
class SlopeMaxWatcher(field: EditText, dialog: LineStyleEditDialog) :
    StyleParamWatcher(field, dialog, LineStyle.KEY_SLOPE_MAX, true)
