package o

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.Logger4

/**
 * An action of the app (a function that a menu item, a button, a key or an outside task starts),
 * registered in [MenuRegistry] under its numeric ID. [key] is the text ID the action is known by
 * outside the app (the "function" task names it), [titleRes] and [descRes] describe it in menus
 * (`-1` for no description) and [handler] does its work.
 */
open class MainMenuItem(
    val key: String,
    @StringRes val titleRes: Int,
    @StringRes val descRes: Int,
    private val handler: ActionHandler
) {

    /** Icon of the action in menus, `0` for none. */
    @DrawableRes
    var iconRes: Int = 0
        private set

    /** Set the icon the menus show for the action. */
    fun setIcon(@DrawableRes iconRes: Int) {
        this.iconRes = iconRes
    }

    /** Tint of [iconRes] that shows the state of the action, `0` for none. */
    var iconTint: Int = 0
        private set

    /** Whether the menus are to show the action as its state changed ([updateIcon]). */
    var autoShow: Boolean = false
        private set

    /** Bring the icon up to date with the state of the action; [autoShow] as [updateIcon] takes it. */
    open fun refresh(autoShow: Boolean) {}

    /** Show [iconRes] tinted [tint] (`0`: untinted); [autoShow] lets menus show the action. */
    fun updateIcon(@DrawableRes iconRes: Int, tint: Int, autoShow: Boolean) {
        this.iconRes = iconRes
        this.iconTint = tint
        this.autoShow = autoShow
    }

    /** How menus show the action besides its title and icon ([Mode.NONE]: nothing more). */
    var mode: Mode = Mode.NONE
        private set

    /** Set how menus show the action. */
    fun setMode(mode: Mode) {
        this.mode = mode
    }

    /** Ways menus show an action besides its title and icon. */
    enum class Mode { NONE }

    /**
     * Start the action.
     *
     * @param activity screen the action is started from; the action needs one of the app's
     * screens ([CoreActivity]), from any other nothing is started
     * @param view view that started the action, `null` if none
     * @param source place of the user interface the action is started from
     * @param extras parameters handed to the action, `null` for none
     * @return `true` if the action was started
     */
    @JvmOverloads
    fun execute(activity: Activity, view: View?, source: UiAction, extras: Bundle? = null): Boolean {
        val act = activity as? CoreActivity
        if (act == null) {
            Logger4.w("MainMenuItem", "execute($key, $activity), not a screen of the app")
            return false
        }
        handler.onAction(act, view, source, extras)
        return true
    }

    /** [execute] for an action started by a button, key, intent or outside task. */
    @JvmOverloads
    fun execute(activity: Activity, view: View?, source: ButtonType, extras: Bundle? = null): Boolean =
        execute(activity, view, UiActions.of(source), extras)

    override fun toString(): String = "MainMenuItem($key)"

    /**
     * Work of an action.
     */
    interface ActionHandler {

        /**
         * Do the action.
         *
         * @param activity screen the action is started from
         * @param view view that started it, `null` if none
         * @param action place of the user interface it is started from
         * @param extraParams parameters of the start, `null` for none
         */
        fun onAction(activity: CoreActivity, view: View?, action: UiAction, extraParams: Bundle?)
    }
}

/**
 * Places an action is started from, as the other lists of them ([ButtonType], [ScreenType]) name
 * them, turned to the [UiAction] the actions are handed.
 */
object UiActions {

    /**
     * The [UiAction] of the same name as [source], [UiAction.UNTRACKABLE] (a place not told apart)
     * if there is none.
     */
    fun of(source: Enum<*>?): UiAction {
        if (source is UiAction) {
            return source
        }
        return UiAction.values().firstOrNull { it.name == source?.name } ?: UiAction.UNTRACKABLE
    }
}
