package o

import android.content.Context
import android.view.View
import android.view.ViewGroup

/*
 * Parts of the basics page of a layer (o.LayerBasicsFragment): the rows of its status list, the
 * access its data source gives, the basic style of a geometry type and the display mode of the
 * page's views.
 */

/** Row of the layer status list: its [id] is the status' order, [setup] fills title and icon. */
class StatusItem(id: Long, setup: (StatusItem) -> Unit) : SpinnerItem(id) {
    init {
        setup(this)
    }
}

/** Adapter of the layer status spinner: the rows [items]. */
class LayerStatusAdapter(context: Context, items: List<StatusItem>) : ListSpinnerAdapter<StatusItem>(context, items)

/** Access that the data source of a layer gives to it. */
object LayerAccess {

    /** [isEditable]: the layer's name and values may be changed. */
    enum class Mode(val isEditable: Boolean) {
        /** All may be changed, the layer's status too. */
        FULL(true),

        /** Values may be changed, not the layer's settings. */
        EDIT(true),

        /** Nothing may be changed. */
        READ_ONLY(false)
    }
}

/** Makes the style of a layer for a geometry type. */
enum class GeomTypeMapper {

    /** The basic style: one symbol of the geometry's kind (point, line or polygon). */
    BASIC;

    fun create(): (Geometry.Type) -> RuleSet = { type ->
        val symbol: Symbolizer = when (type) {
            Geometry.Type.LINESTRING, Geometry.Type.MULTILINESTRING -> LineSymbolizer()
            Geometry.Type.POLYGON, Geometry.Type.MULTIPOLYGON -> PolygonSymbolizer()
            else -> PointSymbolizer()
        }
        RuleSet.Basic(listOf(symbol))
    }
}

/** Views of a layer's pages. */
object LayerViewUtils {

    /**
     * Display mode of the views under [view]: each is [enabled] or not (a stored layer is shown
     * with its views disabled; the page enables its own buttons again).
     */
    fun setDisplayMode(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setDisplayMode(view.getChildAt(i), enabled)
            }
        }
    }
}
