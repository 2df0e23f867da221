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

    /** How a screen with its own layout shows: as the activity's content. */
    enum class Mode { EXPANDABLE }

    private var layout = Layout.BASE
    private var content = Content.RECYCLER_VIEW
    var mode: Mode? = null
    var enabled = false
    private var layoutRes = 0
    private var screen: Screen? = null
    private var navigator: Navigator? = null

    init {
        setup(this)
    }

    fun setLayout(layout: Layout) {
        this.layout = layout
    }

    fun setContent(content: Content) {
        this.content = content
    }

    /** Content of the screen: the layout [layoutRes] instead of the list. */
    fun setLayout(layoutRes: Int): ScreenBuilder {
        this.layoutRes = layoutRes
        return this
    }

    /** The built screen. */
    fun build(): Screen {
        screen?.let { return it }
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        val toolbar = ScreenToolbar(activity)
        root.addView(toolbar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        if (layoutRes != 0) {
            // the screen's own layout, the navigator's panel under it, as the activity's content
            toolbar.title = activity.title
            activity.layoutInflater.inflate(layoutRes, root, false).let {
                root.addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            }
            navigator = Navigator(root)
            if (mode == Mode.EXPANDABLE && enabled) {
                activity.setContentView(root)
            }
            return Screen(root, toolbar, null).also { screen = it }
        }
        val list = RecyclerView(activity)
        root.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return Screen(root, toolbar, list).also { screen = it }
    }

    /** Messages, progress and buttons under the screen's layout (once built). */
    fun navigator(): Navigator? {
        build()
        return navigator
    }

    /** The view [id] of the screen's layout. */
    fun findView(id: Int): View? = build().rootView().findViewById(id)

    /** A built screen: its [rootView], toolbar and list. */
    class Screen internal constructor(
        private val root: View,
        private val toolbar: ScreenToolbar?,
        private val list: RecyclerView?
    ) {
        fun rootView(): View = root
        fun toolbar(): ScreenToolbar? = toolbar
        fun recyclerView(): RecyclerView? = list

        /** Shows the toolbar's actions; [StatusBars.item] gives the toolbar's status bar. */
        fun showActions(): StatusBars = StatusBars(toolbar)
    }

    /** The status bars of a screen (its toolbar). */
    class StatusBars internal constructor(private val toolbar: ScreenToolbar?) {
        fun item(index: Int): StatusBar = StatusBar(toolbar!!)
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
