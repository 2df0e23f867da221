package o

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import app.Logger4
import com.dradenia.locus.core.R
import com.dradenia.locus.features.guidance.gui.NavigationMenuDialog
import common.CustomDialog
import common.SettingsLauncher

/*
 * Listeners and helpers of the navigation menu (NavigationMenuDialog) and its itinerary.
 */

/** Mute check box of the navigation menu: mutes the navigation sounds and locks [seekVolume]. */
class MuteListener(private val seekVolume: SeekBar) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        NavigationMenuDialog.onMuteChanged(seekVolume, buttonView, isChecked)
    }
}

/** Click on the item [action] of the navigation menu's [grid]. */
class GridClickListener(
    private val grid: NavigationMenuDialog.NavigationGrid,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        NavigationMenuDialog.NavigationGrid.handleItemSelected(grid, action, v)
    }
}

/** Settings button of the navigation menu: opens the navigation page of the settings. */
object NavigationSettingsClick : CustomDialog.OnButtonClick {

    override fun onClick(dialog: CustomDialog?, view: View?, which: Int): Boolean {
        val activity = dialog?.ownerActivity ?: AppContext.currentActivity() ?: return false
        SettingsLauncher.openSettings(activity, 50)
        return false
    }
}

/** Adapter of the itinerary's list: [onBind] adjusts each row after it is bound. */
abstract class ListItemClickListener(context: Context, items: MutableList<SpinnerItem>) :
    MenuAdapter(context, items) {

    abstract fun onBind(listItemView: ListItemView, item: SpinnerItem, position: Int)

    override fun bindItem(view: ListItemView, item: SpinnerItem, position: Int) {
        onBind(view, item, position)
    }
}

/** Click on an action of the itinerary: handled by [itinerary]. */
class DismissListener(
    private val itinerary: NavigationMenuDialog.DialogNavigationItinerary
) : MenuAdapter.ItemClickListener {

    override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
        NavigationMenuDialog.DialogNavigationItinerary.handleItemClick(
            itinerary, adapter as ListItemClickListener, item, position)
    }
}

/** Sets up the itinerary's list builder with the [switcher] items (run when it is created). */
class ItineraryAdapter(
    private val itinerary: NavigationMenuDialog.DialogNavigationItinerary,
    private val switcher: java.util.ArrayList<SpinnerItem>
) : (MenuListBuilder) -> Unit {

    override fun invoke(builder: MenuListBuilder) {
        NavigationMenuDialog.DialogNavigationItinerary.createList(itinerary, switcher, builder)
    }
}

/** What the itinerary tells of a navigation point of a route (an action of the route). */
object RouteActions {

    /** The point is a turn in a roundabout. */
    @JvmStatic
    fun isRoundabout(point: ProfileRecord): Boolean =
        IconNames.getTurnType(point).name.startsWith("ROUNDABOUT")

    /** Street the roundabout's exit leads to. */
    @JvmStatic
    fun getRoundaboutStreet(point: ProfileRecord): String? = NavPointUtils.getNavPointName(point)

    /** The point stands out in the itinerary: a place the route passes. */
    @JvmStatic
    fun isHighlighted(point: ProfileRecord): Boolean = NavPointUtils.isPassPlace(point)

    /** Image of the point (its icon's file), "" without one. */
    @JvmStatic
    fun getImage(point: ProfileRecord): String = point.style()?.iconUrl ?: ""

    /** Drawable of the point's turn (its navigation icon), an empty one if the app has none. */
    @JvmStatic
    fun getIconRes(point: ProfileRecord): Int {
        val name = NavPointIcons.getIconName(IconNames.getTurnType(point))
        val context = AppContext.context
        val res = if (name.isEmpty()) 0 else context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (res != 0) res else R.drawable.var_empty
    }
}

/** Street names as the itinerary shows them: trimmed and cut to [MAX_LENGTH] characters. */
object StreetNameFormatter {

    private const val MAX_LENGTH = 50

    fun format(street: String): CharSequence {
        val text = street.trim()
        return if (text.length <= MAX_LENGTH) text else text.substring(0, MAX_LENGTH - 1) + "\u2026"
    }
}

/** An icon composed over a [background] bitmap, drawn in [setColor]. */
class ImageCompositor(private val background: Bitmap) {

    private var color = 0

    fun setColor(color: Int) {
        this.color = color
    }

    /** A copy of the background with [icon] drawn at its centre, [size] big. */
    fun compose(icon: Bitmap, size: IconSize): Bitmap {
        val result = background.copy(Bitmap.Config.ARGB_8888, true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        if (color != 0) {
            paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        val side = size.pixels.coerceAtMost(minOf(result.width, result.height))
        val left = (result.width - side) / 2
        val top = (result.height - side) / 2
        Canvas(result).drawBitmap(icon, null, Rect(left, top, left + side, top + side), paint)
        return result
    }
}

/** Actions of the menus that are logged by name when run. */
class Analytics private constructor() {

    /** Title of the menu item [titleRes]. */
    fun getTitle(titleRes: Int): String = ResourceUtils.getString(titleRes)

    /** Runs [action] of the menu, logged as [name]. */
    fun runAction(name: String, context: Context, action: NoGoAction) {
        Logger4.d("runAction($name)")
        action.run(context)
    }

    companion object {
        private val instance = Analytics()

        fun getInstance(): Analytics = instance
    }
}

/** A route computation from [location], asked for the navigation. */
class RouteRequest(private val location: Location2?) {

    private var listener: Navigation? = null

    /** [listener] gets the position the route is computed from. */
    fun setListener(listener: Navigation): RouteRequest {
        this.listener = listener
        return this
    }

    /** Computes the route of the running guidance again, from [location]. */
    fun compute() {
        listener?.routePosition = location
        GuideNavigator.recalculate(true, RouteSettings.getRouteType())
    }
}

/** Set-up of the app's views. */
object ViewExtensions {

    /**
     * Sets [seekBar] to [current] of [max]; [callback] hears its changes and gives the text
     * the bar is described with.
     */
    @JvmStatic
    fun setupSeekBar(seekBar: SeekBar, current: Int, max: Int, callback: SeekBarHelper.SeekBarCallback) {
        seekBar.max = max
        seekBar.progress = current
        seekBar.contentDescription = callback.getLabel(current)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                bar.contentDescription = callback.getLabel(progress)
                callback.onProgressChanged(bar, progress, fromUser)
            }

            override fun onStartTrackingTouch(bar: SeekBar) = callback.onStartTrackingTouch(bar)

            override fun onStopTrackingTouch(bar: SeekBar) = callback.onStopTrackingTouch(bar)
        })
    }
}
