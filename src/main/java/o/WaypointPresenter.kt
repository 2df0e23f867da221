package o

import androidx.fragment.app.Fragment

/**
 * What the point screen ([WaypointActivity]) shows of a point: which pages, their titles, and
 * which actions it offers. Made for each screen by [Factory].
 */
open class WaypointPresenter(protected val activity: WaypointActivity) {

    /** Makes the presenter of a point screen. */
    object Factory {
        fun createPresenter(activity: WaypointActivity): WaypointPresenter = WaypointPresenter(activity)
    }

    // controller of the screen, once attached
    var controller: WaypointController? = null
        private set

    /** The screen shows the point of [controller]. */
    open fun attach(controller: WaypointController) {
        this.controller = controller
    }

    /** Attachments page of a point. */
    open fun isAttachmentSupported(): Boolean = true

    /** Actions on the point in [mode]. */
    open fun allowsActions(mode: WaypointScreen.WPT_MODE): Boolean = true

    /** Extra actions on the point in [mode]. */
    open fun supportsExtraActions(mode: WaypointScreen.WPT_MODE): Boolean = true

    /** The page [pageId] may be shown (the screen checks the point's own data). */
    open fun isVisible(pageId: Long): Boolean = true

    /** Title of a page the presenter adds; it adds none. */
    open fun getTitle(pageId: Long): CharSequence = ""

    /** Page the presenter adds; it adds none. */
    open fun createFragment(pageId: Long): Fragment = Fragment()

    // layout at the top of the info page that holds the point's menu (see bind)
    private var menuLayout: android.widget.LinearLayout? = null

    /** Builds the point's menu in [layout]: a button that opens it (see [show]). */
    open fun bind(layout: android.widget.LinearLayout) {
        menuLayout = layout
        refresh()
    }

    /** Builds the point's menu again (the point changed). */
    open fun refresh() {
        val layout = menuLayout ?: return
        layout.removeAllViews()
        val button = android.widget.Button(activity)
        button.setText(com.dradenia.locus.core.R.string.more)
        button.setOnClickListener { show(it) }
        layout.addView(button)
    }

    /** Shows the point's menu (the screen's actions) at [anchor]. */
    open fun show(anchor: android.view.View) {
        val popup = androidx.appcompat.widget.PopupMenu(activity, anchor)
        activity.onCreateOptionsMenu(popup.menu)
        activity.onPrepareOptionsMenu(popup.menu)
        popup.setOnMenuItemClickListener { activity.onOptionsItemSelected(it) }
        popup.show()
    }
}
