package o

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows the coordinate reference system chosen for a project or layer ([crs], set by [setCrs]).
 */
class CrsChooseView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /** A coordinate reference system, by its EPSG code. */
    class Crs(val id: Int) {

        /** EPSG code of the system. */
        val epsg: Int
            get() = id

        /** Name shown for the system. */
        val name: String
            get() = "EPSG:$id"
    }

    /** The chosen system. */
    var crs: Crs = Crs(LayerScheme.DEFAULT_CRS)
        private set

    init {
        text = crs.name
    }

    /** Choose the system of EPSG code [epsg] (null keeps the current one). */
    fun setCrs(epsg: Int?) {
        if (epsg == null) {
            return
        }
        crs = Crs(epsg)
        text = crs.name
    }
}
