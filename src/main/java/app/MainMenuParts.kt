package app

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import o.ActivityProvider
import o.BaseActivity
import o.BaseFragment
import o.ButtonType
import o.ListItemView
import o.MainActivityHost
import o.MenuRegistry

/**
 * Parts of the main (side) menu, [MainMenuFragment]: its action buttons, its rows and the way
 * its rows start actions.
 */

/** A row of the main menu (icon, title, optional menu icon). */
typealias MenuRow = ListItemView

/** The dialog handed to a dialog button's listener. */
typealias DialogAction = DialogBuilder

/** Main text of the row. */
var ListItemView.textPrim: CharSequence
    get() = findViewById<android.widget.TextView>(com.dradenia.android.library.core.R.id.text_view_top).text
    set(value) = setTextPrim(value)

/** Icon of the row, a drawable resource. */
var ListItemView.icon: Int
    get() = 0
    set(value) = setIcon(value)

/** The screen hosting the fragment, null while it's not attached to one. */
fun BaseFragment.getHostActivity(): BaseActivity? = hostActivity

/** Opens [cls] as the screen's side panel. */
fun BaseActivity.openDrawer(cls: Class<out Fragment>, show: Boolean) = openDrawer(cls, null, show)

/** Closes the side panel (the main menu) of the screen. */
fun BaseActivity.closeDrawer() {
    (this as? MainActivityHost)?.closeSidePanel()
}

/**
 * The screen holding the side menu: the main screen.
 */
object AppContainer {
    fun drawerHost(): BaseActivity? = ActivityProvider.getMainActivity()
}

/**
 * Starts an action registered in [MenuRegistry] by its ID.
 */
object TaskLauncher {
    fun launch(id: Long, activity: Activity, view: View?, source: ButtonType): Boolean =
        MenuRegistry.findById(id)?.execute(activity, view, source) ?: false
}

/**
 * A big button of the main menu: the icon of its action above its title.
 */
class MenuButton @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(ctx, attrs) {

    /** ID of the action the button starts, 0 if none. */
    var actionId: Long = 0L

    init {
        gravity = Gravity.CENTER
    }
}

/**
 * Sets of action buttons: [MAIN] are the six buttons at the top of the main menu, bound to the
 * actions at its positions (GUESS: the GIS actions, in the order GisMenuItems registers them).
 */
enum class MenuActions(private val ids: LongArray) {
    MAIN(longArrayOf(10301L, 10304L, 10303L, 10302L, 10306L, 10017L));

    private var buttons: Array<MenuButton> = emptyArray()

    /** Shows the action at [position] on [button]; a button without a registered action is hidden. */
    fun bind(activity: BaseActivity, button: MenuButton, position: Int) {
        val item = ids.getOrNull(position)?.let { MenuRegistry.findById(it) }
        if (item == null) {
            button.visibility = View.GONE
            return
        }
        button.visibility = View.VISIBLE
        button.actionId = ids[position]
        button.setText(item.titleRes)
        button.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0)
        button.setOnClickListener { v -> item.execute(activity, v, ButtonType.MAIN_MENU) }
    }

    /** The buttons currently showing this set. */
    fun setButtons(buttons: Array<MenuButton>) {
        this.buttons = buttons
    }

    /** True when the action [id] has a button of this set. */
    fun isEnabled(id: Long): Boolean = ids.contains(id) && MenuRegistry.findById(id) != null
}
