package com.dradenia.locus.gui.activities.track

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.dradenia.locus.core.R
import com.dradenia.locus.data.tracks.style.LineStyleEditDialog
import com.dradenia.locus.maps.MapViewFragment
import common.ActivityChooser
import common.ActivityItem
import common.ActivityLauncher
import o.AnimationUtils
import common.AppActions
import common.Attachment
import common.AttachmentPanel
import common.Attachments
import common.ButtonsBar
import common.DateFormatter
import o.ErrorLogger
import common.ExtensionsPanel
import common.GeoDataExtraEx
import o.InfoTextView
import o.KeyboardHelper
import o.LineStyleView as LineStyleOverview
import common.MapCamera
import common.MapHost
import common.MapItem
import common.MapItemCallbacks
import common.MapItemManager
import common.MapThemeListView
import common.ScrollContainer
import o.SpinnerItem
import common.StatItemView
import common.StatView
import common.StatViewFactory
import common.TabVisibility
import common.TextFormatter
import common.Track
import common.TrackDefaults
import common.TrackEditor
import common.TrackLoader
import common.TrackManager
import common.TrackMapItem
import common.TrackStyle
import common.ViewSparseArray
import common.hasText
import o.hide
import o.show
import app.Logger4


class TrackFragmentMain : TrackScreen.BasicFragment() {

    // name of map item in MapView
    private lateinit var mapItemName: String

    // object of map view, if initialized
    private var mapFragment: MapViewFragment? = null
    private var mapFrame: FrameLayout? = null
    private var trackMapItem: TrackMapItem? = null

    // current main scroll view
    private lateinit var scrollContent: ScrollContainer

    // reference to layout of normal scroll view
    private lateinit var contentGroup: ViewGroup

    // view for line style
    private var styleOverview: LineStyleOverview? = null

    // reference to stat view
    private val statViews = ViewSparseArray<StatView<*>>()

    // bottom layout with actions for selected track
    private lateinit var buttonsBar: ButtonsBar

    /**
     * Main layout ID.
     */
    override val layoutId: Int
        get() = mainLayoutId()

    fun mainLayoutId(): Int {
        return R.layout.track_screen_main_core
    }

    /**
     * mapItemName is restored from saved state so that clearMapSelection still targets the item
     * added before the activity was recreated. Only a fresh start builds a new name from the
     * activity's hashCode.
     */
    override fun onCreateContent(savedInstanceState: Bundle?) {
        // reload objects
        mapItemName = savedInstanceState?.getString("mapItemName")
                ?: "TRACK_SCREEN_TEMP_TRACK_ON_MAP_${act.hashCode()}"
        scrollContent = view.findViewById(R.id.scroll_view_cont)

        // buttons at the bottom
        buttonsBar = view.findViewById(R.id.buttons_bar_base)

        setupMapView()
    }

    /**
     * Refresh all data.
     */
    override fun refresh() {
        // check if proper layout instance is ready
        if (!::contentGroup.isInitialized) {
            // contentGroup is assigned only in setupMapView, so a refresh that arrives before
            // onCreateContent stops here.
            Logger4.w("refreshView(), layout not yet ready")
            return
        }

        // setup keyboard
        KeyboardHelper.setup(scrollContent)

        // refreshMapView both decides the visibility and re-adds the track to the map. Every
        // refresh therefore rebuilds the map item.
        updateMapVisibility()

        // update tab visibility
        TabVisibility.update(act.track, statViews)

        // activity type of track
        setupActivityChooser(act.track.activityType)

        // folder of track
        setupFolderChooser(act.recordedTrackId)

        updateAttachments()

        // show/hide description text
        val desc = buildDescription(act.track)
        val shDesc = contentGroup.findViewById<InfoTextView>(R.id.subheader_desc)
        val layDesc = contentGroup.findViewById<FrameLayout>(R.id.frame_layout_desc)
        AnimationUtils.hide(layDesc, false)
        if (desc.hasText()) {
            shDesc.show()
            AnimationUtils.createView(
                    act,
                    desc,
                    null,
                    GeoDataExtraEx(act.track.extraData).relativeDataPath
            ).let {
                layDesc.addView(it)
            }
        } else {
            shDesc.hide()
        }

        setupStyleEditor()

        // show extensions at the bottom
        val formatter = act.track.extraData ?: TextFormatter()
        // Without extra data an empty TextFormatter is used, so the extensions panel is still
        // built.
        ExtensionsPanel(formatter, contentGroup, false)
    }

