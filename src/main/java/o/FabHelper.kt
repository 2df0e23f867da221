package o

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** Visibility and size helpers for single views (floating buttons, panels, rows). */
object FabHelper {

    /** The map buttons of [panel] ([MapButtons]), as the store's map page sets them up. */
    operator fun invoke(panel: View): MapButtons = MapButtons(panel)

    /**
     * Hides [fab] while the list beside it (a RecyclerView of its parent) scrolls down and shows
     * it again when the list scrolls up.
     */
    @JvmStatic
    fun hideOnScroll(fab: FloatingActionButton) {
        val parent = fab.parent as? ViewGroup ?: return
        val list = (0 until parent.childCount).map { parent.getChildAt(it) }
            .firstOrNull { it is RecyclerView } as? RecyclerView ?: return
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) fab.hide() else if (dy < 0) fab.show()
            }
        })
    }

    /** Makes [view] visible; a null view is skipped. */
    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    /** Hides [view] (GONE); a null view is skipped. */
    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    /** Shows [view] when [visible] is true, hides it (GONE) otherwise. */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        if (visible) show(view) else hide(view)
    }

    /** True when [view] is set VISIBLE (its parents are not checked). */
    @JvmStatic
    fun isVisible(view: View?): Boolean = view?.visibility == View.VISIBLE

    /** True when [view] and all its parents are visible and it's attached to a window. */
    @JvmStatic
    fun isShown(view: View?): Boolean = view?.isShown == true

    /** Sets the height of [view] in pixels. */
    @JvmStatic
    fun setHeight(view: View, height: Int) {
        val lp = view.layoutParams
        if (lp == null) {
            view.minimumHeight = height
        } else {
            lp.height = height
            view.layoutParams = lp
        }
    }

    /** Sets the width of [view] in pixels. */
    @JvmStatic
    fun setWidth(view: View, width: Int) {
        val lp = view.layoutParams
        if (lp == null) {
            view.minimumWidth = width
        } else {
            lp.width = width
            view.layoutParams = lp
        }
    }

    /** Gives [view] the background colour of the theme (a header over the content). */
    @JvmStatic
    fun setBackground(view: View) {
        val value = android.util.TypedValue()
        if (view.context.theme.resolveAttribute(android.R.attr.colorBackground, value, true)) {
            view.setBackgroundColor(value.data)
        }
    }

    @JvmStatic
    fun setPaddingStart(view: View, padding: Int) {
        view.setPaddingRelative(padding, view.paddingTop, view.paddingEnd, view.paddingBottom)
    }

    @JvmStatic
    fun setPaddingEnd(view: View, padding: Int) {
        view.setPaddingRelative(view.paddingStart, view.paddingTop, padding, view.paddingBottom)
    }

    /**
     * Shows or hides [view] as [setVisible] does; when it is shown, [animation] (if any) is started
     * on it.
     */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean, animation: android.view.animation.Animation?) {
        setVisible(view, visible)
        if (visible && animation != null) {
            view?.startAnimation(animation)
        }
    }

    /** Show [view] with the animation [type] (fade in for ALPHA). */
    @JvmStatic
    fun show(view: View?, type: AnimationType.Property) {
        if (view == null) return
        AnimationType.show(view, null)
    }

    /** Hide [view] after the animation [type]. */
    @JvmStatic
    fun hide(view: View?, type: AnimationType.Property) {
        if (view == null) return
        AnimationType.hide(view, null)
    }

    /** Shows [view] with the animation [type] (fade in for ALPHA). */
    @JvmStatic
    fun animate(view: View?, type: AnimationHelper.AnimationType) {
        if (view == null) return
        AnimationType.show(view, null)
    }

    /** Hides [view] after the animation [type]. */
    @JvmStatic
    fun hide(view: View?, type: AnimationHelper.AnimationType) {
        if (view == null) return
        AnimationType.hide(view, null)
    }
}
