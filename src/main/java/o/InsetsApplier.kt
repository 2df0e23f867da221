/*
 * Pushes the host's current system insets into a layout. It sizes optional spacer views on all
 * four sides, pads drawer content on its open side and at top and bottom, and adds top or bottom
 * insets to any extra views the caller passes. Each inset is read from host.insets.value at call
 * time, so the method must be called again whenever the insets change.
 */
package o

import android.app.Activity
import android.view.Gravity
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout
import com.dradenia.android.library.core.R

/**
 * Centralized insets handling.
 */
object InsetsApplier {

    /**
     * Apply insets
     */
    fun applyTo(
        host: InsetsHost,
        view: View = ViewFinder.findRoot(host as Activity),
        paddingsTop: Array<out View>? = null,
        paddingsBottom: Array<out View>? = null
    ) {
        // Each of these lookups may return null when the layout lacks that id; every later step is
        // guarded, so a missing view is just skipped. If view is omitted, the default casts host
        // to Activity, so a host that is not an Activity will throw.
        val layoutSpaceLeft = view.findViewById<View>(R.id.space_layout_left)
        val layoutSpaceTop = view.findViewById<View>(R.id.space_layout_top)
        val layoutSpaceRight = view.findViewById<View>(R.id.space_layout_right)
        val layoutSpaceBottom = view.findViewById<View>(R.id.space_layout_bottom)
        val drawerContent = view.findViewById<View>(R.id.drawer_layout_content)

        // save insets in the layout spaces
        layoutSpaceLeft?.let { view ->
            InsetsUtils.setHorizontalInset(view, host.insets.value.left)
        }
        layoutSpaceTop?.let { view ->
            InsetsUtils.setVerticalInset(view, host.insets.value.top)
        }
        layoutSpaceRight?.let { view ->
            InsetsUtils.setHorizontalInset(view, host.insets.value.right)
        }
        layoutSpaceBottom?.let { view ->
            InsetsUtils.setVerticalInset(view, host.insets.value.bottom)
        }

        // apply insets to drawer content
        val contentParams = (drawerContent?.layoutParams as? DrawerLayout.LayoutParams)
        // Only a drawer child whose layout params are DrawerLayout.LayoutParams gets a side inset.
        contentParams?.let {

            // Only gravity exactly equal to LEFT or RIGHT is matched; any other gravity value gets
            // no side inset, though top and bottom are still applied below.
            if (it.gravity == Gravity.LEFT) {
                InsetsUtils.setDrawerLeftInset(drawerContent, host.insets.value.left)
            } else if (it.gravity == Gravity.RIGHT) {
                InsetsUtils.setDrawerRightInset(drawerContent, host.insets.value.right)
            }
        }

        // apply insets to drawer content and secondary paddings
        drawerContent?.let { view ->
            InsetsUtils.setTopInset(view, host.insets.value.top)
        }
        drawerContent?.let { view ->
            InsetsUtils.setBottomInset(view, host.insets.value.bottom)
        }
        // onEach is used only for its side effect; the returned array is discarded.
        paddingsTop?.onEach { view ->
            InsetsUtils.setTopInset(view, host.insets.value.top)
        }
        paddingsBottom?.onEach { view ->
            InsetsUtils.setBottomInset(view, host.insets.value.bottom)
        }
    }
}
