package o

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * One type of data export offered by the export type chooser (ChooseTypeDialog): its [id], key,
 * [name], the kind of target ([type]) and, for files, the [extension] its tracks are written
 * with. The export screen ([ExportActivity]) shows the chosen one as its item ([ExportItem]).
 */
class ExportDefinition(
    val id: Int,
    private val key: String,
    val name: CharSequence,
    val type: Type,
    private val iconRes: Int,
    val extension: String
) {

    /** Kind of target of an export. */
    enum class Type {
        /** A file on this device. */
        LOCAL_FILE,
        /** A service on the web. */
        ONLINE_SERVICE
    }

    /** Icon of this type in the size [size]. */
    fun getIcon(size: ImageSize): Drawable? = icon(size.width)

    /** Key under which the export screen stores this type. */
    fun key(): String = key

    /** Name shown on the export screen's type button. */
    fun displayName(): CharSequence = name

    /** Icon of this type, [sizePx] pixels wide and high. */
    fun icon(sizePx: Int): Drawable? =
        ContextCompat.getDrawable(AppContext.get(), iconRes)?.mutate()?.apply { setBounds(0, 0, sizePx, sizePx) }

    /** View of this type's parameters on the export screen. */
    fun createView(activity: ExportActivity): ExportItemView = ExportItemViewEditable(activity, this)

    override fun toString(): String = "ExportDefinition[$id, $key]"
}

/** The type chosen on the export screen: an [ExportDefinition]. */
typealias ExportItem = ExportDefinition
