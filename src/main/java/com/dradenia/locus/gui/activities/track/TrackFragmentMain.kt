/*
 * Builds the main tab of a track screen from act.track. The tab shows a non-interactive map
 * preview, three stat views, activity and folder choosers, photo attachments, a description in a
 * WebView, a line-style editor and an extensions panel. onCreateContent sets the map item key and
 * finds the scroll container and buttons bar, then setupMapView binds the views once and creates
 * the map fragment. refresh needs contentGroup to be set and rebuilds every section each time it
 * runs. The track is drawn on the map under mapItemName, which survives instance-state saving, so
 * the same key can be removed when the activity finishes.
 */
package com.dradenia.locus.gui.activities.track

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import com.dradenia.locus.core.R
import com.dradenia.locus.data.tracks.style.LineStyleEditDialog
import o.MapFragment as MapViewFragment
import o.ActivityRegistry as ActivityChooser
import o.ActivityItem
import app.TrackSaver
import o.AnimationUtils
import o.AppActions
import o.Attachment as Attachment
import o.AttachmentPanel
import o.Attachments as TextFormatter
import o.ButtonsBar
import o.HtmlTextHelper
import o.ErrorLogger
import common.ExtensionsPanel
import o.InfoTextView
import o.KeyboardHelper
import o.LineStyleView as LineStyleOverview
import o.MarkerDisplay
import o.MapItemLayer as MapItem
import o.ObjectFilter as MapItemCallbacks
import o.MapItemManager
import o.MapThemeListView
import android.widget.ScrollView as ScrollContainer
import o.SpinnerItem
import android.widget.FrameLayout as StatItemView
import o.StatView
import o.StatViewFactory
import o.StatsUpdater
import o.TrackRecord as Track
import o.TrackDefaults
import o.TrackDatabases
import o.TrackLoader
import o.TrackMarksLayer as TrackMapItem
import o.TrackStyle
import o.ViewSparseArray
import o.WebContentLoader
import o.center
import o.extraData
import o.getItemManager
import o.hasText
import o.hide
import o.show
import o.TrackActivity as TrackScreen
import app.Logger4

class TrackFragmentMain : TrackScreen.BasicFragment() {

    // name of map item in MapView
    private lateinit var mapItemName: String

    // object of map view, if initialized
    private var mapFragment: MapViewFragment? = null
    /**
     * Clicking this frame loads the track and finishes activities. It is hidden or shown together
     * with the map fragment.
     */
    private var mapFrame: FrameLayout? = null
    /**
     * This is the only item the map's filter accepts, compared by reference. It is replaced with a
     * new instance on every refreshMapView run.
     */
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
    override fun getLayoutId(): Int = mainLayoutId()

    /**
     * getLayoutId delegates here, so the layout resource is chosen in a single place.
     */
    fun mainLayoutId(): Int {
        return R.layout.track_screen_main_core
    }

    /**
     * The map key is taken from saved state if present. Otherwise it is built from act.hashCode,
     * so each activity instance gets its own key. A restored key matches the item that was already
     * added, so clearMapSelection can still remove it after recreation.
     */
    override fun onCreateContent(savedInstanceState: Bundle?) {
        // reload objects
        mapItemName = savedInstanceState?.getString("mapItemName")
                ?: "TRACK_SCREEN_TEMP_TRACK_ON_MAP_${act.hashCode()}"
        // This must be assigned before setupMapView, which looks up contentGroup inside this
        // container.
        scrollContent = rootView.findViewById(R.id.scroll_view_cont)

        // buttons at the bottom
        buttonsBar = rootView.findViewById(R.id.buttons_bar_base)

        // This runs on every content creation. The inner guard skips rebinding views that already
        // exist, but the stat views and the buttons bar are set up again each time.
        setupMapView()
    }

