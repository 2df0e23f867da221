package app

import android.net.Uri
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import o.ViewAnimations

/**
 * Containers of views filled with changing content (the expanded panel of [ExpandableToolbar]).
 */
object ContainerHelper {

    /** Remove all views of [container]; [hide] also hides it. */
    fun clear(container: ViewGroup, hide: Boolean) {
        container.removeAllViews()
        if (hide) {
            container.visibility = View.GONE
        }
    }
}

/**
 * Views inflated into a container.
 */
object Layouts {

    /** Lay out the views newly put in [container]. */
    fun prepare(container: ViewGroup) {
        container.requestLayout()
    }

    /** A text shown under a list row's texts. */
    fun createBottom(context: android.content.Context, text: CharSequence): View =
        android.widget.TextView(context).apply { this.text = text }

    /** A text view of [text], read as HTML when [formatted]. */
    fun createText(context: android.content.Context, text: CharSequence, formatted: Boolean = false): View =
        android.widget.TextView(context).apply {
            this.text = if (formatted) androidx.core.text.HtmlCompat.fromHtml(text.toString(),
                androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY) else text
        }
}

/**
 * Animated changes of a container's content.
 */
object ContentTransitions {

    /** Animate [container] (and its parent) to its new content of [height] px. */
    fun run(container: ViewGroup, height: Int) {
        TransitionManager.beginDelayedTransition(container.parent as? ViewGroup ?: container)
        ViewAnimations.reset(container, height)
    }
}

/**
 * Pages of images shown from their [uris].
 */
class ImagePagerAdapter(private val uris: List<String>) : PagerAdapter() {

    override fun getCount(): Int = uris.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageView(container.context)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        view.setImageURI(Uri.parse(uris[position]))
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
