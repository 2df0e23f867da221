/*
 * Builds and sizes grid item views inside a parent and swaps the content of a button holder with
 * fade animations. Both bind variants inflate a view through inflateItem, which appends it to the
 * parent and sets its width from the screen width. They then fill it from the item and attach the
 * click listener. attach fades out and removes a holder's current children while fading in the new
 * view.
 */
package o

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.core.R as CoreR

internal object GridItemBinder {

    fun bind(
        parent: ViewGroup,
        item: GridItem,
        listener: View.OnClickListener
    ) {
        val view = inflateItem(parent)
        view.setTitle(item.title())
        val icon = item.icon()
        // Items without an icon show an exclamation icon instead.
        when (icon != null) {
            true -> view.image().setImageBitmap(icon)
            else -> view.image().setImageResource(CoreR.drawable.ic_exclamation_circle)
        }
        // Read-only takes precedence, so a read-only item gets only that badge even if it is also
        // locked.
        if (item.isReadOnly()) {
            addBadge(view, R.drawable.ic_read_only)
        } else if (item.isLocked()) {
            addBadge(view, R.drawable.ic_lock)
        }
        view.setOnClickListener(listener)
    }

    private fun addBadge(
        view: ItemView,
        resourceId: Int
    ) {
        val icon = IconRenderer.render(resourceId).bitmap
        val map = BadgeMap(icon)
        map.build()
        map.applyTo(view.iconLayout(), BadgePosition.DEFAULT, 27)
    }

    fun bind(
        parent: ViewGroup,
        item: GridButtonItem,
        listener: View.OnClickListener
    ) = with(inflateItem(parent)) {
        this.id = this.id
        setupFromItem(item)
        this.setOnClickListener(listener)
    }

    private fun inflateItem(
        parent: ViewGroup
    ): ItemView {
        // Inflating with a parent attaches the new view to it, so the view is then picked up as
        // the parent's last child.
        View.inflate(
            parent.context,
            R.layout.styled_grid_button_view,
            parent
        )
        val index = parent.childCount - 1
        val view = (parent.getChildAt(index)!! as ItemView)
        view.layoutParams.width = screenItemWidth()
        return view
    }

    private fun screenItemWidth(): Int {
        val height = DimenReader.read(R.dimen.grid_line_height_96)
        val space = DimenReader.read(R.dimen.component_padding)
        val viewWidth = ScreenMetrics.width - space
        // Counts the whole items of the base height that fit, and the leftover width in pixels.
        val numOfHeights = viewWidth / height
        val lastZone = (viewWidth % height).toDouble()
        // The leftover width decides what fraction of an extra item is added to the divisor: below
        // a third of the height adds 0.4, above two thirds adds 0.7, otherwise 0.5.
        val offsetAdd = when {
            lastZone < height / MOVE_RATIO -> {
                // little space is left over the whole items
                MOVE_RATIO_LEFT
            }
            lastZone > ((height shl 1) / MOVE_RATIO) -> {
                // much space is left over the whole items
                MOVE_RATIO_RIGHT
            }
            else -> MOVE_RATIO_CENTER
        }
        // Example: viewWidth 1000 and height 300 give 3 items and 100 left over; 100 is neither
        // below 100 nor above 200, so the width is 1000 / 3.5, truncated to 285.
        val realWidth = viewWidth / (numOfHeights + offsetAdd)
        return realWidth.toInt()
    }

    fun attach(holder: GridButtonHolder, view: ViewGroup) {
        val frame = holder.frame()

        // remove all current items smoothly
        val count = frame.childCount
        // Each old child stays in the frame until its fade ends and the listener removes it, so
        // old and new views overlap during the animation; null children are skipped.
        for (idx in count - 1 downTo 0) {
            val item = frame.getChildAt(idx) ?: continue
            AnimationHelper.animate(
                view = item,
                state = View.GONE,
                property = ViewAnimation.ViewProperty.ALPHA,
                listener = RemoveChildListener(
                    layout = frame,
                    childView = item
                )
            )
        }

        // add new view to layout
        frame.addView(view, FrameLayout.LayoutParams(
            WRAP_CONTENT, WRAP_CONTENT))

        // make new button visible
        view.reset()
        view.fadeIn(ViewAnimation.ViewProperty.ALPHA)
        // Called after the new view is added and its fade has started.
        holder.finish()
    }

    private const val MOVE_RATIO = 3.0
    private const val MOVE_RATIO_LEFT = 0.4
    private const val MOVE_RATIO_CENTER = 0.5
    private const val MOVE_RATIO_RIGHT = 0.7

    class RemoveChildListener(
        private val layout: FrameLayout,
        private val childView: View
    ) : ViewAnimation.AnimationEndListenerCompat {
        override fun invoke(view: View) {
            // Removes the child captured at creation, not the view passed to invoke.
            layout.removeView(childView)
        }
    }
}