    /**
     * Refresh all data.
     */
    override fun refresh() {
        // check if proper layout instance is ready
        if (!::contentGroup.isInitialized) {
            // Without this guard, the lookups below would touch an uninitialized lateinit
            // contentGroup and throw.
            Logger4.w("refreshView(), layout not yet ready")
            return
        }

        // setup keyboard
        KeyboardHelper.hide(scrollContent)

        // Besides toggling visibility, this runs refreshMapView, which removes the old map item
        // and adds the current track again.
        updateMapVisibility()

        // update tab visibility
        StatsUpdater.update(act.track, statViews)

        // activity type of track
        setupActivityChooser(act.track.mode)

        // folder of track
        setupFolderChooser(act.storedTabId)

        // Attachments are rebuilt from the track's extra data on every refresh.
        updateAttachments()

        // show/hide description text
        val desc = buildDescription(act.track)
        val shDesc = contentGroup.findViewById<InfoTextView>(R.id.subheader_desc)
        val layDesc = contentGroup.findViewById<FrameLayout>(R.id.frame_layout_desc)
        // The frame is emptied first, so repeated refreshes do not stack several WebViews on top
        // of each other.
        AnimationUtils.Helper.clearViews(layDesc, false)
        if (desc.hasText()) {
            shDesc.show()
            // A new WebView is created on each refresh and loaded with the description, which may
            // be HTML or converted plain text.
            WebView(act).also { WebContentLoader.load(act, it, desc, null, 0) }.let {
                layDesc.addView(it)
            }
        } else {
            shDesc.hide()
        }

        setupStyleEditor()

        // show extensions at the bottom
        val formatter = act.track.extraData ?: TextFormatter()
        // When the track has no extra data, an empty TextFormatter is passed so the panel still
        // gets an object.
        ExtensionsPanel(formatter, contentGroup, false)
    }

