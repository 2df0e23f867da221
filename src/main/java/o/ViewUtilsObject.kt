package o

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/** Small helpers for single views. */
object ViewUtils {

    /** Enables or disables [view] and every view inside it. */
    fun setEnabled(view: View, enable: Boolean) {
        view.isEnabled = enable
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setEnabled(view.getChildAt(i), enable)
            }
        }
    }

    /** Makes a custom compound [view] act as one tappable item. */
    /** Removes the views of [container] ([keepFirst]: all but its first). */
    fun resetContainer(container: android.view.ViewGroup, keepFirst: Boolean) {
        container.removeViews(if (keepFirst) 1 else 0, (container.childCount - if (keepFirst) 1 else 0).coerceAtLeast(0))
    }

    fun prepareView(view: View) {
        view.isClickable = true
        view.isFocusable = true
    }

    /** Default duration of view animations in ms. */
    private const val ANIMATION_DURATION = 250L

    /** Set [drawable] to [view]; the view is hidden when there is nothing to show. */
    fun setImage(view: ImageView, drawable: Drawable?) {
        view.setImageDrawable(drawable)
        view.visibility = if (drawable == null) View.GONE else View.VISIBLE
    }

    /** True when the text of [view] is laid out on more than one line. */
    fun isMultiLine(view: TextView): Boolean {
        val layout = view.layout
        return layout != null && layout.lineCount > 1
    }

    /** Show [view] with an animation of [type]. */
    fun animate(view: View, type: ViewAnimations.Type) {
        ViewAnimations.show(view, type, ANIMATION_DURATION)
    }

    /** Show [view] with an animation of [type] (as [animate]). */
    @JvmStatic
    fun setAnimation(view: View, type: ViewAnimations.Type) = animate(view, type)

    /** Set the [visibility] (View.VISIBLE, View.GONE ...) of [view]. */
    @JvmStatic
    fun setVisibility(view: View, visibility: Int) {
        view.visibility = visibility
    }

    /** Set the [visibility] of [view], shown or hidden with an animation of [type] (none when null). */
    @JvmStatic
    fun setVisibility(view: View, visibility: Int, type: ViewAnimations.Type?) {
        when {
            type == null || view.visibility == visibility -> view.visibility = visibility
            visibility == View.VISIBLE -> ViewAnimations.show(view, type, ANIMATION_DURATION)
            else -> ViewAnimations.hide(view, type, ANIMATION_DURATION, null)
        }
    }

    /** Indent [view]: its start padding set to [indent] pixels. */
    fun setIndent(view: View, indent: Int) {
        view.setPaddingRelative(indent, view.paddingTop, view.paddingEnd, view.paddingBottom)
    }

    /**
     * Release the views of [view]'s tree before its screen part goes away: the listeners of each
     * view (of [view] itself only when [includeRoot]) are dropped and every group is emptied.
     */
    fun releaseView(view: View?, includeRoot: Boolean) {
        if (view == null) {
            return
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                releaseView(view.getChildAt(i), true)
            }
            view.removeAllViews()
        }
        if (includeRoot) {
            // some views refuse a click listener (lists), so each one is dropped on its own
            try {
                view.setOnClickListener(null)
            } catch (e: RuntimeException) {
            }
            view.setOnLongClickListener(null)
            view.setOnTouchListener(null)
            view.setOnFocusChangeListener(null)
        }
    }

    /** The view is drawn again whenever the main map changes (see [ViewHelper.attach]). */
    fun attach(view: View) = ViewHelper.attach(view)

    /** True while the view and all its ancestors are visible in an attached window. */
    fun isDisplayed(view: View): Boolean = view.isShown

    /** The view's drawing rectangle in the coordinates of [ancestor], which must contain it. */
    fun boundsIn(view: View, ancestor: ViewGroup): Rect {
        val rect = Rect()
        view.getDrawingRect(rect)
        ancestor.offsetDescendantRectToMyCoords(view, rect)
        return rect
    }

    /**
     * Draws [root] and every view inside it again: at once on the main thread, posted from
     * other threads.
     */
    fun invalidateTree(root: ViewGroup) {
        val onMain = android.os.Looper.myLooper() == android.os.Looper.getMainLooper()
        fun visit(view: View) {
            if (onMain) view.invalidate() else view.postInvalidate()
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    visit(view.getChildAt(i))
                }
            }
        }
        visit(root)
    }

    /** Gives [view] the id [id]. */
    fun setId(view: View, id: Int) {
        view.id = id
    }

    /** The view holding the whole window of [activity] (its decor view). */
    fun getRootView(activity: android.app.Activity): View = activity.window.decorView
}
