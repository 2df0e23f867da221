package com.dradenia.locus.maps.selection.selectionItemDialog

import o.show
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ViewAnimator
import android.widget.ViewSwitcher

import com.dradenia.android.library.core.gui.bottomSheet.BottomSheetDialogFragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.locus.core.R
import com.dradenia.locus.utils.graphics.icons.ChooseIconDialog
import com.dradenia.locus.utils.graphics.icons.ChooseIconNavDialog

import o.AnimationUtils
import app.AnimatorUtils
import o.AppContext
import app.CenterRequest
import app.CheckableImageButton
import app.CoordinatesInfo
import app.CoreActivity
import o.CustomActivity
import app.DateFormatter
import app.DrawHelper
import o.EventBusEvents
import app.ExtraDataHelper
import o.FragmentUtils
import app.IconItem
import o.KeyboardHelper
import app.ListItemConverter
import o.ListItemView
import app.Location2
import app.MainContainerLayout
import app.MapCenterHelper
import app.MapEventBuilder
import app.MapSelection
import o.NumberParser
import app.PointExtras
import app.PointIconCallback
import app.PointIcons
import app.PopupMenuActions
import app.SelectionDrawDefaults
import app.SelectionItem
import app.SelectionItemDialogSpiHandler
import app.SpiIcon
import o.ThemeColors
import app.Track
import app.TrackSelection
import app.UiDefaults
import app.Validator
import o.ResourceUtils
import app.Waypoint
import app.WaypointMapper
import o.setGone
import o.setVisible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Dialog for selection item procession.
 */
class SelectionItemDialog : BottomSheetDialogFragmentEx() {

    /**
     * Get selection the dialog is attached to.
     */
    private lateinit var mapSelection: MapSelection

    /**
     * Currently selected points.
     */
    private lateinit var point: Waypoint

    /**
     * Drawing helper for proper point drawing.
     */
    private lateinit var drawHelper: DrawHelper

    /**
     * Main display view.
     */
    private lateinit var viewSwitcher: ViewSwitcher

    /**
     * Main container that holds basic content view and also viaPoint add view.
     */
    private lateinit var viewMain: MainContainerLayout

    /**
     * Extra container that holds various settings sub-views.
     */
    private lateinit var viewExtra: FrameLayout

    /**
     * Top header of the dialog.
     */
    private lateinit var topHeader: ListItemView

    /**
     * Title of item type.
     */
    private lateinit var tvTitleType: TextView

    /**
     * Button - change item to by type by tag 1.
     */
    private lateinit var btnType01: CheckableImageButton

    /**
     * Button - change item to by type by tag 2.
     */
    private lateinit var btnType02: CheckableImageButton

    /**
     * Button - change item to by type by tag 3.
     */
    private lateinit var btnType03: CheckableImageButton

    /**
     * Component that displays coordinates of items return correct format.
     */
    private var coordinatesInfo: CoordinatesInfo? = null

    override fun getTheme(): Int {
        return R.style.Aco_Base_BottomSheet
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // check if needed variables exists
        if (pendingMapSelection == null || pendingPoint == null) {
            Logger4.e(IllegalStateException(), "Invalid mapSelection: $pendingMapSelection " +
                    "or point $pendingPoint")
            return
        }

        mapSelection = pendingMapSelection!!
        point = pendingPoint!!

        // Registration happens only after both fields are set, so the event handlers can read
        // mapSelection and point.
        EventBus.getDefault().register(this)
    }

