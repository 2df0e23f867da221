package o

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.DeviceInfo
import com.dradenia.locus.core.R
import com.dradenia.locus.features.mainActivity.components.MacBase
import com.dradenia.locus.gis.core.ComponentRegistry
import common.DragEvents
import common.LayoutComponent
import common.MapLayoutEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base of the application's screens.
 *
 * A screen that names its layout in [getLayoutId] is built here: the layout, the fragment of
 * [getFragmentClass] in its content, the components of [createLayoutComponents], its components
 * of [addComponents] (attached to the layout and registered), and then
 * [onLayoutReady]. Such a screen also hears of changes of the map layout.
 */
abstract class BaseActivity : ActivityBase() {

    // results of the intents started by callCustomIntent, by request code
    private val customIntentResults = HashMap<Int, CustomIntentResult>()

    /** Starts [intent] for a result under [requestCode]; [result] hears of it. */
    fun callCustomIntent(intent: Intent, requestCode: Int, result: CustomIntentResult) {
        customIntentResults[requestCode] = result
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        customIntentResults.remove(requestCode)?.onResult(resultCode, data)
    }

    /** A long task of the app ended (as [CoreActivity.onCustomTaskDone]); nothing to do here. */
    open fun onCustomTaskDone(action: Int, result: Int, message: String?, receiver: Any?) {}

    /**
     * Components of this screen, attached to its layout.
     */
    val components = ArrayList<MacBase>()

    /**
     * Layout components created for this screen.
     */
    var layoutComponents: List<LayoutComponent> = emptyList()
        private set

    // the screen registered itself in the event bus
    private var eventsRegistered = false

    /**
     * Feedback of this screen to clicks on its controls.
     */
    val feedback by lazy { ClickFeedback(this) }

    /**
     * Model of this screen's map (the items selected on it).
     */
    val mapViewModel by lazy { MapViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // screens without own layout set their content themselves
        val layoutId = getLayoutId()
        if (layoutId == 0) {
            return
        }

        // layout
        setContentView(layoutId)
        val root = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

        // content fragment
        val fragmentClass = getFragmentClass()
        if (fragmentClass != null && savedInstanceState == null
                && root.findViewById<View>(R.id.main_content) != null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.main_content, fragmentClass, null)
                    .commitNow()
        }

        // layout components
        root.findViewById<LinearLayout>(R.id.main_layout_components)?.let {
            layoutComponents = createLayoutComponents(it)
        }

        // components
        addComponents(components)
        components.forEach { it.attach() }
        ComponentRegistry.setAll(components)

        // events of the map layout
        EventBus.getDefault().register(this)
        eventsRegistered = true

        // layout is ready
        onLayoutReady(root)
    }

    override fun onStart() {
        super.onStart()
        if (getLayoutId() != 0) {
            onActivityStart()
        }
    }

    override fun onResume() {
        super.onResume()
        if (getLayoutId() != 0) {
            onActivityResume()
        }
    }

    override fun onDestroy() {
        ComponentRegistry.removeAll(components)
        if (eventsRegistered) {
            EventBus.getDefault().unregister(this)
            eventsRegistered = false
        }
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val res = super.onCreateOptionsMenu(menu)
        if (isForceToolbarMenuItemsVisible()) {
            for (i in 0 until menu.size()) {
                menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
        return res
    }

    override fun handleBackPress(type: CustomActivity.BackPressType): Boolean {
        handleBackPress()
        return false
    }

    /**
     * The map layout changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: MapLayoutEvent) {
        onMapLayoutEvent(e)
    }

    /**
     * Side menu of the screen.
     */
    val navigation: SideMenu by lazy { SideMenu() }

    /**
     * Side menu of the screen: a main screen opens its main menu.
     */
    inner class SideMenu {

        /**
         * Opens the side menu on its [page].
         */
        fun open(page: Int) {
            (this@BaseActivity as? MainActivityHost)?.openMainMenu()
        }
    }

    /**
     * The side menu was opened: the components hear of it and the menu is rebuilt.
     */
    open fun onNavigationOpened() {
        EventBus.getDefault().post(ComponentEvents.Event())
        invalidateOptionsMenu()
    }

    /**
     * Add the components of the screen.
     */
    open fun addComponents(comps: ArrayList<MacBase>) {}

    /**
     * Layout of the screen, 0 if the screen sets its content itself.
     */
    open fun getLayoutId(): Int = 0

    /**
     * True once the screen has passed through onStop and is not started again.
     */
    open fun isActivityInOnStop(): Boolean = !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /**
     * Reloads the content of the screen; [silent] reloads without telling the user.
     */
    open fun refresh(silent: Boolean) {}

    /**
     * All items of the toolbar menu show as actions.
     */
    open fun isForceToolbarMenuItemsVisible(): Boolean = false

    /**
     * Class of the fragment shown in the content of the layout, `null` for none.
     */
    open fun getFragmentClass(): Class<out Fragment>? = null

    /** The screen is tablet-sized ([DeviceInfo.isTablet]). */
    fun isLargeScreen(): Boolean = DeviceInfo.isTablet

    /**
     * Opens the fragment of [cls] with [args]: a dialog fragment shows as a dialog when [asDialog]
     * (large screens); otherwise the fragment takes the screen's content (back returns).
     */
    fun openFragment(cls: Class<out Fragment>, args: Bundle?, asDialog: Boolean) {
        if (isFinishing || supportFragmentManager.isStateSaved) {
            return
        }
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, cls.name)
        fragment.arguments = args
        if (fragment is DialogFragment) {
            if (asDialog) {
                fragment.show(supportFragmentManager, cls.name)
                return
            }
            fragment.showsDialog = false
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_content, fragment, cls.name)
            .addToBackStack(cls.name)
            .commit()
    }

    /** Same as [openFragment] without arguments. */
    fun openFragment(cls: Class<out Fragment>, asDialog: Boolean) = openFragment(cls, null, asDialog)

    /**
     * Opens the fragment of [cls] with [args] in the screen's content (the main screens have no
     * drawer; [show] true also keeps it on the back stack, as [openFragment] always does).
     */
    open fun openDrawer(cls: Class<out Fragment>, args: Bundle?, show: Boolean) = openFragment(cls, args, false)

    /**
     * Components of the layout placed in given container.
     */
    open fun createLayoutComponents(container: LinearLayout): List<LayoutComponent> = emptyList()

    /**
     * The layout is created and its parts are set.
     *
     * @param root root view of the layout
     */
    open fun onLayoutReady(root: View) {}

    /**
     * The map layout changed.
     */
    open fun onMapLayoutEvent(e: MapLayoutEvent) {}

    /**
     * A drag ended over this screen.
     *
     * @return `true` if the screen took the drag
     */
    open fun onDispatchDrag(e: DragEvents.DragEnd): Boolean = false

    /**
     * Back was pressed; the screen may close its parts.
     */
    open fun handleBackPress() {}

    /**
     * The screen with own layout was started.
     */
    open fun onActivityStart() {}

    /**
     * The screen with own layout was resumed.
     */
    open fun onActivityResume() {}

    /**
     * True while the activity is resumed (in the foreground, taking input).
     */
    open fun isActivityInOnResume(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /**
     * Listener of the items that the map of this screen loads and selects.
     */
    open fun createStoreItemsListener(): StoreItemsListener = ClearingMapListener()

    /** The screen is being destroyed (its lifecycle has ended). */
    open fun isActivityInOnDestroy(): Boolean = lifecycle.currentState == Lifecycle.State.DESTROYED || isDestroyed
}
