package o

import android.graphics.Bitmap
import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.R

/**
 * Container that holds reference to `latitude`, `longitude` and `coordinate dual`
 * item views. Depending on preferences, these items are displayed as two separate
 * items or as one unified item.
 */
class CoordinateItemsHolder(view: View) {

    private val longitudeItem: DashboardItemView
    private val latitudeItem: DashboardItemView

    /**
     * Linear layout holding views with latitude and longitude.
     */
    private val cooSplitLayout: LinearLayout
    /**
     * View of unified `coordinate` data record.
     */
    private val dualItem: DashboardItemView

    /**
     * Every id below must exist in the given view. A missing view, or one of another type, makes
     * construction throw.
     */
    init {
        // prepare reference to layouts
        cooSplitLayout = view.findViewById<View>(R.id.linear_layout_coo_split) as LinearLayout

        // prepare items
        var item: DashboardItemView = view.findViewById<View>(R.id.dashboard_item_view_longitude) as DashboardItemView
        // All three items share font size 14 and have their icon cleared; only the style id
        // differs.
        ItemStyler.applyStyle(item, 1002)
        (item.valueView as ItemValueView).setFontSize(14f)
        (item.valueView as ItemValueView).setIcon(null as Bitmap?)
        longitudeItem = item

        item = view.findViewById<View>(R.id.dashboard_item_view_latitude) as DashboardItemView
        ItemStyler.applyStyle(item, 1001)
        (item.valueView as ItemValueView).setFontSize(14f)
        (item.valueView as ItemValueView).setIcon(null as Bitmap?)
        latitudeItem = item

        item = view.findViewById<View>(R.id.dashboard_item_view_coo_dual) as DashboardItemView
        ItemStyler.applyStyle(item, 1012)
        (item.valueView as ItemValueView).setFontSize(14f)
        (item.valueView as ItemValueView).setIcon(null as Bitmap?)
        dualItem = item
    }

    /**
     * Update items. Split or unified coordinates are shown according to preferences.
     * @param dinfo data information to be refreshed
     */
    fun update(dinfo: Location2) {
        // update layout views
        if ((PrefsRegistry.coordinateMode.getPreference().getValue() as Number).toInt() == 0) {
            // SPLIT COORDINATES
            // update items
            ItemStyler.updateLongitudeItem(longitudeItem, dinfo.longitudePart())
            // The preference is read on every update, so a mode switch takes effect on the next
            // call without rebuilding the holder. Value 0 means split; any other value means
            // unified.
            ItemStyler.updateItem(latitudeItem, dinfo.latitudePart())
            // show correct view
            ViewVisibility.show(cooSplitLayout)
            // In each branch exactly one of the two layouts stays visible.
            ViewVisibility.hide(dualItem)
        } else {
            // UNIFIED COORDINATES
            // update item
            ItemStyler.updateItem(dualItem, dinfo)
            // show correct layout
            ViewVisibility.hide(cooSplitLayout)
            ViewVisibility.show(dualItem)
        }
    }
}