    @SuppressLint("InflateParams")
    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View? {
        // check if we have all necessary parameters
        if (!isValid()) {
            // An empty placeholder is returned. isValid() has already requested dismissal, so the
            // setup below, which reads the lateinit fields, is never reached.
            return View(requireContext())
        }

        // init main view
        viewSwitcher = inflater.inflate(R.layout.dialog_selection_item, null, false) as ViewSwitcher
        // ViewSwitcher is a subclass of ViewAnimator, so this cast always succeeds.
        AnimatorUtils.setupAnimation(viewSwitcher as ViewAnimator)

        // main container & content
        viewMain = viewSwitcher.findViewById(R.id.view_main_container)
        viewExtra = viewSwitcher.findViewById(R.id.view_extra_secondary)

        // top container
        topHeader = viewMain.findViewById(R.id.top_header)

        // first line
        tvTitleType = viewMain.findViewById(R.id.title_type)

        // second line
        btnType01 = viewMain.findViewById(R.id.ib_type_01)
        // All three type buttons start hidden. Only the bindButton calls of the chosen mode make
        // them visible again.
        btnType01.setGone()
        btnType02 = viewMain.findViewById(R.id.ib_type_02)
        btnType02.setGone()
        btnType03 = viewMain.findViewById(R.id.ib_type_03)
        btnType03.setGone()

        // we don't have editable routes so we hide all actions
        if (!mapSelection.config.isEditable()) {
            hideButtons()
        }

        // init drawHelper
        drawHelper = DrawHelper(mapSelection)
        // drawHelper must exist before the mode setup below, because the icon bitmaps are drawn
        // with it.
        drawHelper.setup(
                SelectionDrawDefaults.lineColor(),
                SelectionDrawDefaults.lineWidth(),
                UiDefaults.getScale())

        // Modes are checked in a fixed order: an existing selection item, then a track of the
        // selection, then a trackpoint, and only then the add mode. The first match returns. The
        // finally block builds the header on every path, including these returns and the exception
        // thrown when points cannot be added.
        try {
            // try to get selection
            var selection = mapSelection.findSelection(point)
            if (selection != null) {
                if (selection.isNavPoint()) {
                    // navigation point
                    setupNavPointButtons(selection)
                } else {
                    // setup segment
                    setupSegmentButtons(selection)
                }
                return viewSwitcher
            }

            // check if it's nav marker
            var track = mapSelection.tracks.find(point)
            if (track != null) {
                // setup nav Track buttons
                setupNavTrackButtons(track)
                return viewSwitcher
            }

            // check if it's trackpoint
            if (WaypointMapper.isTrackPoint(point)) {
                // setup trackpoint
                setupTrackPointButtons()
                return viewSwitcher
            }

            // we have not regular selection, we need ability to add new points
            if (!mapSelection.config.canAddPoints()) {
                throw IllegalArgumentException("Unable to setup point: $point")
            }

            // setup ability to add new point for regular track
            val transferToViaPoint = arguments?.getBoolean("qualityPoint") == true
            setupAddButtons(transferToViaPoint)
        } finally {
            // we don't have editable routes so we keep all actions hidden
            if (!mapSelection.config.isEditable()) {
                hideButtons()
            }

            // setup header component
            setupHeader()
        }

        return viewSwitcher
    }

    override fun onSheetShown() {
        // check if we will be able to displays anything
        if (!isValid()) {
            return
        }

        // notify selection about visibility
        point.setSelected(true)

        // check if we refresh correct track
        val track = if (WaypointMapper.isVisibleOnMap(point) || mapSelection.containsPoint(point)) {
            // A point already visible on the map or contained in the selection is not added again.
            // Only other points go into the selection layer, followed by a map refresh.
            null
        } else {
            mapSelection.mapScreen
        }

        // refresh track, in case that it's necessary
        track?.let {
            it.getLayers().getSelectionLayer()
                    .addPoint(point)
            it.refresh()
        }

        // fix focus on requested point
        KeyboardHelper.runDelayed(250L) {
            var location = point.getLocation()
            if (isSegmentSelected()) {
                val trackForMap = findNavTrack() ?: return@runDelayed
                location = trackForMap.getTrack().getPoint(trackForMap.getIndex())
            }

            mapSelection.mapScreen.moveTo(CenterRequest(location).apply {
                setZoomLevel(CenterRequest.ZoomLevel.MEDIUM)
            })
        }
    }

