package o

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

/**
 * Builds the view of a screen part: a toolbar over its content (a list).
 */
class ScreenBuilder(private val activity: FragmentActivity, setup: (ScreenBuilder) -> Unit = {}) {

    /** Frame of the screen. */
    enum class Layout { BASE }

    /** Content under the toolbar. */
    enum class Content { RECYCLER_VIEW }

    private var layout = Layout.BASE
    private var content = Content.RECYCLER_VIEW

    init {
        setup(this)
    }

    fun setLayout(layout: Layout) {
        this.layout = layout
    }

    fun setContent(content: Content) {
        this.content = content
    }

    /** The built screen. */
    fun build(): Screen {
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        val toolbar = ScreenToolbar(activity)
        root.addView(toolbar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val list = RecyclerView(activity)
        root.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return Screen(root, toolbar, list)
    }

    /** A built screen: its [rootView], toolbar and list. */
    class Screen internal constructor(
        private val root: View,
        private val toolbar: ScreenToolbar?,
        private val list: RecyclerView?
    ) {
        fun rootView(): View = root
        fun toolbar(): ScreenToolbar? = toolbar
        fun recyclerView(): RecyclerView? = list
    }

    /** Toolbar of a screen part; its home button goes back. */
    class ScreenToolbar(context: Context) : Toolbar(context) {

        /** Shows the home (back) button; a click on it goes back on the screen. */
        fun showHomeButton() {
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            setNavigationOnClickListener {
                (context as? FragmentActivity)?.onBackPressedDispatcher?.onBackPressed()
            }
        }
    }
}
