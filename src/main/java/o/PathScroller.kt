package o

import android.graphics.drawable.Drawable
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File

/**
 * Path of folders shown in [view] as a row of buttons, one a folder; a tap on one goes to
 * [onSelected].
 */
abstract class PathScroller(private val view: HorizontalScrollView) {

    private val row = LinearLayout(view.context).also {
        view.removeAllViews()
        view.addView(it)
    }

    abstract fun onSelected(selectedItem: PathItem?)

    /** The path starts anew with [item]. */
    fun setPath(item: PathItem) {
        row.removeAllViews()
        addPathItem(item, null)
    }

    /** Adds [item] at the end of the path, with [icon] before its title. */
    fun addPathItem(item: PathItem, icon: Drawable?) {
        val button = TextView(view.context)
        button.text = if (row.childCount > 0) "/ ${item.title}" else item.title
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        button.setPadding(16, 16, 16, 16)
        button.setOnClickListener { onSelected(item) }
        row.addView(button)
        view.post { view.fullScroll(HorizontalScrollView.FOCUS_RIGHT) }
    }

    companion object {
        /** The path item of [folder]: its path as the id, its name as the title. */
        @JvmStatic
        fun of(folder: File): PathItem = PathItem(folder.absolutePath, folder.name, emptyList(), false)
    }
}
