package o

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import app.LayerDb
import common.CustomDialog
import com.dradenia.locus.core.gis.R

/**
 * Creates lines parallel to a line feature: asks the distance in metres, then stores two new
 * features in the feature's layer, one on each side of it, with the feature's values.
 */
object ParallelLinesDialog {

    @JvmStatic
    fun show(activity: Activity, layer: LayerDb, featureId: Long) {
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            hint = ResourceUtils.getString(R.string.offset_distance_m)
        }
        CustomDialog.Builder(activity, true)
            .setTitle(ResourceUtils.getString(R.string.create_parallel_lines))
            .setView(input)
            .setPositiveButton(ResourceUtils.getString(R.string.ok)) { _, _, _ ->
                val distance = input.text.toString().replace(',', '.').toDoubleOrNull()
                if (distance == null || distance <= 0.0 || !create(layer, featureId, distance)) {
                    Notifier.showGenericError()
                }
                true
            }
            .show()
    }

    /** Stores the lines [distance] metres left and right of the feature [featureId]. */
    @JvmStatic
    fun create(layer: LayerDb, featureId: Long, distance: Double): Boolean {
        val project = ProjectManager.get().openedProject() ?: return false
        val feature = project.getDb().loadItem(layer, featureId) ?: return false
        val line = feature.geometry as? LineStringGeometry ?: return false
        var stored = true
        for (side in listOf(distance, -distance)) {
            val copy = GeoItem()
            for ((column, value) in feature.getValues()) {
                if (!column.equals(LayerScheme.COLUMN_ATTACH, true)) {
                    copy.setValue(column, value)
                }
            }
            copy.geometry = LineStringGeometry(GeometryTools.offset(line.coordinates(), side, false))
            stored = project.insertItem(layer, copy) && stored
        }
        project.refreshContent()
        return stored
    }
}