    override fun onSheetHidden() {
        super.onSheetHidden()

        // notify object about dismissing
        if (this::point.isInitialized) {
            point.setSelected(false)

            // redraw selection
            val track = mapSelection.mapScreen
            track.getLayers().getSelectionLayer()
                    .removePoint(point.getId())
            track.refresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // notify that we destroying view
        Logger4.d("onDestroy(), removing: $isRemoving")
        // The static values are cleared only when the fragment is really being removed and still
        // holds the same point. When the fragment is recreated, isRemoving is false, so the values
        // stay for the new instance's onAttach. A newer show() call that already replaced
        // pendingPoint also keeps its values.
        if (isRemoving && this::point.isInitialized) {
            // recycle static data
            if (point == SelectionItemDialog.pendingPoint) {
                SelectionItemDialog.pendingMapSelection = null
                SelectionItemDialog.pendingPoint = null
            }
        }

        EventBus.getDefault().unregister(this)
    }

    override fun isBackBlocked(): Boolean {
        // check if we "move" back in extra view (if visible and shown, instead of dismiss dialog)
        if (viewSwitcher.displayedChild == 1
                && !isSegmentSelected()) {

            // return to main view
            viewSwitcher.displayedChild = 0
            AnimationUtils.hideKeyboard(viewExtra, false)

            return true
        }

        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        Logger4.d("onEvent($event)")

        // Only results that CoordinatesInfo accepts continue; all other activity results are
        // ignored here.
        if (coordinatesInfo == null
                || !coordinatesInfo!!.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData())) {
            return
        }

        // check if we have all items and object can be changed
        val navMarkerSelection = mapSelection.findSelection(point)
        val loc = coordinatesInfo?.readLocation(true)
        if (navMarkerSelection == null || loc == null) {
            Logger4.e(null, "invalid parameters: $navMarkerSelection, $loc")
            return
        }

        // change position of map item
        mapSelection.moveItem(navMarkerSelection, loc)
        MapCenterHelper.centerOn(mapSelection.mapScreen.getMapView(), loc)

        // we have everything, we can close dialog
        dismissAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEvent(event: MapEventBuilder.PointChanged) {
        // check if we have to refresh view
        if (point.getId() == event.getPoint().getId()) {
            // This rebuilds the whole header, including a new CoordinatesInfo.
            setupHeader()
        }
    }

    /**
     * Initialize header with basic data.
     */
    private fun setupHeader() {
        // check if we have to setup navigation marker view
        var isNavMarker = false
        var canBeDeleted = false
        val nav = mapSelection.findSelection(point)
        // Deletion is offered for navigation points and for points matching a track in the
        // selection. Other points get no delete item.
        if (nav?.isNavPoint() == true) {
            isNavMarker = true
            canBeDeleted = true
        } else {
            val navTrack = mapSelection.tracks.find(point)
            if (navTrack != null) {
                canBeDeleted = true
            }
        }

        // initialize top header
        topHeader.setDisplayMode(2)
        topHeader.setMultiline(maxLines = 2)
        topHeader.setupFromItem(ListItemConverter.toListItem(point))

        // check additional fields
        if (ExtraDataHelper.hasExtraData(point)) {
            // A non-blank date goes to the primary text and a non-blank description to the
            // secondary text. Blank extras leave the header as converted from the point.
            val date = PointExtras.getExtra(point, 3, true)
                    .takeIf { it.isNotBlank() }
            date?.let {
                topHeader.setTextPrim(DateFormatter.formatText(it))
            }

            val desc = PointExtras.getExtra(point, 2, true)
                    .takeIf { it.isNotBlank() }
            desc?.let {
                topHeader.setMultiline(true)
                topHeader.setTextSec(DateFormatter.formatText(it))
            }
        }

        // add menu
        topHeader.setMenuItem(R.drawable.ic_more_ver, View.OnClickListener { v ->
            val popup = PopupMenuEx(requireActivity(), v)
            if (isSegmentSelected()) {
                findNavTrack()?.let { trackSelection ->
                    val wps = trackSelection
                            .getSource()
                            .createPoint(trackSelection.getIndex())
                    // The label counts from 1, e.g. selection index 4 gives the trackpoint name
                    // with " 5".
                    wps.setName(ResourceUtils.getS(R.string.trackpoint) + " " + (trackSelection.getIndex() + 1))
                    popup.addItem(2L, wps.getName(), R.drawable.ic_point_info) {
                        mapSelection.showPointInfo(wps)
                        true
                    }
                }
            }
            if (canBeDeleted) {
                // The item is shown for every deletable point, but it is disabled when the
                // selection refuses deletion.
                popup.addItemRes(1L, R.string.delete, R.drawable.ic_delete)
                        .setEnabled(mapSelection.canDelete())
            }
            PopupMenuActions.addPointActions(activity as CoreActivity, popup, point)
            AppContext.getInstance()
                    .getMenuExtensions()
                    .appendItems(popup, 14)
            popup.setOnItemClick { item ->
                val id = item.getId()
                // Id 1 is the delete entry added above. The trackpoint info entry handles its own
                // click in its callback.
                if (id == 1L) {
                    mapSelection.removePoint(point)
                    dismiss()
                } else if (id == 1365L) {
                    AppContext.getInstance()
                            .getMenuExtensions()
                            .openSettings(topHeader.context, 14)
                }
                true
            }
            popup.show()
        })

        // initialize and show coordinates view
        coordinatesInfo = CoordinatesInfo(
                activity as CustomActivity,
                viewMain.findViewById(R.id.relative_layout_coordinates_view))
        // Only navigation markers get editable coordinates. A confirmed edit arrives through the
        // activity-result event, which moves the item.
        if (isNavMarker) {
            coordinatesInfo?.setupEditable(View.GONE)
            coordinatesInfo?.setLocation(point.getLocation(), 10107, 20280, "", false)
        } else {
            coordinatesInfo?.setupReadOnly(View.GONE)
        }
    }

    /**
     * Check if input parameters for dialog are valid.
     */
    private fun isValid(): Boolean {
        if (!this::mapSelection.isInitialized || !this::point.isInitialized) {
            Logger4.d("isValid(), core views not initialized")
            // isValid() requests dismissal itself, so callers only need to return.
            dismissAllowingStateLoss()
            return false
        }
        return true
    }

    /**
     * Check if currently selected point is part of selection, but not a navigation point.
     *
     * @return {@code true} if selected item is not a navigation item
     */
    private fun isSegmentSelected(): Boolean {
        // This is false also when the point has no selection item at all, not only for navigation
        // points.
        return mapSelection.findSelection(point)?.isNavPoint() == false
    }

    /**
     * Find currently selected navigation track for current point.
     */
    private fun findNavTrack(): TrackSelection? {
        // try to get current selection that is not a navigation point
        val nav = mapSelection.findSelection(point)
                ?.takeIf { !it.isNavPoint() } ?: return null

        // get track item from selection
        val track = mapSelection.findTrackItem(nav) ?: return null

        // get Track based on selected item
        return mapSelection.findTrackSelection(track)
                ?.takeIf { it.getIndex() >= 0 }
    }

    /**
     * Setup buttons for mode, when point is navigation's marker.
     */
    private fun setupNavPointButtons(selection: SelectionItem) {
        // setup title type
        tvTitleType.setText(R.string.point_change_to)

        // get navigation Track that is connected to given point by order
        val texts = mapSelection.getViaPointIndex(selection)

        val defClick = View.OnClickListener { v ->
            when (v) {
                btnType01 -> {
                    // remove this point from navigation track
                    mapSelection.removeItem(selection)
                    dismiss()
                }

                btnType02 -> {
                    // edit point as via point
                    btnType02.isChecked = selection.isViaPoint()
                    addViaPointView(selection, texts)
                }

                btnType03 -> {
                    // choose navigation icon
                    btnType03.isChecked = false
                    chooseNavIcon()
                }
            }
        }

        // setup buttons
        bindButton(
                btnType01,
                createIconBitmap(texts),
                defClick,
                !selection.isViaPoint())
        bindButton(
                btnType02,
                createSelectedIconBitmap(texts),
                defClick,
                selection.isViaPoint())
        if (mapSelection.config.canChooseNavIcon()) {
            bindButton(
                    btnType03,
                    R.drawable.ic_direction_small_right,
                    defClick,
                    enabled = mapSelection.canChangeNavIcon(selection))
        }
    }

    /**
     * Setup buttons for mode, when point is some regular point.
     */
    private fun setupSegmentButtons(selection: SelectionItem) {
        // hide all buttons
        hideButtons()
        coordinatesInfo?.setupReadOnly(View.GONE)

        // check if activity supports expected interface
        if (activity !is SelectionItemDialogSpiHandler) {
            throw InvalidParameterException(
                    "Current activity $activity does not implement " +
                            "'SelectionItemDialogSpiHandler', that is necessary in case of " +
                            "selecting segments")
        }

        // try to add view from segment edit module
        val view = (activity as SelectionItemDialogSpiHandler)
                .createSegmentView(selection, this)
        viewMain.findViewById<FrameLayout>(R.id.view_extra_main).addView(view)
    }

    /**
     * Setup buttons for mode, when trackpoint is selected.
     */
    private fun setupNavTrackButtons(selection: TrackSelection) {
        // setup title type
        tvTitleType.setText(R.string.point_change_to)

        // get navigation Track that is connected to given point by order
        var texts = mapSelection.getTrackIndex(selection.getTrack())

        // setup buttons
        val defClick = View.OnClickListener { v: View ->
            when (v) {
                btnType01 -> {
                    // change given point to nav point
                    mapSelection.removePoint(point)
                    // The point is removed first and then added to the track at the index read
                    // from its parameter, with -1 as the fallback.
                    mapSelection.addTrackPoint(
                            selection.getTrack(),
                            NumberParser.parseInt(point.getParameter(100), -1),
                            false,
                            "")
                    dismiss()
                }

                btnType02 -> {
                    // add point as via point
                    btnType02.isChecked = false
                    addViaPointView(null, texts)
                }

                btnType03 -> {
                    // choose navigation icon
                    btnType03.isChecked = true
                    chooseNavIcon()
                }
            }
        }

        // Icons are drawn with the index one above texts, e.g. texts 3 draws 4.
        val textsNew = texts + 1
        bindButton(
                btnType01,
                createIconBitmap(textsNew),
                defClick)
        bindButton(
                btnType02,
                createSelectedIconBitmap(textsNew),
                defClick)
        if (mapSelection.config.canChooseNavIcon()) {
            bindButton(
                    btnType03,
                    R.drawable.ic_direction_small_right,
                    defClick,
                    checked = true)
        }
    }

    /**
     * Setup buttons for mode, when tracklog point is selected.
     */
    private fun setupTrackPointButtons() {
        // setup title type
        tvTitleType.setText(R.string.point_change_to)

        // get Track that is connected to this point
        val track = point.findParent() as Track

        // get navigation Track that is connected to given point by order
        val texts = mapSelection.getTrackIndex(track)

        // setup buttons
        val defClick = View.OnClickListener { v: View ->
            when (v) {
                btnType01 -> {
                    // add point to nearest position
                    mapSelection.addTrackPoint(
                            track,
                            NumberParser.parseInt(point.getParameter(100), -1),
                            false,
                            "")
                    dismiss()
                }

                btnType02 -> {
                    // add point as via point
                    btnType02.isChecked = false
                    addViaPointView(null, texts)
                }

                btnType03 -> {
                    // choose navigation icon
                    btnType03.isChecked = false
                    chooseNavIcon()
                }
            }
        }

        val textsNew = texts + 1
        bindButton(
                btnType01,
                createIconBitmap(textsNew),
                defClick)
        bindButton(
                btnType02,
                createSelectedIconBitmap(textsNew),
                defClick)
        if (mapSelection.config.canChooseNavIcon()) {
            bindButton(
                    btnType03,
                    R.drawable.ic_direction_small_right,
                    defClick)
        }
    }

    /**
     * Setup buttons for mode, when new item can be added onto selection. This means,
     * that current selection is enabled and free slots for new item are available (start/end of
     * selected Track).
     *
     * @param qualityPoint if {@code true} it's expected that new point will be
     * transformed into quality point.
     */
    private fun setupAddButtons(qualityPoint: Boolean) {
        // setup title type
        tvTitleType.setText(R.string.add)

        // prepare click listener for all buttons
        val onClickListener = View.OnClickListener { v: View? ->
            // add point
            val vpIndex = when (v) {
                btnType01 -> MapSelection.InsertPosition.START
                btnType02 -> MapSelection.InsertPosition.NEAREST
                btnType03 -> MapSelection.InsertPosition.END
                else -> throw IllegalArgumentException("Invalid view: $v")
            }

            // add to selection
            if (qualityPoint) {
                mapSelection.addQualityPoint(
                        vpIndex,
                        point.getLocation(),
                        WaypointMapper.createAttributes(point),
                        point.getName(),
                        "")
            } else {
                mapSelection.addLocation(point.getLocation(), vpIndex, true)
            }
            dismiss()
        }

        // bind buttons
        bindButton(
                btnType01,
                R.drawable.ic_path_add_point_start,
                onClickListener)
        bindButton(
                btnType02,
                R.drawable.ic_path_add_point_middle,
                onClickListener)
        bindButton(
                btnType03,
                R.drawable.ic_path_add_point_end,
                onClickListener)
    }

    /**
     * Add via point view to the presentation.
     *
     * @param selection current selection item if defined.
     * @param texts index of via point in Track.
     */
    private fun addViaPointView(selection: SelectionItem?, texts: Int) {
        val view = View.inflate(requireContext(), R.layout.view_selection_item_via_point, null)
        val ibIcon = view.findViewById<ImageButton>(R.id.image_button_icon)
        val etName = view.findViewById<EditText>(R.id.edit_text_name)
        val etComment = view.findViewById<EditText>(R.id.edit_text_comment)

        // view is used also for editing point
        val topHeader = view.findViewById<View>(R.id.top_header) as ListItemView
        topHeader.setDisplayMode(2)
        topHeader.setIcon(createSelectedIconBitmap(texts))
        if (selection?.isViaPoint() == true) {
            topHeader.setTextPrim(R.string.edit)
        } else {
            topHeader.setTextPrim(R.string.create_via_point)
        }
        topHeader.setMenuItem(R.drawable.ic_ok, View.OnClickListener {
            var resultSelection = selection
            // Nothing is saved, and the editor stays open, unless the name field yields text.
            Validator.getText(etName)?.let { name ->
                val comment = Validator.getText(etComment, false) ?: ""

                // create if add new item
                if (selection?.isViaPoint() != true) {
                    val navItem = mapSelection.findSelection(point)
                    if (navItem != null) {
                        // rename navigation item
                        mapSelection.renameItem(navItem, name)
                        resultSelection = navItem
                    } else if (WaypointMapper.isRoutePoint(point)) {
                        resultSelection = mapSelection.addTrackPoint(
                                point.findParent() as Track,
                                point.getPointIndex(),
                                true,
                                name)
                    } else if (WaypointMapper.isTrackPoint(point)) {
                        mapSelection.removePoint(point)
                        resultSelection = mapSelection.addTrackPoint(
                                point.findParent() as Track,
                                point.getPointIndex(),
                                true,
                                name)
                    }
                }

                // save item data
                resultSelection?.let {
                    it.setIconName(PointIcons.readIcon(ibIcon))
                    it.setName(name)
                    it.setComment(comment)
                    dismiss()
                }
            }
        })

        // setup icon button
        val iconName = selection?.getIconName() ?: "z-ico02.png"
        PointIcons.loadIcon(iconName, ibIcon)
        ibIcon.setOnClickListener {
            val icon = object : PointIconCallback() {
                override fun onIconSelected(iconItem: IconItem) {
                    PointIcons.setIcon(iconItem, ibIcon)
                }
            }
            ChooseIconDialog.show(activity as CoreActivity, icon)
        }

        // setup name
        val name = selection?.getName() ?: ResourceUtils.getS(R.string.via_point)
        etName.setText(name)
        // The whole name is selected, so typing replaces the default text.
        AnimationUtils.showKeyboard(etName, AnimationUtils.FocusParams().apply {
            setInputType(1)
            setMode(AnimationUtils.Mode.EDITING)
            setSelectAll(true)
        })

        // setup comment
        val comment = selection?.getComment() ?: ""
        etComment.setText(comment)

        // add view
        addViewToExtra(view)
    }

    /**
     * Show selection of navigation icon for current point.
     */
    private fun chooseNavIcon() {
        val chooseIconCallback = object : PointIconCallback() {
            override fun onIconSelected(iconItem: IconItem) {
                // The dialog closes only when setNavIcon reports success; otherwise the icon view
                // stays shown.
                if (mapSelection.setNavIcon(point, SpiIcon.from(iconItem.getPath()))) {
                    dismiss()
                }
            }
        }
        addViewToExtra(ChooseIconNavDialog.createView(requireActivity(), chooseIconCallback))
    }

    /**
     * Add given view to extra display content frame layout.
     */
    private fun addViewToExtra(view: View) {
        // add view to extra layout
        AnimationUtils.hideKeyboard(viewExtra, false)
        viewExtra.removeAllViews()
        viewExtra.addView(view)

        // switch to extra content
        viewSwitcher.displayedChild = 1
    }

    /**
     * Hide all buttons from view.
     */
    private fun hideButtons() {
        tvTitleType.setGone()
        btnType01.setGone()
        btnType02.setGone()
        btnType03.setGone()
    }

    /**
     * Initialize button for point.
     * @param button button itself.
     * @param item icon that should be set to button (resId or bitmap).
     * @param listener listener added to button.
     * @param checked if this button should be displayed as checked button.
     * @param enabled if this button should be enabled.
     */
    private fun bindButton(
            button: CheckableImageButton,
            item: Any,
            listener: View.OnClickListener,
            checked: Boolean = false,
            enabled: Boolean = true) {
        // set button icon
        when (item) {
            is Bitmap -> button.setImageBitmap(item)
            is Int -> button.setImageResource(item)
        }

        // init click listener
        button.setOnClickListener(listener)
        button.setVisible()
        button.setCheckedColor(ThemeColors.accentColor())
        // Every call resets checked and enabled, so a mode gets the defaults unless it passes
        // other values.
        button.isChecked = checked
        button.isEnabled = enabled
    }

    /**
     * Create icon based on given point and selection.
     * @param vpIndex via point index.
     */
    private fun createIconBitmap(vpIndex: Int): Bitmap {
        // The blank SelectionItem at an empty Location2 only serves as a template; vpIndex and the
        // via-point flag are what vary the icon.
        return drawHelper.createIcon(SelectionItem(true, Location2()), vpIndex)
    }

    /**
     * Create selected icon based on given point and selection.
     * @param vpIndex via point index.
     */
    private fun createSelectedIconBitmap(vpIndex: Int): Bitmap {
        val selection = SelectionItem(true, Location2())
        selection.setViaPoint(true)
        return drawHelper.createIcon(selection, vpIndex)
    }

    companion object {
        /**
         * Reference to selection with which object is actually working.
         */
        private var pendingMapSelection: MapSelection? = null

        /**
         * Reference to waypoint for which object is shown.
         */
        private var pendingPoint: Waypoint? = null

        /**
         * Static method for showing dialog.
         * @param act activity that holds dialog.
         * @param mapSelection currently selected map items.
         * @param point selected point with given map items.
         * @param qualityPoint is this point a quality point (in case it's added into new selection)?
         */
        @JvmOverloads
        fun show(
                act: CoreActivity,
                mapSelection: MapSelection,
                point: Waypoint,
                qualityPoint: Boolean = false) {
            // save elements for next dialog start
            this.pendingMapSelection = mapSelection
            this.pendingPoint = point

            // create selection item dialog
            FragmentUtils.show(
                    SelectionItemDialog().apply {
                        arguments = Bundle().apply {
                            // Only this flag goes into the arguments, under the key read in
                            // createContentView.
                            putBoolean("qualityPoint", qualityPoint)
                        }
                    },
                    act,
                    "DIALOG_TAG_SELECTION_POINT")
        }
    }
}
