package o

import com.dradenia.locus.utils.graphics.icons.ChooseIconDialog
import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Icons of points shown in image views: the view keeps the icon's file name (its tag) so it can be
 * read back.
 */
object IconHelper {

    /** Folder of the point icons in the assets. */
    const val ICON_FOLDER = "icons_poi/"

    /** The helper itself, for callers that reach it through an instance. */
    val instance: IconHelper
        get() = this

    /** Drawable of the icon [path], `null` if there is no such icon. */
    fun loadDrawable(path: String?): Drawable? {
        if (path.isNullOrEmpty()) {
            return null
        }
        return try {
            ResourceUtils.context.assets.open(ICON_FOLDER + path).use { Drawable.createFromStream(it, path) }
        } catch (e: java.io.IOException) {
            null
        }
    }

    /** Shows the icon [path] in [view] and keeps its name there. */
    fun loadIcon(path: String, view: ImageView) {
        view.tag = path
        view.setImageDrawable(loadDrawable(path))
    }

    /** Name of the icon shown in [view] (as set by [loadIcon]), "" if none. */
    fun getIconPath(view: ImageView): String = view.tag as? String ?: ""

    /** Shows the chosen [icon] in [view]. */
    fun showIcon(icon: SelectedIcon, view: ImageView) = loadIcon(icon.source, view)

    /**
     * Lets the user choose a point icon in the icon chooser ([ChooseIconDialog]); [listener] gets
     * the choice.
     */
    fun showIconChooser(act: BaseActivity, listener: IconSelectListener) {
        ChooseIconDialog.showPointsDialog(act, object : IconPickListener {
            override fun onIconPicked(icon: ChooseIconDialog.SelectedIcon) {
                listener.onIconSelected(SelectedIcon(icon.iconName))
            }
        })
    }

    /** Turns the animations of the changes of [view]'s children on or off. */
    fun setAnimated(view: android.view.ViewGroup, animated: Boolean) {
        view.layoutTransition = if (animated) android.animation.LayoutTransition() else null
    }

    /** A view of the icon [iconName] (a point icon, see [loadIcon]). */
    fun createFileIcon(context: android.content.Context, iconName: String): ImageView =
        ImageView(context).also { loadIcon(iconName, it) }

    /** Colours the icon of [view] with [color] (ARGB). */
    fun setIconTint(view: ImageView, color: Int) {
        androidx.core.widget.ImageViewCompat.setImageTintList(view, android.content.res.ColorStateList.valueOf(color))
    }

    /** Colours the background of [view] with [color] (ARGB). */
    fun setBackgroundTint(view: android.view.View, color: Int) {
        androidx.core.view.ViewCompat.setBackgroundTintList(view, android.content.res.ColorStateList.valueOf(color))
    }
}
