/*
 * Manages the compass, scale, attribution and bottom bar that are inflated into a MapScreenView.
 * initViews must run first: until then every view field is null, and refresh, layoutForPriority
 * and setMargins do nothing through their null-safe calls. refresh fades the compass in or out to
 * match the map content. layoutForPriority places the compass and bottom bar from a
 * DrawerSpaceLayout's anchor points.
 */
package o

import app.ViewUtils

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import common.AttributionFab
import common.DrawerSpaceLayout

/**
 * Class responsible for [MapScreenView] UI elements onscreen components management.
 */
class MapScreenComponents(private val mapView: MapScreenView) {

    /**
     * Compass view.
     */
    private var compassView: MapScaleView? = null

    /**
     * X offset of compass view.
     */
    private var offsetX: Int = 0

    /**
     * Bottom bar layout.
     */
    private var bottomBar: LinearLayout? = null

    /**
     * Scale view.
     */
    var scaleView: ScaleView? = null
        set(value) {
            // Assigning a new view fades the old one out before the new one fades in, so replacing
            // the view never leaves two visible.
            field?.let {
                ViewAnimations.fadeOut(it)
            }
            field = value
            field?.let {
                ViewAnimations.fadeIn(it)
            }
        }

    /**
     * Attribution view.
     */
    var attributionView: AttributionFab? = null
        set(value) {
            field?.let {
                ViewAnimations.fadeOut(it)
            }
            field = value
            // Each newly assigned attribution view opens the map attribution tooltip when clicked.
            field?.setOnClickListener {
                showAttributionTooltip(it)
            }
            field?.let {
                ViewAnimations.fadeIn(it)
            }
        }

    /**
     * The offset is only stored here and takes effect at the next layoutForPriority call.
     */
    fun setOffsetX(offsetX: Int) {
        this.offsetX = offsetX
    }

    fun initViews(compassEnabled: Boolean) {
        View.inflate(mapView.context, R.layout.map_screen_view_components, mapView)

        // Init compass.
        compassView = mapView.findViewById(R.id.simple_compass_view)
        compassView?.let { compass ->
            ViewUtils.attach(compass)
            compass.setMapContent(mapView.mapContent())
            compass.setOnClickListener {
                // On compass click, disable camera rotation.
                mapView.mapContent().camera().setRotateMode(MapCamera.RotateMode.DISABLED)
            }
        }
        // When the compass is disabled it is faded out and dropped, so later refresh and layout
        // calls ignore it even though its click listener was already set.
        if (!compassEnabled) {
            compassView?.let { ViewAnimations.fadeOut(it) }
            compassView = null
        }

        attributionView = mapView.findViewById(R.id.fab_attribution)
        scaleView = mapView.findViewById(R.id.scale_view)
        bottomBar = mapView.findViewById(R.id.linear_layout_extra_bottom)
    }

    fun refresh() {
        compassView?.postInvalidate()
        // Show compass only when map content requires it.
        if (mapView.mapContent().isCompassVisible()) {
            compassView?.let { ViewAnimations.fadeIn(it) }
        } else {
            compassView?.let { ViewAnimations.fadeOut(it) }
        }
        bottomBar?.postInvalidate()
        attributionView?.postInvalidate()
        scaleView?.postInvalidate()
    }

    /**
     * Update position of compass and bottom bar according to priority anchors.
     */
    fun layoutForPriority(priority: DrawerSpaceLayout?) {
        // Position any views.
        compassView?.let {
            val params = it.layoutParams as FrameLayout.LayoutParams
            // With no priority layout, the compass keeps its existing margins; its params are
            // still reassigned.
            if (priority != null) {
                val point = priority.anchorPoint(DrawerSpaceLayout.AnchorPosition.CT_LT)
                // The anchor coordinate is truncated, then the stored offset is added: an anchor x
                // of 40.7 with offsetX 12 gives a left margin of 52.
                params.leftMargin = point.x.toInt() + offsetX
                params.topMargin = point.y.toInt()
            }
            it.layoutParams = params
        }

        if (priority != null) {
            val point = priority.anchorPoint(DrawerSpaceLayout.AnchorPosition.CB_LB)
            val margin = ResourceUtils.dimenPx(R.dimen.layout_touch_target_small)
            // The bar's left edge sits one small touch target to the right of the CB_LB anchor,
            // while its bottom margin comes from the CC_CB anchor's y.
            val marginLeft = point.x.toInt() + margin
            val marginBottom = priority.anchorPoint(DrawerSpaceLayout.AnchorPosition.CC_CB).y.toInt()
            setMargins(marginLeft, marginBottom)
        } else {
            // Without a priority layout, both margins are reset to zero.
            setMargins(0, 0)
        }
    }

    fun setMargins(leftMargin: Int, bottomMargin: Int) {
        bottomBar?.run {
            val params = layoutParams as FrameLayout.LayoutParams
            params.leftMargin = leftMargin
            params.bottomMargin = bottomMargin
            layoutParams = params
        }
    }

    private fun showAttributionTooltip(view: View) {
        val title = ResourceUtils.string(R.string.map)
        val value = mapView.mapContent().attributionText()
        // Builds HTML with the bold map title on the first line and the attribution text below it.
        val sb = String.format("<b>%1\$s</b><br />%2\$s", title, value)

        TooltipHelper.show(view, null, sb)
    }

    /**
     * View shown while the map has an overlay text ([MapContent.overlayText]); `null` while the
     * screen has none (the map view then skips it).
     */
    var indicatorView: View? = null
}
