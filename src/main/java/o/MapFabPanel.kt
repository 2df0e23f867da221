package o

import android.app.Activity
import android.graphics.Matrix
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import o.ViewAnimation.Type as ViewProperty
import app.ActivityTracker
import app.Logger4
import o.MenuRegistry as SettingsScreens
import app.CustomSnackbar.Notify as Toaster

/**
 * This class wraps views to handle FAB panel on the map.
 */
class MapFabPanel : SessionCallbacks,
    View.OnClickListener,
    View.OnLongClickListener {

    // global root container
    private var container: ViewGroup

    // attached map content
    private var mapContent: MapContent? = null

    private var topButton: MapTopButton?
    private var rotateButton: FloatingActionButton?
    private var centerButton: FloatingActionButton?
    private var zoomInButton: FloatingActionButton?
    private var zoomOutButton: FloatingActionButton?

    // final setup of control layout
    private var rotateEnabled: Boolean
    private var rotateActive = false
    /**
     * -1 never equals an enum ordinal, so the first refresh after construction or resetRotation
     * always counts as a change.
     */
    private var lastStateOrdinal = -1
    private var lastLocked = false
    /**
     * Caches the mode of the loaded rotate icon; the drawable is reloaded only when the mode
     * differs, while the matrix is applied on every call.
     */
    private var lastRotationMode: MapCamera.RotateMode? = null

    // local matrix used for drawing
    private val rotateMatrix = Matrix()

    // various callbacks
    private var onClickCallback: ((v: View) -> Unit)? = null
    private var onLongClickCallback: ((v: View) -> Unit)? = null

    /**
     * Constructor with activity.
     */
    constructor(act: Activity) : this(act.window.decorView)

    /**
     * Constructor with root view, which is the panel itself or contains view
     * with tag "view_fab_panel_map".
     */
    constructor(decorView: View) {
        // prepare and check container
        this.container =
            if (decorView.tag != null && decorView.tag == "view_fab_panel_map") {
                // Throws ClassCastException if the tagged root is not a ViewGroup.
                decorView as ViewGroup
            } else {
                // Construction fails when no view carries the tag.
                decorView.findViewWithTag<ViewGroup>("view_fab_panel_map") ?: throw InvalidParameterException(
                    "Unable to detect control panel"
                )
            }

        lastStateOrdinal = -1
        rotateEnabled = AppSettings.rotateMap.value

        // button in the middle of map
        topButton = container.findViewById(R.id.floating_action_button_top)

        // check center button
        centerButton = container.findViewById<FloatingActionButton>(
            R.id.floating_action_button_center
        )?.apply {
            // MATRIX scale type is required for the imageMatrix set in updateRotateIcon to take
            // effect on an ImageView.
            this.scaleType = ImageView.ScaleType.MATRIX
            this.setOnClickListener(this@MapFabPanel)
            this.setOnLongClickListener(this@MapFabPanel)
        }

        // rotate button
        rotateButton = container.findViewById<FloatingActionButton>(
            R.id.floating_action_button_rotate
        )?.apply {
            // MATRIX scale type lets updateRotateIcon turn the arrow through imageMatrix.
            scaleType = ImageView.ScaleType.MATRIX
            setOnClickListener(this@MapFabPanel)
            setOnLongClickListener(this@MapFabPanel)
            // refresh(true) clears the cached state so the next pass redraws the icons.
            whenAttached { refresh(true) }
        }

        // get zoom in button
        zoomInButton =
            container.findViewById(R.id.floating_action_button_zoom_in)

        // get zoom out button
        zoomOutButton =
            container.findViewById(R.id.floating_action_button_zoom_out)

        // prepare initial state
        initDefaults()
    }

    /**
     * FAB of the panel that is shown now: the center (GPS) button while it is visible, else the
     * rotate button.
     */
    val currentFab: FloatingActionButton?
        get() = centerButton?.takeIf { it.visibility == View.VISIBLE } ?: rotateButton

    /**
     * Attach the panel to the app's main map.
     */
    fun initialize(@Suppress("UNUSED_PARAMETER") context: android.content.Context): MapFabPanel =
        attach(AppContext.mapContent())

    /**
     * Update the buttons to the map's state; [force] redraws their icons.
     */
    fun updateView(force: Boolean) = refresh(force)

    /**
     * Show or hide the center (GPS) button of the panel.
     */
    fun changeFabIconVisibility(visible: Boolean) {
        centerButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Get button for zooming in.
     */
    fun zoomInFabButton(): FloatingActionButton? {
        return zoomInButton
    }

    /**
     * Get button for zooming out.
     */
    fun zoomOutFabButton(): FloatingActionButton? {
        return zoomOutButton
    }

    /**
     * Get center FAB button.
     */
    fun centerFabButton(): FloatingActionButton? {
        return centerButton
    }

    /**
     * Set initial state of buttons on map.
     */
    private fun initDefaults() {
        // Starts with the top button hidden, center and rotate gone, and the zoom buttons gone
        // with rotateActive false.
        setCenterVisible(View.GONE, false)
        setRotateVisible(false)
        setRotateEnabled(false)
    }

    /**
     * Attach associated map content.
     *
     * @param mc attached map content
     * @return Current FAB panel.
     */
    fun attach(mc: MapContent): MapFabPanel {
        mapContent = mc
        // Callbacks are registered before the first refresh, so later changes in map content also
        // refresh the panel.
        mc.addCallbacks(this)
        refresh()
        return this
    }

    /**
     * Notification that rotate task status should be changed.
     *
     * @param enabled if rotation is enabled
     */
    fun setRotateEnabled(enabled: Boolean): MapFabPanel {
        if (enabled) {
            setZoomOutButtons(
                icon = R.drawable.ic_minus,
                onClickListener = this,
                onLongClickListener = this
            )
            setZoomButtonsIcon(
                R.drawable.ic_add,
                this,
                this
            )
            // This must follow the two setup calls above, because each of them resets rotateActive
            // to false.
            rotateActive = true
        } else {
            zoomInButton?.setGone()
            zoomOutButton?.setGone()
            rotateActive = false
        }
        return this
    }

    /**
     * Check, if specified button is top map button.
     */
    fun isTopButtonView(view: View): Boolean {
        // Identity comparison: only the exact top button view matches.
        return topButton?.view === view
    }

    /**
     * Set new parameters for top button.
     */
    fun setZoomButtons(
        @DrawableRes icon: Int,
        onClickListener: View.OnClickListener,
        onLongClickListener: View.OnLongClickListener?
    ) {
        topButton?.let {
            setupButton(it.view, icon, onClickListener, onLongClickListener)
            // The top button is shown without animation.
            setCenterVisible(View.VISIBLE, false)
        }
    }

    /**
     * Set GPS button visibility.
     *
     * @param visibility new visibility state
     * @param setVisibility `true` if change should be animated by scale
     */
    fun setCenterVisible(visibility: Int, setVisibility: Boolean) {
        topButton?.let {
            // A null property changes visibility without the scale animation.
            it.setVisibilityAnimated(visibility, if (setVisibility) ViewProperty.SCALE else null)
        }
    }

    /**
     * Set new parameters for zoom OUT button.
     */
    fun setZoomOutButtons(
        @DrawableRes icon: Int,
        onClickListener: View.OnClickListener,
        onLongClickListener: View.OnLongClickListener?
    ) {
        zoomOutButton?.let {
            setupButton(it, icon, onClickListener, onLongClickListener)
        }
        zoomOutButton?.setVisible()
        // Setting the icon here disables zoom click handling until setRotateEnabled(true).
        rotateActive = false
    }

    /**
     * Set new parameters for zoom IN button.
     */
    fun setZoomButtonsIcon(
        @DrawableRes icon: Int,
        onClickListener: View.OnClickListener,
        onLongClickListener: View.OnLongClickListener?
    ) {
        zoomInButton?.let {
            setupButton(it, icon, onClickListener, onLongClickListener)
        }
        zoomInButton?.setVisible()
        // Setting the icon here disables zoom click handling until setRotateEnabled(true).
        rotateActive = false
    }

    override fun onClick(v: View) {
        val mc = mapContent
        // Clicks before attach are logged and dropped, and onClickCallback is not invoked for
        // them.
        if (mc == null) {
            val logger = LogCategory.default
            // The level check comes first, so the message string is only built when warnings are
            // printed.
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "onClick($v), map content not attached")
            }
            return
        }

        // Buttons that were not found are null and never match a clicked view.
        when (v) {
            // center button listener
            centerButton -> {
                // check tracking state
                if (mc.trackingState().isActive) {
                    // check rotation
                    if (rotateEnabled) {
                        // check rotation state
                        if (mc.isRotationAllowed) {
                            val rotMode = mc.rotationState().mode
                            // only selected rotation state for map
                            if (rotMode == MapCamera.RotateMode.DISABLED) {
                                mc.rotationState().mode = MapCamera.RotateMode.AUTO
                            } else {
                                // deactivate rotation
                                mc.startAnimation(
                                    RotationAnimator(
                                        oldRotation = 0.0f, mode = MapCamera.RotateMode.DISABLED
                                    )
                                )
                            }
                        } else {
                            // turn off tracking
                            mc.trackingState().isActive = false
                        }
                    } else {
                        // With rotation off in settings, a click on an active center button only
                        // stops tracking.
                        mc.trackingState().isActive = false
                    }
                } else {
                    // When tracking is inactive, the click toggles the location state instead.
                    mc.locationState().toggle()
                }

                // update buttons
                refresh()

                // notify map
                mc.notifyChanged()
            }

            // rotation button
            rotateButton -> {
                val rotMode = mc.rotationState().mode
                when (rotMode) {
                    // enable auto-rotation mode
                    MapCamera.RotateMode.DISABLED -> {
                        mc.rotationState().mode = MapCamera.RotateMode.AUTO
                    }

                    // disable rotation at all
                    MapCamera.RotateMode.MANUAL,
                    MapCamera.RotateMode.AUTO -> {
                        mc.startAnimation(
                            RotationAnimator(
                                oldRotation = 0.0f,
                                mode = MapCamera.RotateMode.DISABLED
                            )
                        )
                    }
                    else -> {}
                }
            }

            // zoom buttons
            zoomInButton -> {
                // Zoom clicks are ignored unless setRotateEnabled(true) was the last call to set
                // rotateActive.
                if (rotateActive) {
                    mc.locationState().zoomIn()
                }
            }
            zoomOutButton -> {
                if (rotateActive) {
                    mc.locationState().zoomOut()
                }
            }
        }

        // notify callback
        onClickCallback?.invoke(v)
    }

    /**
     * Always returns true, so every long click is consumed, including on views not matched below.
     */
    override fun onLongClick(v: View): Boolean {
        // we know, that FAB panel should consume all touch events
        when (v) {
            // toggle lock state
            centerButton -> {
                toggleLockState()
            }

            rotateButton -> {
                // ActivityTracker.current()!! throws when no activity is current.
                SettingsScreens.open(
                    10009L,
                    ActivityTracker.current()!!,
                    screen = ScreenType.SCREEN_MAIN
                )
            }

            // zoom buttons
            zoomInButton, zoomOutButton -> {
                // Requires attach() first, since mapContent!! throws otherwise.
                if (rotateActive) {
                    // prepare zoom slider
                    ZoomSlider(mapContent!!).apply {
                        // prepare x position and show
                        val xPos = if (v == zoomInButton) v.getWidth() / 2 else v.getWidth() * 3 / 2
                        show(v, xPos)
                    }
                }
            }
        }

        // notify callback
        onLongClickCallback?.invoke(v)

        // break here
        return true
    }

    /**
     * Toggle current lock state in map.
     */
    private fun toggleLockState() {
        mapContent?.let { mc ->
            // check current state
            if (mc.trackingState().isLocked) {
                mc.trackingState().isLocked = false
                Toaster.showInfo(
                    text = ResourceUtils.text(R.string.disabled) + ": " +
                            ResourceUtils.text(R.string.pref_hold_center_method)
                )
            } else {
                // Locking also toggles the location state, while unlocking leaves it unchanged.
                mc.trackingState().isLocked = true
                mc.locationState().toggle()
                Toaster.showInfo(
                    text = ResourceUtils.text(R.string.enabled) + ": " +
                            ResourceUtils.text(R.string.pref_hold_center_method)
                )
            }
        }
    }

    /*
    Mapcontent session callbacks
     */
    override fun onStart() {}

    override fun onStop() {}

    /**
     * Refresh only posts UI work when the cached state or rotation visibility requires it.
     */
    override fun onLocationChanged(location: Location2?, advanceToCurrentPosition: Boolean) {
        refresh()
    }

    override fun onUpdate() = refresh()

    override fun onTrackingChanged(isActive: Boolean) = refresh()

    /**
     * A true flag disables the matching button. The flags are ignored while rotateActive is false.
     */
    override fun onEnabledChanged(enableTopZoom: Boolean, enableBottomZoom: Boolean) {
        if (rotateActive) {
            zoomInButton?.isEnabled = !enableTopZoom
            zoomOutButton?.isEnabled = !enableBottomZoom
        }
    }

    override fun onMapLayerChanged(gj: MapLayer) {
        super.onMapLayerChanged(gj)
    }

    override fun onRotationStateChanged(isActive: Boolean) = refresh()

    /**
     * Set visibility of center and rotate buttons.
     *
     * @param visible `true` to show buttons
     * @return Current FAB panel.
     */
    fun setRotateVisible(visible: Boolean): MapFabPanel {
        // Without a center button this does nothing, and the rotate button keeps its current
        // visibility.
        val center = centerButton ?: return this
        if (!visible) {
            center.setGone()
            rotateButton?.setGone()
            return this
        }
        // The rotate button's visibility is left to refresh.
        center.setVisible()
        refresh()
        return this
    }

    /** Shows the zoom buttons of the panel ([expanded]) or hides them. */
    fun setExpanded(expanded: Boolean): MapFabPanel {
        zoomInButton?.setVisible(expanded)
        zoomOutButton?.setVisible(expanded)
        return this
    }

    /** Shows or hides the whole panel. */
    fun setVisible(visible: Boolean): MapFabPanel {
        container.setVisible(visible)
        return this
    }

    /**
     * Method which refresh current FAB panel.
     */
    private fun refresh(adjustAngle: Boolean = false) {
        // check if we have center button to manage panel
        if (centerButton == null){
            // Without a center button the panel never updates any button.
            return
        }

        // reset cached state
        if (adjustAngle) {
            resetRotation()
        }

        mapContent?.let { mc ->
            // get working location method
            val locMethod = mc.locationMode()
            // The center icon is reloaded only when the location mode or the lock state differs
            // from the cached values.
            var locStatusChanged = false

            // check location state
            if (locMethod.ordinal != lastStateOrdinal
                || mc.trackingState().isLocked != lastLocked
            ) {
                lastStateOrdinal = locMethod.ordinal
                lastLocked = mc.trackingState().isLocked
                locStatusChanged = true
            }

            // check rotation button visibility
            val rotationVisibilityChanged = rotateButton != null &&
                    (locMethod == MapContent.LocationMode.CENTER_ROTATE
                        || locMethod == MapContent.LocationMode.CENTERING_ROTATE
                        || locMethod == MapContent.LocationMode.ROTATE) &&
                            rotateEnabled

            // store rotation
            val adjustedAngle = if (mc.isRotationActive()) {
                -normalizeAngle(mc.rotationState().angle())
            } else {
                0f
            }

            // check if we have something to change
            if (locStatusChanged || rotationVisibilityChanged) {
                // post the update
                UiThread.post {
                    // check FAB center button
                    if (locStatusChanged) {
                        setRotateIcon(locMethod, centerFabButton() as ImageButton, mc)
                    }

                    // check rotate button
                    if (rotationVisibilityChanged) {
                        // Non-null here, because rotationVisibilityChanged requires rotateButton
                        // != null.
                        rotateButton!!.showAnimated(ViewProperty.ALPHA)
                        updateRotateIcon(rotateButton as ImageButton, mc.rotationState().mode, adjustedAngle)
                    } else if (isRotateEnabled) {
                        rotateButton?.setVisible(ViewProperty.ALPHA)
                    }
                }
            }
        }
    }

    /**
     * Reset cached location state, so next refresh updates buttons.
     */
    private fun resetRotation() {
        lastStateOrdinal = -1
        lastLocked = false
    }

    /**
     * Set icon of center button by location mode and lock state.
     */
    private fun setRotateIcon(
        locMethod: MapContent.LocationMode,
        icon: ImageButton,
        mc: MapContent
    ) {
        // clear inline map
        icon.overlay.clear()

        when (locMethod) {
            MapContent.LocationMode.CENTER,
            MapContent.LocationMode.CENTER_ROTATE,
            MapContent.LocationMode.CENTERING,
            MapContent.LocationMode.CENTERING_ROTATE -> {
                // Without a rotate button, the center button alone shows the rotate-screen icon in
                // CENTER_ROTATE mode.
                if (rotateButton == null && locMethod == MapContent.LocationMode.CENTER_ROTATE) {
                    IconFactory.load(R.drawable.ic_rotate_screen)
                        .tint(ThemeColors.primary)
                        .into(icon)
                } else {
                    IconFactory.load(R.drawable.ic_my_location_on)
                        .tint(ThemeColors.primary)
                        .into(icon)
                }
            }

            MapContent.LocationMode.ROTATE,
            MapContent.LocationMode.FREE -> {
                IconFactory.load(R.drawable.ic_my_location_off)
                    .tint(ThemeColors.primary)
                    .into(icon)
            }
            else -> {}
        }

        if (mc.trackingState().isLocked) {
            IconBadge(
                IconFactory.load(R.drawable.ic_lock)
                    .color(ThemeColors.secondary)
                    .bitmap()
            ).also {
                it.shape = IconBadge.Shape.CIRCLE
                it.writeBorder = true
                it.borderColor = ThemeColors.accent
                it.isBorderEnabled = true
                it.padding = ResourceUtils.dimen(R.dimen.component_padding_half)
                it.textColor = ThemeColors.accent
            }.attachTo(icon, BadgePosition.BOTTOM_RIGHT)
        }
    }

    /**
     * Update specific rotation angle for button.
     */
    private fun updateRotateIcon(
        button: ImageButton,
        rotMode: MapCamera.RotateMode,
        degrees: Float
    ) {
        // check, if bounds were defined yet
        if (button.drawable == null || button.drawable.bounds.isEmpty) {
            return
        }

        // rotate image by transforming matrix
        rotateMatrix.reset()
        // The pivot is the drawable centre, e.g. bounds of 48 by 48 give a pivot of 24, 24.
        val px = button.drawable.bounds.width() / 2f
        val py = button.drawable.bounds.height() / 2f
        rotateMatrix.setRotate(degrees, px, py)
        button.imageMatrix = rotateMatrix

        // check mode
        if (lastRotationMode == rotMode) {
            return
        }

        // store last mode
        lastRotationMode = rotMode

        when (rotMode) {
            MapCamera.RotateMode.DISABLED -> {
                IconFactory.load(R.drawable.ic_rotate_arrow_north)
                    .into(button)
            }
            MapCamera.RotateMode.AUTO -> {
                IconFactory.load(R.drawable.ic_rotate_arrow)
                    .into(button)
            }
            MapCamera.RotateMode.MANUAL -> {
                IconFactory.load(R.drawable.ic_rotate_arrow_manual)
                    .into(button)
            }
            else -> {}
        }
    }

    /**
     * Check, if rotation of map is enabled in settings.
     *
     * @return `true` if enabled
     */
    val isRotateEnabled: Boolean
        get() = rotateEnabled
}