    private fun updateAttachments() {
        // prepare items
        val list = mutableListOf<Attachment>().apply {
            act.track.extraData?.getItems(TextFormatter.Type.PHOTO)?.forEach {
                add(Attachment(Attachment.Type.PHOTO).apply {
                    path = it.path
                    name = it.name
                })
            }
        }

        // set items to panel
        contentGroup.findViewById<AttachmentPanel>(R.id.panel_attachment).apply {
            // An empty list is still handed to the panel before it is hidden, so the panel holds
            // no entries from an earlier refresh.
            if (list.isEmpty()) {
                setArguments(act, null, emptyList(), Attachments.Config.defaults())
                hide()
            } else {
                setArguments(act, null, list, Attachments.Config.defaults())
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The selection is cleared only when the activity is really finishing. On recreation the
        // saved mapItemName lets the next instance reuse the same map item.
        if (act.isFinishing) {
            clearMapSelection()
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putString("mapItemName", mapItemName)
    }

    /**
     * Prepare map and setup appropriate values.
     */
    private fun setupMapView() {
        // initialize views only once
        if (!::contentGroup.isInitialized) {
            contentGroup = scrollContent.findViewById(R.id.view_group_cont_normal)

            // set click listener
            mapFrame = contentGroup.findViewById<FrameLayout>(R.id.frame_layout_map).apply {
                // The embedded map is attached with map interaction disabled, so a tap on this
                // frame loads the track and opens the map screen instead.
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        TrackLoader.load(act.track, true)
                        AppActions.openMap()
                    }
                })
            }

            // attach MapView
            mapFragment = MapViewFragment.attachToActivityWithSource(
                    act as MapHost,
                    R.id.frame_layout_map,
                    object : MapItemCallbacks {
                        override fun accept(mapItem: MapItem): Boolean {
                            // This is an identity check, and refreshMapView creates a new
                            // TrackMapItem each time. Only the most recently created instance is
                            // accepted.
                            return mapItem === trackMapItem
                        }

                        override fun draw(item: MapItem, drawmode: MapItemManager.DrawMode) = Unit

                        override fun isEnabled(): Boolean = false
                    })
                    .also { it.setMapEnabled(false) }

            // add map source image
            contentGroup.findViewById<ImageView>(R.id.image_view_source_logo)?.let {
                TrackLoader.attachLogo(act.track, it)
            }

            // line style overview
            styleOverview = contentGroup.findViewById(R.id.track_style_line_overview_folder)
        }

        // setup stat views
        setupStatViews()

        // buttons bar
        updateButtonsBar()
    }

    /**
     * Check if map view should be visible or not.
     */
    private fun updateMapVisibility() {
        act.supportFragmentManager.beginTransaction().let {
            if (refreshMapView()) {
                it.show(mapFragment!!)
                mapFrame?.visibility = View.VISIBLE
            } else {
                it.hide(mapFragment!!)
                mapFrame?.visibility = View.GONE
            }
            it.commit()
        }
    }

    /**
     * Build track description, if available. Otherwise return empty string.
     *
     * @return track description
     */
    private fun buildDescription(track: Track): String {
        // Texts 30 and 31 are joined with a blank line, and plain text then has its newlines
        // turned into breaks. For example, "A" and "B" become "A\n\nB" and then "A<br /><br />B".
        var desc = track.getText(30) ?: ""
        act.track.getText(31).let {
            if (it.hasText()) {
                if (desc.hasText()) {
                    desc += "\n\n"
                }
                desc += it
            }
        }

        if (!DateFormatter.isHtml(desc)) {
            desc = Regex("\n").replace(desc, "<br />")
        }

        return desc
    }

