/*
 * Builds parallel offset copies of one line item from a vector layer, shows them as a preview and
 * inserts them into that layer. Side, offset text and count text are combined: each change sets
 * ready to true, and after one second without changes the preview is rebuilt if both texts parse,
 * then ready goes back to false. The preview is rebuilt by offsetting the source geometry in the
 * project projection, once per requested line. Saving validates both fields, rebuilds the preview,
 * inserts one item per geometry, stores the inputs as preferences, refreshes the project and
 * clears the preview.
 */
package o

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dradenia.locus.core.gis.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.BooleanPreference as BooleanPref
import o.FloatSettingBase as FloatPref
import o.FormField as ValidatedInput
import o.IntPreference as IntPref
import org.locationtech.jts.geom.PrecisionModel as LineStyle
import org.locationtech.jts.operation.buffer.BufferParameters as OffsetParams

class ParallelLinesViewModel(
    handle: SavedStateHandle
) : ScreenViewModel() {

    companion object {

        enum class Side(
            @StringRes val nameResId: Int,
            @DrawableRes val iconResId: Int
        ) {
            LEFT(R.string.left, R.drawable.ic_arrow_complex_left),
            RIGHT(R.string.right, R.drawable.ic_arrow_complex_right)
        }
    }

    /**
     * The side is stored by ordinal and read back through Side.values() at the field below, so the
     * stored value must stay a valid index.
     */
    private val sideOrdinalPref = IntPref("KEY_I_PARALLEL_LINES_SIDE_ORDINAL", Side.LEFT.ordinal)
    private val offsetPref = FloatPref("KEY_F_PARALLEL_LINES_OFFSET_DISTANCE", 10F)
    private val countPref = IntPref("KEY_I_NUMBER_OF_PARALLEL_LINES", 10)
    private val copyAttributesPref = BooleanPref("KEY_B_PARALLEL_LINES_COPY_ATTRIBUTE_VALUES", false)

    /**
     * A missing "layer" argument or a missing opened project fails here through the not-null
     * assertion.
     */
    val layer = handle.get<String>("layer")
        ?.let { ProjectManager.get().openedProject()!!.getLayerDb(it) }!! as VectorLayer

    /**
     * Without an "item_id" argument, item 0 is loaded.
     */
    private val itemId = handle.get<Long>("item_id") ?: 0L

    val layerSource = ProjectManager.get().openedProject()!!.db.loadItem(layer, itemId)

    val geometries = MutableStateFlow(emptyList<Geometry>())

    val ready = MutableStateFlow(false)

    val side = MutableStateFlow(Side.values()[sideOrdinalPref.value])

    val offsetText = ValidatedInput.create(this, offsetPref.value().toString())

    val countText = ValidatedInput.create(this, countPref.value.toString())

    val copyAttributes = MutableStateFlow(copyAttributesPref.value)

    init {
        // flag change immediately, recompute preview once the input settles
        combine(side, offsetText.flow, countText.flow) { _, _, _ -> }
            .onEach {
                ready.value = true
            }
            .debounce(1000)
            .onEach {
                if (offsetText.value.toDoubleOrNull() != null && countText.value.toIntOrNull() != null) {
                    recompute()
                }
                ready.value = false
            }
            .launchIn(viewModelScope)
    }

    private fun recompute() {
        val geometry = layerSource.geometry!!
        val srid = ProjectManager.get().openedProject()!!.projection
        val projected = GeometryUtils2.transform(geometry, 4326, srid, false)
        geometries.value = mutableListOf<Geometry>().also {
            val distance = offsetText.value.toDouble()
            // With an offset of 10 the lines are moved by 9.
            val insertDistance = distance * 0.9
            var lastLine = projected
            var dStart = projected.move(insertDistance)
            // Right is a negative offset, so offset 10 gives -10 for right and 10 for left.
            val start = if (side.value == Side.RIGHT) -distance else distance
            val count = countText.value.toInt()
            val offsetter = ParallelOffsetter(LineStyle(), OffsetParams().apply { quadrantSegments = 2 })
            for (i in 0 until count) {
                // Line i lies at start*(i+1), so offset 10, count 3 and the left side give lines
                // at 10, 20 and 30.
                val line = offsetter.offset(projected.coordinates(), start * (i + 1))
                val geometry = LineStringGeometry(line)
                val insert = lastLine.move(insertDistance)
                val dEnd = dStart.add(insert)
                val result = geometry.geometry().project(dEnd)
                GeometryUtils2.transform(result, srid, 4326, true)
                it.add(result)

                // dStart grows by one full offset move of the previous line each step, while
                // lastLine advances to the new line.
                dStart = dStart.add(lastLine.move(distance))
                lastLine = geometry
            }
        }
    }

    fun save() {
        // Each rule pairs an error message with a check that is true when the text does not parse.
        val offsetOk = offsetText.validate(
            UiText.Resource(com.dradenia.locus.core.R.string.field_value_is_not_valid) to
                    { s: String -> s.toDoubleOrNull() == null }
        )
        val countOk = countText.validate(
            UiText.Resource(com.dradenia.locus.core.R.string.field_value_is_not_valid) to
                    { s: String -> s.toIntOrNull() == null }
        )
        if (offsetOk && countOk) {
            recompute()
            geometries.value.forEach { geometry ->
                val dataMap = GeoItem()
                // The id column is skipped, the current geometry column gets the new geometry, and
                // other columns are copied from the source only if copying is on or the column is
                // flagged.
                for (i in 0 until layer.getScheme()!!.size()) {
                    when {
                        i == layer.getScheme()!!.getIdColumnIndex() -> continue
                        i == layer.getScheme()!!.getCurrentIndex() -> dataMap.geometry = geometry
                        copyAttributes.value || layer.getScheme()!!.isFlagged(i) -> {
                            dataMap.setValue(layer.getScheme()!!.getName(i), layerSource.getValue(layer.getScheme()!!.getName(i)))
                        }
                    }
                }
                ProjectManager.get().openedProject()!!.insertItem(layer, dataMap)
            }
            // Inputs are stored only after a valid save, so invalid text never reaches the
            // preferences.
            sideOrdinalPref.set(side.value.ordinal)
            offsetPref.set(offsetText.value.toFloat())
            countPref.set(countText.value.toInt())
            copyAttributesPref.set(copyAttributes.value)

            ProjectManager.get().openedProject()!!.refreshContent()
            reset()
        }
    }

    override fun reset() {
        // The preview list is cleared before the base reset.
        geometries.value = emptyList()
        super.reset()
    }
}
