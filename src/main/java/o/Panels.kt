package o

import android.graphics.drawable.Drawable
import android.view.View

/**
 * Look of the main screen's dashboard items.
 */
object Panels {

    /**
     * Look of one dashboard item: [rowA] colour of the value, [rowB] background of the value
     * (0 for none), [rowC] tint of the icon (0 keeps it), [rowD] background of the item (0 for
     * none), [rowE] icon, [alpha] size of the value in sp (0 keeps it).
     */
    class DialInfo(val id: Int) {
        var rowA: Int = 0
        var rowB: Int = 0
        var rowC: Int = 0
        var rowD: Int = 0
        var rowE: Drawable? = null
        var alpha: Float = 0f
    }

    /**
     * Let [view] show the dashboard value [id] with the look [setup] gives, fading a shown item
     * in again.
     */
    @JvmStatic
    fun animate(view: DashboardItemView, id: Int, setup: (DialInfo) -> Unit) {
        val info = DialInfo(id)
        setup(info)
        view.valueId = id
        val icon = info.rowE?.mutate()
        if (icon != null && info.rowC != 0) {
            icon.setTint(info.rowC)
        }
        view.item.setIcon(icon)
        view.bind()
        view.setValueColor(info.rowA)
        if (info.rowB != 0) {
            view.setValueBackground(info.rowB)
        }
        if (info.rowD != 0) {
            view.setBackgroundColor(info.rowD)
        }
        if (info.alpha > 0f) {
            view.setValueSize(info.alpha)
        }
        if (view.visibility == View.VISIBLE) {
            ViewAnimations.show(view, ViewAnimations.Type.ALPHA, MacAnimation.DURATION_MS)
        }
    }
}
