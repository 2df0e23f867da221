package o

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Switches the container [containerId] of [root] between its content and an empty state (image,
 * title, text and the floating menu [menu]).
 */
class StatePanel(root: View, containerId: Int) {

    private val container: ViewGroup = root.findViewById(containerId)
    private val context = root.context
    private val image = ImageView(context)
    private val title = TextView(context)
    private val text = TextView(context)
    private val emptyView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(image)
        addView(title)
        addView(text)
        visibility = View.GONE
    }

    /** Floating menu of the empty state. */
    val menu = FabMenu(context)

    init {
        val parent = container.parent as ViewGroup
        parent.addView(emptyView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        parent.addView(menu, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.END))
        menu.visibility = View.GONE
    }

    /** Shows the empty state with [imageRes], [titleText] and [bodyText] in place of the content. */
    fun show(imageRes: Int, titleText: EmptyText.Text, bodyText: EmptyText.Text) {
        image.setImageResource(imageRes)
        title.text = titleText.resolve(context)
        text.text = bodyText.resolve(context)
        container.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
        menu.visibility = View.VISIBLE
    }

    /** Shows the content (the list) in place of the empty state. */
    fun setLoading() {
        emptyView.visibility = View.GONE
        menu.visibility = View.GONE
        container.visibility = View.VISIBLE
    }
}
