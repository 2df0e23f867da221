package o

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Activity with a side drawer: the [DrawerLayout] of its layout gets a content container on the
 * side of [getDrawerGravity], where fragments are shown.
 */
abstract class DrawerActivity : HostActivity() {

    private var drawerLayout: DrawerLayout? = null
    private var drawerContent: ViewGroup? = null

    /**
     * Side of the screen the drawer comes from.
     */
    open fun getDrawerGravity(): Int = Gravity.START

    /**
     * Sets the drawer up on the [DrawerLayout] of the content view. Call after setContentView.
     */
    fun enableDrawer() {
        if (isDrawerInitialized()) {
            return
        }
        val layout = findDrawerLayout(window.decorView) ?: return
        // a drawer child that the layout already has on this side holds the content
        val existing = (0 until layout.childCount).map { layout.getChildAt(it) }.firstOrNull {
            val lp = it.layoutParams as? DrawerLayout.LayoutParams
            it is ViewGroup && lp != null && absoluteSide(lp.gravity, layout) == absoluteSide(getDrawerGravity(), layout)
        } as ViewGroup?
        layout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                EventBus.getDefault().post(PanelEvents.Event(PanelEvents.Event.State.OPENED))
            }

            override fun onDrawerClosed(drawerView: View) {
                EventBus.getDefault().post(PanelEvents.Event(PanelEvents.Event.State.CLOSED))
            }
        })
        val content = existing ?: FrameLayout(this).apply {
            isClickable = true
            val background = TypedValue()
            if (theme.resolveAttribute(android.R.attr.colorBackground, background, true)) {
                setBackgroundColor(background.data)
            }
            layout.addView(this, DrawerLayout.LayoutParams(
                (resources.displayMetrics.widthPixels * 0.8f).toInt(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                getDrawerGravity()))
        }
        if (content.id == View.NO_ID) {
            content.id = View.generateViewId()
        }
        drawerLayout = layout
        drawerContent = content
    }

    // LEFT or RIGHT for a gravity in the layout's direction
    private fun absoluteSide(gravity: Int, layout: View): Int =
        Gravity.getAbsoluteGravity(gravity, layout.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK

    // first DrawerLayout in the view tree
    private fun findDrawerLayout(view: View): DrawerLayout? {
        if (view is DrawerLayout) {
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findDrawerLayout(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    /**
     * True once [enableDrawer] found the drawer.
     */
    fun isDrawerInitialized(): Boolean = drawerLayout != null

    fun getDrawerLayout(): DrawerLayout =
        drawerLayout ?: throw IllegalStateException("drawer not enabled, call enableDrawer()")

    /**
     * Container of the drawer's fragments.
     */
    fun getDrawerContent(): ViewGroup =
        drawerContent ?: throw IllegalStateException("drawer not enabled, call enableDrawer()")

    /**
     * True while the drawer is open or opening.
     */
    override fun isDrawerVisible(): Boolean =
        drawerContent?.let { drawerLayout?.isDrawerVisible(it) } ?: false

    /**
     * Opens the drawer with what it holds.
     */
    fun openDrawer() {
        val content = drawerContent ?: return
        content.visibility = View.VISIBLE
        drawerLayout?.openDrawer(content)
    }

    /**
     * Opens the drawer with a fragment of class [cls].
     * @param show true to keep the fragment on the back stack
     */
    fun openDrawer(cls: Class<out Fragment>, show: Boolean) {
        openDrawer(cls, null, show)
    }

    /**
     * Opens the drawer with a fragment of class [cls] and its arguments [args].
     * @param show true to keep the fragment on the back stack
     */
    override fun openDrawer(cls: Class<out Fragment>, args: Bundle?, show: Boolean) {
        setDrawerContent(cls, args, show, true)
    }

    /**
     * Closes the drawer.
     */
    fun closeDrawer() {
        val content = drawerContent ?: return
        drawerLayout?.closeDrawer(content)
    }

    /**
     * Back key while the drawer shows content.
     * @return true if the key was used
     */
    open fun handleDrawerContentKeyBack(): Boolean {
        if (isDrawerInitialized() && isDrawerVisible()) {
            closeDrawer()
            return true
        }
        return false
    }

    /**
     * Closes the drawer on request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(msg: PanelEvents.CloseRequest) {
        closeDrawer()
    }

    override fun handleBackPress(type: CustomActivity.BackPressType): Boolean {
        return handleDrawerContentKeyBack() || super.handleBackPress(type)
    }

    /** The drawer is not used: it is closed and stays locked. */
    fun disableDrawer() {
        val layout = drawerLayout ?: return
        drawerContent?.let { layout.closeDrawer(it) }
        layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Puts a fragment of class [cls] with [args] in the drawer, on the back stack if [addToBackStack];
     * [visible] opens the drawer.
     */
    fun setDrawerContent(cls: Class<out Fragment>, args: Bundle?, addToBackStack: Boolean, visible: Boolean) {
        if (!isDrawerInitialized()) {
            return
        }
        val fragment = cls.getDeclaredConstructor().newInstance()
        fragment.arguments = args ?: Bundle()
        val transaction = supportFragmentManager.beginTransaction()
            .replace(getDrawerContent().id, fragment, cls.name)
        if (addToBackStack) {
            transaction.addToBackStack(cls.name)
        }
        transaction.commit()
        if (visible) {
            openDrawer()
        }
    }
}
