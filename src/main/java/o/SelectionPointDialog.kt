package o

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ViewSwitcher
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
import app.PermissionHelper

/**
 * Dialog that displays options about a map selection item. Data are passed via static
 * `pendingSelection` and `pendingTrack` values prepared in [show].
 */
class SelectionPointDialog : BaseDialogFragment() {
    // selection data
    private lateinit var mapSelection: MapSelection
    private lateinit var track: ProfileRecord

    // type buttons
    private lateinit var typeButton01: TypeButton
    private lateinit var typeButton02: TypeButton
    private lateinit var typeButton03: TypeButton
    private var coordinatesPanel: CoordinatesPanel? = null

    // path renderer
    private lateinit var pathRenderer: SelectionPointRenderer

    // extra views
    private lateinit var extraSecondary: FrameLayout

    // main view
    private lateinit var baseLayout: BaseLayout
    private lateinit var topHeader: TopHeaderView
    private lateinit var titleType: TextView

    // switch for extra views
    private lateinit var switcher: ViewSwitcher

    override fun getTheme(): Int {
        return R.style.Aco_Base_BottomSheet
    }

    /**
     * On dialog attached.
     */
    @Suppress("unused")
    override fun onAttach(activity: Context) {
        super.onAttach(activity)

        // take over data prepared before the dialog was shown
        val ms = pendingSelection
        val pp = pendingTrack
        // When either pending value is missing, the lateinit fields stay uninitialized and nothing
        // is registered. isValid() then dismisses the dialog from onCreateView()/onStart(), and
        // onStop() skips its restore work.
        if (ms != null && pp != null) {
            mapSelection = ms
            track = pp
            // The subscription is made only when data were taken over, so the events below always
            // see initialized fields.
            EventBus.getDefault().register(this)
        } else {
            val ex: Throwable = IllegalStateException()
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    ex, LogFormatter.format(logger, null),
                    "Invalid mapSelection: $pendingSelection or point $pendingTrack"
                )
            }
        }
    }

    @Suppress("unused")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // check for initialized mainView
        if (!isValid()) {
            // The lateinit fields are unset here and isValid() has already called dismiss(). An
            // empty placeholder view is returned so that nothing below touches them.
            return View(requireContext())
        }

        // base architecture
        val root = inflater.inflate(R.layout.dialog_selection_item, null, false)
        switcher = root as ViewSwitcher
        switcher.reset()
        baseLayout = root.findViewById(R.id.view_main_container)
        extraSecondary = root.findViewById(R.id.view_extra_secondary)
        topHeader = baseLayout.findViewById(R.id.top_header)
        titleType = baseLayout.findViewById(R.id.title_type)

        // buttons
        typeButton01 = baseLayout.findViewById<TypeButton>(R.id.ib_type_01).also {
            it.hide()
        }
        typeButton02 = baseLayout.findViewById<TypeButton>(R.id.ib_type_02).also {
            it.hide()
        }
        typeButton03 = baseLayout.findViewById<TypeButton>(R.id.ib_type_03).also {
            it.hide()
        }
        // For non-interactive selections the type title is hidden as well.
        if (!mapSelection.settings.isInteractive) {
            resetButtons()
        }

        // PathRenderer for point icons
        pathRenderer = SelectionPointRenderer(mapSelection).apply {
            setStyles(
                Paints.defaults.lineStyle(),
                Paints.defaults.pointStyle(),
                SelectionColors.fillColor
            )
        }
        // The finally block builds the header and coordinates panel after whichever branch
        // returns. It also runs before the IllegalArgumentException below propagates.
        try {
            // check if current point represent another selected track point
            val rp = mapSelection.findPoint(track)
            if (rp != null) {
                if (rp.isNew) {
                    setupRoutePoint(rp)
                } else {
                    showCustomPoint(rp)
                }
                return root
            }

            // check if user selected layer
            val tml = mapSelection.layers.find(track)
            if (tml != null) {
                showLayerPoints(tml)
                return root
            }

            // check for track point
            if (track.isTrackWaypoint()) {
                addTrackPoint()
                return root
            }

            // otherwise adding point to existing route
            if (mapSelection.settings.isEditable) {
                // create item we'll insert
                setupAddButtons(arguments?.getBoolean("qualityPoint") == true)
                return root
            }

            // in any other case we're in fail state
            throw IllegalArgumentException("Unable to setup point: $track")
        } finally {
            setupHeader()
        }
    }

    @Suppress("unused")
    override fun onStart() {
        super.onStart()
        // check input data
        if (!isValid()) {
            return
        }

        // display selected points in map
        track.isProfileRecVisible = true
        // The layer lock and zoom apply only to non-temporary tracks that are not being added.
        // onStop() unlocks by id without repeating this condition.
        val mapContent = mapSelection.mapContent.takeIf {
            !track.isTemporary() && !mapSelection.isAddPoint(track)
        }
        mapContent?.let {
            // prevent selection of this layer
            it.selectionManager.selectionLock.lockLayer(track)
            it.zoom()
        }

        // move map to the point in the next iteration
        TaskRunner.instance.delayed(250L) {
            // point to show
            var loc = track.location
            if (isPointSelected) {
                val layer = findTrackLayer() ?: return@delayed
                loc = layer.track.getLocation(layer.selectedIndex)
            }

            // shift map
            val ev = CameraAnimator(loc)
            ev.setDuration(CameraAnimator.Duration.MEDIUM)
            mapSelection.mapContent.startAnimation(ev)
        }
    }

    @Suppress("unused")
    override fun onStop() {
        super.onStop()

        // nothing to restore without data
        if (!this::track.isInitialized) {
            return
        }
        track.isProfileRecVisible = false
        val mapContent = mapSelection.mapContent

        // allow user to select layer again
        mapContent.selectionManager.selectionLock.unlockLayer(track.id)
        mapContent.zoom()
    }

    @Suppress("unused")
    override fun onDestroy() {
        super.onDestroy()
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onDestroy(), removing: $isRemoving")
        }

        // clear prepared data once the dialog is removed
        if (isRemoving && this::track.isInitialized) {
            // A later show() may already have replaced the pending values with another track.
            // Clearing them only when they still hold this dialog's track leaves that newer
            // dialog's data intact.
            if (track == pendingTrack) {
                pendingSelection = null
                pendingTrack = null
            }
        }

        // do not need to listen anymore
        EventBus.getDefault().unregister(this)
    }

    /**
     * On back button pressed.
     *
     * @return `true` if this event was consumed here, `false` otherwise
     */
    override fun onBackPressed(): Boolean {
        // Back is consumed only while the extra content (child 1) is showing and the item is not
        // an existing selected point. It then returns to the main view and detaches the extra
        // content.
        if (switcher.displayedChild == 1 && !isPointSelected) {
            switcher.displayedChild = 0
            GroupAnimator.instance.detachView(extraSecondary, false)
            return true
        }
        return false
    }

    /**
     * Update location of the selected point after the coordinates panel changed it.
     */
    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MapEvents.EventWaypointCoordsChanged) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onEvent($event)")
        }

        // check that the change belongs to the current panel
        if (coordinatesPanel?.isCoordinateSourceValid(
                event.location,
                event.layerId,
                event.trackId
            ) != true
        ) {
            return
        }

        // change new coordinates of defined waypoint
        val rp = mapSelection.findPoint(track)
        // The new location is read from the panel only after the event is confirmed to come from
        // that panel.
        val nc = coordinatesPanel?.createWaypointLoc(true)
        if (rp == null || nc == null) {
            val warnLogger = LogCategory.default
            if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(warnLogger, null), "invalid parameters: $rp, $nc")
            }
            return
        }

        // update point and close dialog
        mapSelection.setPointLocation(rp, nc)
        MapCenterController(mapSelection.mapContent).centerTo(nc)
        dismiss()
    }

    /**
     * Refresh header when the displayed point was changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RouteEvents.EventRtWptChanged) {
        // The header is refreshed only when the changed point is the one this dialog shows.
        if (track.id == event.point.id) {
            setupHeader()
        }
    }

    private fun setupHeader() {
        var hasPoint = false
        var isNewPoint = false

        // update header
        val rp = mapSelection.findPoint(track)
        if (rp != null && rp.isNew) {
            hasPoint = true
            isNewPoint = true
        } else {
            if (mapSelection.layers.find(track) != null) {
                hasPoint = true
            }
        }
        // Each call creates a new CoordinatesPanel and replaces coordinatesPanel. A refresh
        // triggered by EventRtWptChanged therefore also swaps the panel that the coordinates event
        // is validated against.
        topHeader.setDisplayMode(2)
        topHeader.setMultiline(multiPrimMaxLines = 2)
        topHeader.setupFromItem(track.toHeaderItem())
        if (LabelSupport.isLabelEnabled(track)) {
            val prim = ProfileLabels.getLabel(track, 3, true).takeIf { it.isNotBlank() }
            prim?.let {
                topHeader.setTextPrim(HtmlFormatter.format(it))
            }
            val sec = ProfileLabels.getLabel(track, 2, true).takeIf { it.isNotBlank() }
            sec?.let {
                topHeader.setMultiline(enabled = true)
                topHeader.setTextSec(HtmlFormatter.format(it))
            }
        }

        // main menu click listener
        if (isPointSelected) {
            findTrackLayer()?.let {
                val mi = RouteIcons.getSourceMenuItem(it.track, it.selectedIndex)
                topHeader.setMenuItem(R.drawable.ic_point_info) {
                    mapSelection.showPointInfo(mi)
                }
            }
        } else {
            topHeader.setMenuItem(R.drawable.ic_more_ver) { menuButton ->
                val attribute = ActionPopup(requireActivity(), menuButton)
                // Delete is offered only for a new route point or a matched layer. It is shown
                // disabled when the selection is not editable.
                if (hasPoint) {
                    attribute.addItem(1L, R.string.delete, R.drawable.ic_delete)
                        .isEnabled = mapSelection.isEditable()
                }
                RouteEditor.addMenuItems(activity!! as BaseActivity, attribute, track)

                PermissionHelper.instance().addons().addMenuItems(attribute, 14)

                // listener for sub-menu click
                attribute.setOnItemClickListener { item ->
                    when (item.id) {
                        // Id 1 matches the delete item added above. Ids not listed here are
                        // ignored, and the listener returns true for every item.
                        1L -> {
                            mapSelection.remove(track)
                            closeDialog()
                        }
                        1367L -> {
                            PermissionHelper.instance().addons().open(topHeader.context, 14)
                        }
                    }
                    true
                }

                attribute.show()
            }
        }

        // initialize coordinates panel
        val panel = CoordinatesPanel(
            activity!! as CoordinatesActivity,
            baseLayout.findViewById(R.id.relative_layout_coordinates_view)
        )
        coordinatesPanel = panel
        // A new point gets a fresh waypoint at the track location. Any other item only switches
        // the panel to COORDINATES_POSITION.
        if (isNewPoint) {
            panel.setupView(COORDINATES_POSITION)
            coordinatesPanel?.createWaypoint(track.location, 10107, 20280, "", false)
        } else {
            panel.changeState(COORDINATES_POSITION)
        }
    }

    /**
     * Check that core data are initialized, otherwise close the dialog.
     */
    private fun isValid(): Boolean {
        if (this::mapSelection.isInitialized &&
            this::track.isInitialized
        ) {
            return true
        }
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "isValid(), core views not initialized")
        }
        dismiss()
        return false
    }

    /**
     * Check if user has selected some specific point.
     */
    private val isPointSelected: Boolean
        get() {
            // This is true only when a route point exists and is not new. A missing point yields
            // false.
            return mapSelection.findPoint(track)?.isNew == false
        }

    /**
     * Try to find relevant layer to currently selected item.
     *
     * @return relevant layer or `null` if cannot be found
     */
    private fun findTrackLayer(): TrackMarksLayer? {
        // The result is null for a new point, for a point with no source, or for a layer whose
        // pointIndex is negative.
        return mapSelection.findPoint(track)?.let { rp ->
            if (rp.isNew) {
                // This return leaves findTrackLayer() itself, not only the let block.
                return null
            }
            val source = mapSelection.findSourcePoint(rp) ?: return null
            mapSelection.findLayerForPoint(source)?.takeIf {
                it.selectedIndex >= 0
            }
        }
    }

    /**
     * Setup dialog for specific routing point.
     *
     * @param rp instance of selected routing point
     */
    private fun setupRoutePoint(rp: RoutePoint) {
        // set header
        titleType.setText(R.string.point_change_to)

        // change buttons
        val pos = mapSelection.indexOf(rp)
        val lClick = View.OnClickListener { onPointButtonClick(rp, pos, it) }
        // Exactly one of the first two buttons is checked, reflecting whether the point is
        // currently a via point.
        setupButton(typeButton01, createIcon(pos), lClick, checked = !rp.isViaPoint)
        setupButton(typeButton02, createIcon(pos, rp.isVisible), lClick, checked = rp.isViaPoint)
        if (mapSelection.settings.isInsertable) {
            setupButton(
                typeButton03, R.drawable.ic_direction_small_right, lClick,
                enabled = mapSelection.canInsert(rp)
            )
        }
    }

    /**
     * Show custom point.
     *
     * @param rp point to be shown
     */
    private fun showCustomPoint(rp: RoutePoint) {
        // reset buttons
        resetButtons()

        // set panel
        coordinatesPanel?.changeState(COORDINATES_POSITION)

        // attach point custom view
        if (activity !is CoordinateSupport) {
            val msg = "Current activity $activity does not implement " +
                    "'SelectionItemDialogSpiHandler', that is necessary in case of selecting segments"
            throw InvalidParameterException(msg)
        }
        (activity!! as CoordinateSupport).createPointView(rp, this).also {
            (baseLayout.findViewById<View>(R.id.view_extra_main) as FrameLayout).apply {
                addView(it)
            }
        }
    }

    /**
     * Show layer with custom content.
     *
     * @param l layer to be shown
     */
    private fun showLayerPoints(l: TrackMarksLayer) {
        // set header
        titleType.setText(R.string.point_change_to)

        // set layer points
        val index = mapSelection.indexOf(l.track)
        val clickListener = View.OnClickListener { v -> onLayerButtonClick(l, index, v) }
        // Icons are numbered one past the track's index; for example, index 0 renders icon 1. The
        // click handler still receives the unshifted index.
        val pos = index + 1
        setupButton(typeButton01, createIcon(pos), clickListener)
        setupButton(typeButton02, createIcon(pos, false), clickListener)

        // third button only for insertable selections
        if (mapSelection.settings.isInsertable) {
            setupButton(
                typeButton03, R.drawable.ic_direction_small_right, clickListener,
                checked = true
            )
        }
    }

    private fun addTrackPoint() {
        // set header
        titleType.setText(R.string.point_change_to)

        // set buttons
        val trk = track.asEntity()!! as TrackRecord
        val pos = mapSelection.indexOf(trk)
        val lClick = View.OnClickListener { onTrackButtonClick(trk, pos, it) }
        setupButton(typeButton01, createIcon(pos + 1), lClick)
        setupButton(typeButton02, createIcon(pos + 1, false), lClick)
        if (mapSelection.settings.isInsertable) {
            setupButton(typeButton03, R.drawable.ic_direction_small_right, lClick)
        }
    }

    /**
     * Setup add buttons in case user adding new point to routing path.
     *
     * @param qualityPoint value of the `qualityPoint` argument
     */
    private fun setupAddButtons(qualityPoint: Boolean) {
        // set header
        titleType.setText(R.string.add)
        val cl = View.OnClickListener { v -> onAddClick(qualityPoint, v) }

        // set buttons
        setupButton(typeButton01, R.drawable.ic_path_add_point_start, cl)
        setupButton(typeButton02, R.drawable.ic_path_add_point_middle, cl)
        setupButton(typeButton03, R.drawable.ic_path_add_point_end, cl)
    }

    private fun addViaPointView(rp: RoutePoint?, pos: Int) {
        // get views
        val customView = View.inflate(requireContext(), R.layout.view_selection_item_via_point, null)
        val ibIcon = customView.findViewById<ImageButton>(R.id.image_button_icon)
        val etName = customView.findViewById<EditText>(R.id.edit_text_name)
        val etComment = customView.findViewById<EditText>(R.id.edit_text_comment)
        val cbVisibility = customView.findViewById<CheckBox>(R.id.checkbox_notify)

        // view top header
        customView.findViewById<TopHeaderView>(R.id.top_header)!!.apply {
            setDisplayMode(2)
            setIcon(createIcon(pos, false))
            if (rp != null && rp.isViaPoint) {
                setTextPrim(R.string.edit)
            } else {
                setTextPrim(R.string.create_via_point)
            }

            // main menu click listener
            setMenuItem(R.drawable.ic_ok, View.OnClickListener {
                // The result starts as the given point and is replaced only when that point is
                // absent or not yet a via point.
                var result = rp

                // get name
                val name = etName.getValidText() ?: return@OnClickListener

                // comment
                val comment = etComment.getTrimmedText(false) ?: ""

                // create point if it isn't a via point yet
                if (rp == null || !rp.isViaPoint) {
                    val pt = mapSelection.findPoint(track)
                    if (pt != null) {
                        // point already exists, do update
                        mapSelection.updatePoint(pt, name)
                        result = pt
                    } else if (track.isTrackPoint()) {
                        val trk = track.asEntity()!! as TrackRecord
                        result = mapSelection.addPoint(trk, getDetailZoom(track), true, name)
                    } else if (track.isTrackWaypoint()) {
                        // The waypoint is removed before it is added back as a route point, so it
                        // is not held twice in the selection.
                        mapSelection.remove(track)
                        val trk = track.asEntity()!! as TrackRecord
                        result = mapSelection.addPoint(trk, getDetailZoom(track), true, name)
                    }
                }

                // store results and close dialog
                if (result != null) {
                    result.icon = IconHelper.instance.getIconPath(ibIcon)
                    result.name = name
                    result.comment = comment
                    result.isVisible = cbVisibility.isChecked
                    closeDialog()
                }
            })
        }

        // create icon button
        IconHelper.instance.loadIcon(rp?.icon ?: ProfileIcons.instance.defaultIcon().path, ibIcon)
        ibIcon.setOnClickListener(View.OnClickListener { v -> onViaIconClick(ibIcon, v) })

        // set name
        etName.setText(rp?.let { RouteNames.getDisplayName(it) } ?: ResourceUtils.getString(R.string.via_point))
        GroupAnimator.instance.setupEditText(etName, GroupAnimator.EditTextConfig().apply {
            setMaxLines(1)
            setMode(GroupAnimator.Mode.EDITING)
            setRequestFocus(true)
        })

        // set text comment
        etComment.setText(rp?.comment ?: "")

        // set visibility
        cbVisibility.isChecked = rp?.isVisible ?: true

        // add custom view
        showContent(customView)
    }

    /**
     * Open static navigation icons.
     */
    private fun openIconDialog() {
        val listener = object : IconSelectListener {
            override fun onIconSelected(icon: SelectedIcon) {
                // The dialog closes only when setPointIcon() reports success. Otherwise the picker
                // stays shown.
                if (mapSelection.setPointIcon(track, icon.source)) {
                    closeDialog()
                }
            }
        }
        showContent(IconPickerView.create(requireActivity(), listener))
    }

    /**
     * Actually just set content into extra view.
     *
     * @param view content view
     */
    private fun showContent(view: View) {
        // attach views
        GroupAnimator.instance.detachView(extraSecondary, false)
        extraSecondary.addView(view)
        switcher.displayedChild = 1
    }

    /**
     * Reset buttons.
     */
    private fun resetButtons() {
        titleType.hide()

        // buttons
        typeButton01.hide()
        typeButton02.hide()
        typeButton03.hide()
    }

    /**
     * Setup specific button on dialog.
     *
     * @param button   button to be setup
     * @param image    icon id or Bitmap; any other value keeps current image
     * @param listener listener we want to set to button
     * @param checked  checked mode
     * @param enabled  button is enabled
     */
    private fun setupButton(
        button: TypeButton, image: Any?,
        listener: View.OnClickListener?, checked: Boolean = false, enabled: Boolean = true
    ) {
        // Only a Bitmap or an Int resource id changes the image. Any other value, including null,
        // keeps the current image.
        when (image) {
            is Bitmap -> {
                button.setImageBitmap(image)
            }
            is Int -> {
                button.setImageResource(image)
            }
        }
        button.setOnClickListener(listener)
        button.show()
        button.setCheckedColor(ColorPalette.instance.accentColor())
        button.setChecked(checked)
        button.setEnabled(enabled)
    }

    /**
     * Create icon for position on route.
     *
     * @param pos point position
     * @return icon
     */
    private fun createIcon(pos: Int): Bitmap {
        // A placeholder point at a default Location2 is rendered. Only pos and the via flag differ
        // between the icons.
        return pathRenderer.renderIcon(RoutePoint(true, Location2()), pos)
    }

    /**
     * Create via point icon for position on route.
     *
     * @param pos       point position
     * @param isVisible point visibility
     * @return icon
     */
    private fun createIcon(pos: Int, isVisible: Boolean): Bitmap {
        val rp = RoutePoint(true, Location2())
        rp.isViaPoint = true
        rp.isVisible = isVisible
        return pathRenderer.renderIcon(rp, pos)
    }

    /**
     * Index of [point] in its track (parameter 100), -1 when it cannot be parsed.
     */
    private fun getDetailZoom(point: ProfileRecord): Int {
        return NumberParser.parseInt(point.getParameter(100), -1)
    }

    companion object {
        const val COORDINATES_POSITION = 8

        /**
         * These statics carry the selection and the track from show() to onAttach(). They are
         * shared by every instance, so only the most recent show() call is kept.
         */
        private var pendingSelection: MapSelection? = null
        private var pendingTrack: ProfileRecord? = null

        /**
         * Show new instance of dialog with defined parameters.
         *
         * @param act          activity that shows the dialog
         * @param mapSelection current mapSelection object
         * @param track        track point
         * @param qualityPoint stored as `qualityPoint` argument
         */
        @JvmOverloads
        fun show(
            act: BaseActivity,
            mapSelection: MapSelection,
            track: ProfileRecord,
            qualityPoint: Boolean = false
        ) {
            // indicate object we'll show
            pendingSelection = mapSelection
            pendingTrack = track

            // show dialog
            SelectionPointDialog().apply {
                // The qualityPoint flag travels in the arguments Bundle. The selection and track
                // objects travel through the statics above.
                arguments = Bundle().also {
                    it.putBoolean("qualityPoint", qualityPoint)
                }
                show(act.supportFragmentManager, "DIALOG_TAG_SELECTION_POINT")
            }
        }

        private fun SelectionPointDialog.onPointButtonClick(
            rp: RoutePoint,
            pos: Int,
            v: View
        ) {
            // The clicked view is matched against the three buttons by equality. A click from any
            // other view does nothing.
            if (v == typeButton01) {
                mapSelection.selectPoint(rp)
                closeDialog()
            } else if (v == typeButton02) {
                typeButton02.setChecked(rp.isViaPoint)
                addViaPointView(rp, pos)
            } else if (v == typeButton03) {
                typeButton03.setChecked(false)
                openIconDialog()
            }
        }

        private fun SelectionPointDialog.onLayerButtonClick(
            l: TrackMarksLayer,
            pos: Int,
            v: View
        ) {
            if (v == typeButton01) {
                mapSelection.remove(track)
                // The track is removed and then added back as a route point. The detail zoom is
                // read from parameter 100 and falls back to -1 when it cannot be parsed.
                mapSelection.addPoint(l.track, NumberParser.parseInt(track.getParameter(100), -1), false, "")
                closeDialog()
            } else if (v == typeButton02) {
                typeButton02.setChecked(false)
                addViaPointView(null, pos)
            } else if (v == typeButton03) {
                typeButton03.setChecked(true)
                openIconDialog()
            }
        }

        private fun SelectionPointDialog.onTrackButtonClick(
            trk: TrackRecord,
            pos: Int,
            v: View
        ) {
            if (v == typeButton01) {
                // Parameter 100 parses to -1 when it is not a valid integer.
                val detailZoom = NumberParser.parseInt(track.getParameter(100), -1)
                mapSelection.remove(track)
                mapSelection.addPoint(trk, detailZoom, false, "")
                closeDialog()
            } else if (v == typeButton02) {
                typeButton02.setChecked(false)
                addViaPointView(null, pos)
            } else if (v == typeButton03) {
                typeButton03.setChecked(false)
                openIconDialog()
            }
        }

        private fun SelectionPointDialog.onAddClick(
            qualityPoint: Boolean,
            v: View
        ) {
            // insert type
            val insertType = when (v) {
                typeButton01 -> MapSelection.Placement.START
                typeButton02 -> MapSelection.Placement.NEAREST
                typeButton03 -> MapSelection.Placement.END
                else -> {
                    throw IllegalArgumentException("Invalid view: $v")
                }
            }

            // add point into
            if (qualityPoint) {
                mapSelection.insertPoint(
                    insertType, track.location, track.formatName(), track.draftRouteMode, ""
                )
            } else {
                mapSelection.addLocation(track.location, insertType, true, true)
            }

            // close dialog
            closeDialog()
        }

        private fun SelectionPointDialog.onViaIconClick(
            realIcon: ImageButton,
            v: View
        ) {
            // show static icons dialog
            IconHelper.instance.showIconChooser(
                activity!! as BaseActivity,
                object : IconSelectListener {
                    override fun onIconSelected(icon: SelectedIcon) {
                        // Only the icon button's image is updated here. The chosen icon is stored
                        // on the point when the OK action reads it back from the button.
                        IconHelper.instance.showIcon(icon, realIcon)
                    }
                }
            )
        }
    }
}
