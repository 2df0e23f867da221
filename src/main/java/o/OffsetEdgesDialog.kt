package o

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import app.LayerDb
import common.CustomDialog
import com.dradenia.locus.core.gis.R

/**
 * Moves the edges of a polygon feature: asks the distance in metres (outwards, negative
 * inwards), then stores the feature with each edge moved parallel by it.
 */
object OffsetEdgesDialog {

    @JvmStatic
    fun show(activity: Activity, layer: LayerDb, featureId: Long) {
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            hint = ResourceUtils.getString(R.string.offset_distance_m)
        }
        CustomDialog.Builder(activity, true)
            .setTitle(ResourceUtils.getString(R.string.offset_polygon_edges))
            .setView(input)
            .setPositiveButton(ResourceUtils.getString(R.string.ok)) { _, _, _ ->
                val distance = input.text.toString().replace(',', '.').toDoubleOrNull()
                if (distance == null || !offset(layer, featureId, distance)) {
                    Notifier.showGenericError()
                }
                true
            }
            .show()
    }

    /** Stores the polygon [featureId] with its edges moved [distance] metres outwards. */
    @JvmStatic
    fun offset(layer: LayerDb, featureId: Long, distance: Double): Boolean {
        val project = ProjectManager.get().openedProject() ?: return false
        val feature = project.getDb().loadItem(layer, featureId) ?: return false
        val polygon = feature.geometry as? GeometryContainer ?: return false
        val shell = polygon.outerRing().coordinates()
        // the outer ring runs counter-clockwise when its signed area is positive: left is inside
        val sign = if (signedArea(shell) > 0) -1.0 else 1.0
        feature.geometry = GeometryContainer(
            LineStringGeometry(GeometryTools.offset(shell, sign * distance, true)),
            Array(polygon.innerRingCount()) { polygon.innerRing(it) })
        feature.id = featureId
        val stored = project.updateItem(layer, feature)
        project.refreshContent()
        return stored
    }

    private fun signedArea(coords: Array<Coordinate>): Double {
        var sum = 0.0
        for (i in 0 until coords.size - 1) {
            sum += coords[i].x * coords[i + 1].y - coords[i + 1].x * coords[i].y
        }
        return sum / 2.0
    }
}