    /**
     * Each PHOTO entry in the track's extra data becomes an Attachment, with the entry value as
     * url and its label as name.
     */
    private fun updateAttachments() {
        // prepare items
        val list = mutableListOf<Attachment>().apply {
            act.track.extraData?.getByType(TextFormatter.Type.PHOTO)?.forEach {
                add(Attachment(type = Attachment.Type.PHOTO).apply {
                    url = it.value()
                    name = it.label()
                })
            }
        }

        // set items to panel
        contentGroup.findViewById<AttachmentPanel>(R.id.panel_attachment).apply {
            // With no photos, the panel receives an empty list and is hidden.
            if (list.isEmpty()) {
                setArguments(act, null, emptyList<Any>(), null, null)
                hide()
            } else {
                setArguments(act, null, list, null, null)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The map item is removed only when the activity is finishing. On recreation the key is
        // kept in the bundle, so the item stays in place.
        if (act.isFinishing) {
            clearMapSelection()
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // This stores the key so that a recreated fragment reuses it instead of generating a new
        // hashCode-based one.
        bundle.putString("mapItemName", mapItemName)
    }

    /**
     * Prepare map and setup appropriate values.
     */
    private fun setupMapView() {
        // initialize views only once
        if (!::contentGroup.isInitialized) {
            // An initialized contentGroup marks that the one-time view binding below has already
            // run.
            contentGroup = scrollContent.findViewById(R.id.view_group_cont_normal)

            // set click listener
            mapFrame = contentGroup.findViewById<FrameLayout>(R.id.frame_layout_map).apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Loads the track through TrackLoader with true, then calls
                        // AppActions.finishActivities.
                        with(TrackLoader) { act.track.load(true) }
                        AppActions.finishActivities()
                    }
                })
            }

            // attach MapView
            mapFragment = MapViewFragment.createWithObjectFilter(
                    act,
                    R.id.frame_layout_map,
                    object : MapItemCallbacks() {
                        // Reference equality means only the current track item passes the filter.
                        // Other items in the map content are not shown in this preview.
                        override fun accept(mapItem: MapItem?): Boolean {
                            return mapItem === trackMapItem
                        }

                        override fun onDrawn(item: MapItem, drawmode: MapItemManager.DrawMode) = Unit

                        // Together with setInteractive(false), this leaves the preview as display
                        // only.
                        override fun isEnabled(): Boolean = false
                    })
                    .also { it.setInteractive(false) }

            // add map source image
            contentGroup.findViewById<ImageView>(R.id.image_view_source_logo)?.let {
                // The image view is looked up with a safe call, so a layout without it just skips
                // attaching the logo.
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
        // refreshMapView runs inside this transaction. Its result decides whether the fragment and
        // its frame are shown or hidden, then the transaction is committed.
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
        // Parameters 30 and 31 are joined with a blank line between them. For example, "A" and "B"
        // become "A\n\nB", and then "A<br /><br />B" if the text is not HTML-like. If both are
        // empty, the result is an empty string and the section is hidden.
        var desc = track.getParameter(30) ?: ""
        act.track.getParameter(31).let {
            if (it.hasText()) {
                if (desc.hasText()) {
                    desc += "\n\n"
                }
                desc += it
            }
        }

        if (!HtmlTextHelper.isHtmlLike(desc)) {
            // Plain text gets each newline replaced with a br tag so line breaks survive in the
            // WebView. HTML-like text is left as it is.
            desc = Regex("\n").replace(desc, "<br />")
        }

        return desc
    }

    /**
     * Check and setup stat views.
     */
    private fun setupStatViews() {
        // Each stat view is stored in the sparse array under the same key it was bound with.
        // StatsUpdater later fills values through this array.
        val itemView01 = contentGroup.findViewById<StatItemView>(R.id.track_stats_01)
        statViews.put(1202, StatViewFactory.bind(itemView01, 1202))
        val itemView02 = contentGroup.findViewById<StatItemView>(R.id.track_stats_02)
        statViews.put(1210, StatViewFactory.bind(itemView02, 1210))
        val itemView03 = contentGroup.findViewById<StatItemView>(R.id.track_stats_03)
        statViews.put(1199, StatViewFactory.bind(itemView03, 1199))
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
        // An exact id match wins and stops the loop. An id of 0 is remembered as a fallback until
        // a match is found. For example, activityType 5 with ids [0, 3, 5] picks 0 first, then 5,
        // and breaks.
        val activities = ActivityChooser.activities()
        for (i in 0 until activities.size) {
            if (activities[i].id == activityType.toLong()) {
                item = activities[i]
                break
            } else if (activities[i].id == 0L) {
                item = activities[i]
            }
        }

        // item could not be found
        if (!act.isTrackLoose || item == null) {
            // The section is hidden when the track is not loose, or when neither a match nor a
            // fallback item exists.
            vHeader.visibility = View.GONE
            liv.visibility = View.GONE
            return
        }

        // prepare default listener
        val listener = object : ActivityChooser.Listener {

            // The selected id is written to the track and saved to the database, and act.update is
            // called with false and -1.
            override fun onSelected(ta: ActivityItem) {
                act.track.mode = ta.id
                TrackDatabases.DATABASE.updateTrack(act.track)
                act.update(act.track, false, -1L)
            }
        }

        // prepare data
        liv.run {
            // The list view is filled from the chosen item, then a down arrow is set and clicking
            // opens the activity chooser.
            setupFromItem(item)
            setMenuItem(R.drawable.ic_arrow_simple_down, null as View.OnClickListener?)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    ActivityChooser.showChooser(act, listener)
                }
            })
            updateLayout()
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
        // The views are made visible first, but they are hidden again at the end unless a folder
        // is found for folderId.
        if (act.isTrackValidLoose) {
            vHeader.visibility = View.VISIBLE
            liv.visibility = View.VISIBLE
            val fi = TrackDatabases.DATABASE.getFolder(folderId, true)
            if (fi != null) {
                // prepare data
                liv.setupFromItem(fi)
                show = true
            }

            // The arrow opens the track through TrackSaver. It is set even when no folder was
            // found, though the views end up hidden in that case.
            liv.setMenuItem(R.drawable.ic_arrow_simple_right, object : View.OnClickListener {
                override fun onClick(v: View) {
                    TrackSaver.openTrack(act, act.track.id)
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
            // Style controls are hidden when the overview view was not found or when the track
            // cannot be edited.
            styleOverview == null || !act.isTrackEditable -> {
                contentGroup.findViewById<View>(R.id.subheader_style).hide()
                contentGroup.findViewById<View>(R.id.track_style_line_overview_folder).hide()
            }
            else -> {
                // check if is it possible to show planning or not
                if (!act.canFinishTrack()) {
                    // The edit hint is hidden whenever canFinishTrack is false. A click then shows
                    // an error instead of the dialog.
                    contentGroup.findViewById<View>(R.id.colored_hint_view_track_screen_edit_style)
                        .hide()
                }

                contentGroup.findViewById<View>(R.id.subheader_style).show()
                contentGroup.findViewById<View>(R.id.track_style_line_overview_folder).show()

                // check if it has own update view, or if used folder style
                if (act.isTrackUsable()) {
                    // update views
                    val track = TrackDatabases.DATABASE.getRecorder().find(act.storedTabId, false)?.style
                    // For a usable track, the style comes from the recorder's entry for
                    // storedTabId, or from TrackDefaults when there is none. It is passed with
                    // true, while the other branch passes act.style with false.
                    styleOverview?.setStyle(track ?: TrackDefaults.get(), true)

                } else {
                    styleOverview?.setStyle(act.style, false)
                }

                styleOverview?.setOnClickListener {
                    if (act.canFinishTrack()) {
                        // The folder id storedTabId is passed only when canUseTrack is true.
                        // Otherwise -1 is passed.
                        LineStyleEditDialog.show(
                            act,
                            20303,
                            act.style,
                            if (act.canUseTrack()) act.storedTabId else -1L,
                            act.track.isFolderStyle,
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
        // The flag and style are always set on the in-memory track. Notifying the recorder and
        // updating the track in the database happen only when checkTrack(true) passes.
        act.track.run {
            isFolderStyle = useFolderStyle
            this.style = style
            if (act.checkTrack(true)) {
                TrackDatabases.DATABASE.getRecorder().notifyChanged(act.track)
                TrackDatabases.DATABASE.updateTrack(act.track)
            }
        }
        // This call runs whatever checkTrack returned.
        TrackDatabases.DATABASE.setTrackStyle(act.track.id, act.track.style)

        // The editor is refreshed and the map item is added again, so the new style shows in both
        // places. The Boolean result is ignored here.
        setupStyleEditor()
        refreshMapView()
    }

    /**
     * Hide/show buttons bar according to showed state.
     */
    private fun updateButtonsBar() {
        // For a non-special track the bar is shown and then handed to act.tabVisibility.hide.
        if (!act.isSpecialTrack) {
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
        // The item is removed by key. If the map fragment or its content does not exist yet, the
        // call chain does nothing.
        mapFragment?.mapContent()?.getItemManager()?.removeKey(mapItemName)
    }

    /**
     * Try to refresh map view and set all necessary properties.
     *
     * @return `true` if change was performed, otherwise `false`
     */
    private fun refreshMapView(): Boolean {
        // set basic states
        Logger4.d("refreshMapView(), ready:" + (mapFragment != null).toString())
        // The map fragment does not exist yet, so the map section is treated as hidden.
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
                        // Markers are hidden, so only the track is drawn in the small preview.
                        markersMode = MarkerDisplay.HIDDEN
                    }
            mapFragment?.mapContent()?.let { map ->
                val trackItem = trackMapItem!!
                // The item is registered under mapItemName, which is the key clearMapSelection
                // removes later. The value 75 is passed as given.
                map.getItemManager().addItem(mapItemName, trackItem, 75)
                trackItem.center()?.run {
                    // If the track has a center, the map is zoomed to 10 and centered on it.
                    // Otherwise the view is left unchanged.
                    map.zoom = 10; map.setCenter(this)
                }
            }
        }

        // This returns true as soon as the work is scheduled. The item itself is added later, once
        // the map is ready.
        return true
    }

}