    /**
     * Check and setup stat views.
     */
    private fun setupStatViews() {
        val itemView01 = contentGroup.findViewById<StatItemView>(R.id.track_stats_01)
        // Each stat id both binds its view and keys that view in statViews, which is passed to
        // TabVisibility.update on refresh.
        StatViewFactory.bind(itemView01, 1202)
        statViews.put(1202, itemView01)
        val itemView02 = contentGroup.findViewById<StatItemView>(R.id.track_stats_02)
        StatViewFactory.bind(itemView02, 1210)
        statViews.put(1210, itemView02)
        val itemView03 = contentGroup.findViewById<StatItemView>(R.id.track_stats_03)
        StatViewFactory.bind(itemView03, 1199)
        statViews.put(1199, itemView03)
    }

    /**
     * Check and setup activity chooser.
     */
    private fun setupActivityChooser(activityType: Int) {
        // extract labels
        val vHeader = contentGroup.findViewById<InfoTextView>(R.id.subheader_activity)
        val liv = contentGroup.findViewById<MapThemeListView>(R.id.liv_choose_activity)

        // find item for activity type, otherwise use default item
        var item: SpinnerItem? = null
        val activities = ActivityChooser.activities()
        // An exact id match ends the loop; an item with id 0 is only remembered as a fallback, and
        // a later exact match still replaces it. For example, activityType 5 with no item of id 5
        // ends up on the id-0 item, or on null if there is none.
        for (i in 0 until activities.size) {
            if (activities[i].id == activityType.toLong()) {
                item = activities[i]
                break
            } else if (activities[i].id == 0L) {
                item = activities[i]
            }
        }

        // item could not be found
        if (!act.isTrackReady || item == null) {
            vHeader.visibility = View.GONE
            liv.visibility = View.GONE
            return
        }

        // prepare default listener
        val listener = object : ActivityChooser.Listener {

            override fun onSelected(ta: ActivityItem) {
                act.track.activityType = ta.type
                // The changed activity type is committed through the editor before the tabs are
                // rebuilt for the updated track.
                TrackEditor(act.track) {
                    reset()
                    commit()
                }
                act.setupTabs(act.track, false, -1L)
            }
        }

        // prepare data
        liv.run {
            setupFromItem(item)
            setMenuItem(R.drawable.ic_arrow_simple_down, null as View.OnClickListener?)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    ActivityChooser.show(act, listener)
                }
            })
            updateView()
        }
        vHeader.visibility = View.VISIBLE
        liv.visibility = View.VISIBLE
    }

    /**
     * Check and setup folder chooser.
     */
    private fun setupFolderChooser(folderId: Long) {
        // extract labels
        val vHeader = contentGroup.findViewById<InfoTextView>(R.id.subheader_folder)
        val liv = contentGroup.findViewById<MapThemeListView>(R.id.liv_folder)

        // check if is possible to show folder item
        var show = false
        // Both folder views are made visible first. The check at the end hides them again when no
        // folder was found or the track is not loaded.
        if (act.isTrackLoaded) {
            vHeader.visibility = View.VISIBLE
            liv.visibility = View.VISIBLE
            val fi = TrackManager.current().findFolder(folderId)
            if (fi != null) {
                // prepare data
                liv.setupFromItem(fi)
                show = true
            }

            liv.setMenuItem(R.drawable.ic_arrow_simple_right, object : View.OnClickListener {
                override fun onClick(v: View) {
                    ActivityLauncher.openTrack(act, act.track.id, false)
                }
            })
        }

        // hide view, because no valid information is visible
        if (!show) {
            vHeader.visibility = View.GONE
            liv.visibility = View.GONE
        }
    }

    /**
     * Setup style editor for track.
     */
    private fun setupStyleEditor() {
        when {
            // The style section is hidden when the layout has no overview view or the track cannot
            // be edited.
            styleOverview == null || !act.isTrackEditable -> {
                contentGroup.findViewById<View>(R.id.subheader_style).hide()
                contentGroup.findViewById<View>(R.id.track_style_line_overview_folder).hide()
            }
            else -> {
                // check if is it possible to show planning or not
                if (!act.canShowPlan()) {
                    contentGroup.findViewById<View>(R.id.colored_hint_view_track_screen_edit_style)
                        .hide()
                }

                contentGroup.findViewById<View>(R.id.subheader_style).show()
                contentGroup.findViewById<View>(R.id.track_style_line_overview_folder).show()

                // check if it has own update view, or if used folder style
                if (act.canExport()) {
                    // update views
                    val track = TrackManager.current().getTrackStyle(act.recordedTrackId)
                    styleOverview?.setStyle(track ?: TrackDefaults.defaultStyle(), true)

                } else {
                    styleOverview?.setStyle(act.trackStyle, false)
                }

                styleOverview?.setOnClickListener {
                    if (act.canShowPlan()) {
                        // The recorded track id is passed only for stored tracks; any other track
                        // sends -1L.
                        LineStyleEditDialog.show(
                            act,
                            20303,
                            act.trackStyle,
                            if (act.isTrackStored) act.recordedTrackId else -1L,
                            act.track.usesFolderStyle(),
                            true,
                            true
                        )
                    } else {
                        ErrorLogger.showError(R.string.unable_to_edit_style_for_current_track)
                    }
                }
            }
        }
    }

    /**
     * Apply style, either to folder or track plan.
     */
    fun applyStyle(useFolderStyle: Boolean, style: TrackStyle) {
        act.track.run {
            setUseFolderStyle(useFolderStyle)
            setStyle(style)
            // The manager reloads and updates the track only when checkTrack passes.
            // TrackDefaults.save runs in either case.
            if (act.checkTrack(true)) {
                TrackManager.current().reloadTrack(act.track)
                TrackManager.current().update(act.track.id, null)
            }
        }
        TrackDefaults.save(act.track)

        // Both calls are repeated so the overview and the map show the new style. refreshMapView
        // clears and re-adds the map item.
        setupStyleEditor()
        refreshMapView()
    }

    /**
     * Hide/show buttons bar according to showed state.
     */
    private fun updateButtonsBar() {
        // Temporary tracks never show the buttons bar.
        if (!act.isTemporaryTrack) {
            buttonsBar.show()
            act.tabVisibility.hide(buttonsBar)
        } else {
            buttonsBar.hide()
        }
    }

    /**
     * Clear track from map.
     */
    private fun clearMapSelection() {
        // This runs before every re-add in refreshMapView and when the activity finishes.
        mapFragment?.mapContent?.mapItems?.select(mapItemName)
    }

    /**
     * Try to refresh map view and set all necessary properties.
     *
     * @return `true` if change was performed, otherwise `false`
     */
    private fun refreshMapView(): Boolean {
        // set basic states
        Logger4.d("refreshMapView(), ready:" + (mapFragment != null).toString())
        // mapFragment stays null until setupMapView has attached it, and in that case nothing is
        // added to the map.
        if (mapFragment == null) {
            // map fragment not yet available
            return false
        }

        // clear old selection
        clearMapSelection()

        // add current track to map once map is ready
        mapFragment?.runWhenReady {
            // instance of map item
            trackMapItem = TrackMapItem(act.track, true)
                    .apply {
                        showFirstPoint = false
                        showLastPoint = false
                    }
            mapFragment?.mapContent?.let { map ->
                val trackItem = trackMapItem!!
                map.mapItems.addItem(mapItemName, trackItem)
                map.ensureLayer(true)!!
                        .setRenderLevel(75, null)
                // The camera moves only when center() returns a value.
                trackItem.center()?.run {
                    MapCamera.centerOn(map.viewport(), this, 10f)
                }
            }
        }

        return true
    }

}
