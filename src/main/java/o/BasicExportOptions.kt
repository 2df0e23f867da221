/*
 * Builds the basic export options panel and moves values between an ExportSettings object and its
 * widgets. createView inflates the layout, binds every widget field and sets up the hint buttons,
 * the backup presenter and the advanced-options toggle, so it has to run before the other methods.
 * bindSettings copies settings into the widgets, then shows or hides options from the export type
 * id, the item count and the info mode. applySettings reads the widgets back into settings and can
 * refuse the result when the target directory is not writable. The output set through setOutput is
 * shared with the backup presenter and is required by applySettings.
 */
package o

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import com.dradenia.locus.core.R

/**
 * Basic export options.
 */
class BasicExportOptions : BaseExportOptions() {

    /**
     * Static helpers used by the listeners set up in createView; each one takes the options
     * instance explicitly instead of capturing it.
     */
    companion object {

        /**
         * When sharing is checked, the export-path subheader and the backup presenter's view fade
         * out, and the host's advanced section is made visible. Unchecking reverses all three.
         */
        private fun onShareExportChanged(view: View, options: BasicExportOptions, button: CompoundButton, isChecked: Boolean) {
            // hide/show container for export path
            ViewVisibility.animate(
                    view.findViewById<View>(R.id.subheader_export_path),
                    !isChecked, ViewAnimation.ALPHA)
            ViewVisibility.animate(
                    options.backupPresenter.rootView(),
                    !isChecked, ViewAnimation.ALPHA)
            options.host().setAdvancedVisible(isChecked)
        }

        private fun showTrackAsRteHint(options: BasicExportOptions, view: View) {
            // Each hint button opens an info dialog whose context is the host cast to Context, so
            // the host must be a Context.
            val helpDialog = HelpDialog(options.host() as Context, HelpDialog.Type.INFO)
                    .text(R.string.track_as_rte_hint)
            HelpDialog.show(helpDialog)
        }

        private fun showExtraInfoHint(options: BasicExportOptions, view: View) {
            HelpDialog.show(HelpDialog(options.host() as Context, HelpDialog.Type.INFO)
                    .text(R.string.export_include_extra_info))
        }

        /**
         * The help text lists, under a styled heading for each GPX version, the extra data that
         * version writes, one "+" line per item.
         */
        private fun showGpxVersionHint(options: BasicExportOptions, view: View) {
            // build description text
            val text = SpannableStringBuilder()
            text.appendStyled("GPX v1.0", style = 1)
            text.append("\n + ").append(Strings.get(R.string.speed))
            text.append("\n + ").append(Strings.get(R.string.course))
            text.append("\n\n")
            text.appendStyled("GPX v1.1", style = 1)
            text.append("\n + ").append(Strings.get(R.string.sensor))
            text.append("\n + Locus data")
            HelpDialog.show(HelpDialog(options.host() as Context,
                    HelpDialog.Type.INFO).text(text))
        }

        private fun showTcxModeHint(options: BasicExportOptions, view: View) {
            val helpDialog = HelpDialog(options.host() as Context, HelpDialog.Type.INFO)
                    .text(R.string.tcx_mode_hint)
            HelpDialog.show(helpDialog)
        }

        /**
         * Worked cases: plus and advanced enables the whole tree; plus only shows it; advanced
         * only disables the tree; neither hides it. In advanced mode the container stays visible
         * and only its enabled state changes.
         */
        private fun updateContainerVisibility(container: LinearLayout,
                                              isPlus: Boolean, isAdvanced: Boolean) {
            if (isPlus) {
                if (isAdvanced) {
                    ViewGroupUtils.setEnabledTree(container)
                } else {
                    ViewVisibility.show(container)
                }
            } else {
                if (isAdvanced) {
                    ViewGroupUtils.setEnabledTree(container, false)
                } else {
                    ViewVisibility.hide(container)
                }
            }
        }
    }

    /**
     * All widget fields are assigned in createView. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var shareExportCheck: CheckBox
    private lateinit var exportOnlyVisibleCheck: CheckBox
    private lateinit var tracksInSingleFileCheck: CheckBox
    private lateinit var displayAltitudeCheck: CheckBox
    private lateinit var realAltitudeCheck: CheckBox
    private lateinit var fitModeLayout: LinearLayout
    private lateinit var fitModeSpinner: Spinner
    private lateinit var gpxTrackAsRteLayout: LinearLayout
    private lateinit var gpxTrackAsRteCheck: CheckBox
    private lateinit var tracksInclNavPointsCheck: CheckBox
    private lateinit var gpxVersionLayout: LinearLayout
    private lateinit var gpxVersionSpinner: Spinner
    private lateinit var exportAllExtraLayout: LinearLayout
    private lateinit var exportAllExtraCheck: CheckBox
    private lateinit var kmlTracksInclNavPointsCheck: CheckBox
    private lateinit var tcxModeLayout: LinearLayout
    private lateinit var tcxModeSpinner: Spinner

    /**
     * Created in createView and read by onShareExportChanged, so it must exist before the share
     * checkbox can change.
     */
    private lateinit var backupPresenter: BackupPresenter
    private lateinit var advancedToggle: AdvancedOptionsToggle
    /**
     * Stays null until setOutput runs. applySettings dereferences it with !!, so bindSettings or
     * setOutput must come first.
     */
    private var output: ExportOutput? = null

    /**
     * The backup presenter is created before the share listener is attached, because that listener
     * reads it as soon as the checkbox changes.
     */
    override fun createView(): View {
        val view = View.inflate(host() as Context, R.layout.data_export_basic, null)

        // setup backup presenter
        backupPresenter = BackupPresenter(host() as ExportHost, view)
        backupPresenter.bindTheme(ThemeHolder.current.accent)

        // share export
        shareExportCheck = view.findViewById(R.id.check_box_share_export)
        // CompoundButton also fires this listener on programmatic changes, so bindSettings setting
        // isChecked updates the path visibility too.
        shareExportCheck.setOnCheckedChangeListener { button, isChecked ->
            onShareExportChanged(view, this, button, isChecked)
        }

        // only visible
        exportOnlyVisibleCheck = view.findViewById(R.id.check_box_export_only_visible)
        tracksInSingleFileCheck = view.findViewById(R.id.check_box_tracks_in_single_file)
        displayAltitudeCheck = view.findViewById(R.id.check_box_display_altitude)
        realAltitudeCheck = view.findViewById(R.id.check_box_real_altitude)

        // fit mode
        fitModeLayout = view.findViewById(R.id.linear_layout_fit_mode)
        fitModeSpinner = view.findViewById(R.id.spinner_fit_mode)

        // gpx track as rte
        gpxTrackAsRteLayout = view.findViewById(R.id.linear_layout_gpx_track_as_rte)
        gpxTrackAsRteCheck = view.findViewById(R.id.check_box_gpx_track_as_rte)
        tracksInclNavPointsCheck = view.findViewById(R.id.check_box_tracks_incl_nav_points)

        // gpx version
        gpxVersionLayout = view.findViewById(R.id.linear_layout_gpx_version)
        gpxVersionSpinner = view.findViewById(R.id.spinner_gpx_version)

        // export all extra
        exportAllExtraLayout = view.findViewById(R.id.linear_layout_export_all_extra)
        exportAllExtraCheck = view.findViewById(R.id.check_box_export_all_extra)

        // special KML format
        kmlTracksInclNavPointsCheck = view.findViewById(R.id.check_box_kml_tracks_incl_nav_points)

        // TCX
        tcxModeLayout = view.findViewById(R.id.linear_layout_tcx_mode)
        tcxModeSpinner = view.findViewById(R.id.spinner_tcx_mode)

        // initialize views
        gpxVersionSpinner.fill(arrayOf<CharSequence>("v1.0", "v1.1"), "")
        view.findViewById<ImageButton>(R.id.image_button_gpx_track_as_rte_hint)
                .setOnClickListener { showTrackAsRteHint(this, it) }
        view.findViewById<ImageButton>(R.id.image_button_export_all_extra_hint)
                .setOnClickListener { showExtraInfoHint(this, it) }
        fitModeSpinner.fill(arrayOf<CharSequence>(Strings.get(R.string.tcx_mode_activity), Strings.get(R.string.tcx_mode_course)), "")
        view.findViewById<ImageButton>(R.id.image_button_gpx_version_hint)
                .setOnClickListener { showGpxVersionHint(this, it) }
        tcxModeSpinner.fill(arrayOf<CharSequence>(Strings.get(R.string.tcx_mode_activity), Strings.get(R.string.tcx_mode_course)), "")
        // Unlike the other hint buttons, this one also gets its icon set here.
        view.findViewById<ImageButton>(R.id.image_button_tcx_mode_hint).also {
            it.setImageResource(R.drawable.ic_question_circle)
            it.setOnClickListener { showTcxModeHint(this, it) }
        }

        // init advanced options
        val container = view.findViewById<LinearLayout>(R.id.linear_layout_container_advanced)
        // The toggle receives a fixed key string, and its callback passes both flags straight to
        // updateContainerVisibility.
        advancedToggle = AdvancedOptionsToggle(view, "KEY_DATA_EXPORT_BASIC") { isPlus: Boolean, isAdvanced: Boolean ->
            updateContainerVisibility(container, isPlus, isAdvanced)
        }.also {
            it.setToggleTexts(R.string.show_less, R.string.show_more)
        }
        return view
    }

    /**
     * setOutput runs first, so the backup presenter has the output before anything else is bound.
     */
    override fun bindSettings(view: View, info: ExportInfo, settings: ExportSettings) {
        setOutput(settings.output)

        // basic options
        shareExportCheck.isChecked = settings.shareExport
        exportOnlyVisibleCheck.isChecked = settings.exportOnlyVisible
        tracksInSingleFileCheck.isChecked = settings.tracksInSingleFile
        gpxTrackAsRteCheck.isChecked = settings.gpxTrackAsRte
        tracksInclNavPointsCheck.isChecked = settings.tracksInclNavPoints
        // Each spinner is selected by the enum ordinal, the reverse of the lookup done in
        // applySettings.
        gpxVersionSpinner.setSelection(settings.gpxVersion.ordinal)
        exportAllExtraCheck.isChecked = settings.exportAllExtra
        displayAltitudeCheck.isChecked = settings.displayAltitude
        realAltitudeCheck.isChecked = settings.realAltitude
        fitModeSpinner.setSelection(settings.fitMode.ordinal)
        kmlTracksInclNavPointsCheck.isChecked = settings.kmlTracksInclNavPoints
        tcxModeSpinner.setSelection(settings.tcxMode.ordinal)

        // hide "export only visible" option for some modes
        if (info.mode == 2 || info.mode == 1) {
            ViewVisibility.hide(exportOnlyVisibleCheck)
        }

        val exportTypeId = settings.exportType.id
        // Type id 0 with at least one item shows the track-as-route and navigation-point options;
        // every other case hides them.
        if (exportTypeId == 0 && info.count > 0) {
            ViewVisibility.show(gpxTrackAsRteLayout)
            ViewVisibility.show(tracksInclNavPointsCheck)
        } else {
            ViewVisibility.hide(gpxTrackAsRteLayout)
            ViewVisibility.hide(tracksInclNavPointsCheck)
        }
        if (exportTypeId == 1 && info.count > 0) {
            ViewVisibility.show(kmlTracksInclNavPointsCheck)
        } else {
            ViewVisibility.hide(kmlTracksInclNavPointsCheck)
        }
        // Needs at least two items, and hasTracks() must be true for the type. With a single item,
        // or a type without tracks, the option stays hidden.
        if (info.count > 1 && settings.exportType.hasTracks()) {
            ViewVisibility.show(tracksInSingleFileCheck)
        } else {
            ViewVisibility.hide(tracksInSingleFileCheck)
        }

        // initial state of advanced options depends on export type
        if (exportTypeId != 0 && exportTypeId != 9 && exportTypeId != 16) {
            advancedToggle.setMode(3, false)
        } else {
            advancedToggle.setMode(0, false)
        }

        // hide all special options
        ViewVisibility.hide(exportAllExtraLayout)
        ViewVisibility.hide(fitModeLayout)
        ViewVisibility.hide(gpxVersionLayout)
        ViewVisibility.hide(displayAltitudeCheck)
        ViewVisibility.hide(realAltitudeCheck)
        ViewVisibility.hide(tcxModeLayout)
        when (exportTypeId) {
            0 -> {
                ViewVisibility.show(exportAllExtraLayout)
                ViewVisibility.show(gpxVersionLayout)
            }
            1 -> ViewVisibility.show(exportAllExtraLayout)
            // For type 6, mode 2 hides the "only visible" checkbox again, modes 3 and 5 change
            // nothing, and any other mode shows display altitude. Real altitude is shown in every
            // mode.
            6 -> {
                when (info.mode) {
                    2 -> ViewVisibility.hide(exportOnlyVisibleCheck)
                    3, 5 -> {
                    }
                    else -> ViewVisibility.show(displayAltitudeCheck)
                }
                ViewVisibility.show(realAltitudeCheck)
            }
            9 -> ViewVisibility.show(tcxModeLayout)
            16 -> ViewVisibility.show(fitModeLayout)
        }

        // forced state of share export
        if (info.tristate == ExportInfo.Flag.TRUE) {
            shareExportCheck.isChecked = true
            ViewVisibility.hide(shareExportCheck)
        } else if (info.tristate == ExportInfo.Flag.FALSE) {
            shareExportCheck.isChecked = false
            ViewVisibility.hide(shareExportCheck)
        }
    }

    /**
     * Keeps this panel and the backup presenter pointing at the same output.
     */
    fun setOutput(output: ExportOutput) {
        this.output = output
        backupPresenter.output = output
    }

    /**
     * Copies every widget into settings. It returns false only when the directory check below
     * fails, and true in every other case.
     */
    override fun applySettings(settings: ExportSettings, showMessages: Boolean): Boolean {
        // apply common options
        settings.output = output!!
        settings.shareExport = shareExportCheck.isChecked
        settings.exportOnlyVisible = exportOnlyVisibleCheck.isChecked
        // A hidden single-file checkbox always yields false, so a checked state left over from an
        // earlier binding has no effect.
        settings.tracksInSingleFile = if (tracksInSingleFileCheck.visibility == View.VISIBLE) {
            tracksInSingleFileCheck.isChecked
        } else {
            false
        }
        // The event name is built from the checkbox state, for example
        // "export_gpx_track_as_rte_true", and it is logged on every apply.
        EventTracker.logEvent("export_gpx_track_as_rte_" + (if (gpxTrackAsRteCheck.isChecked) "true" else "false"), "")
        settings.gpxTrackAsRte = gpxTrackAsRteCheck.isChecked

        // apply special options
        settings.gpxVersion = ExportSettings.GpxVersion.values()[gpxVersionSpinner.selectedItemPosition]
        settings.tracksInclNavPoints = tracksInclNavPointsCheck.isChecked
        settings.exportAllExtra = exportAllExtraCheck.isChecked
        // One checkbox drives three settings: exportAllExtra, exportExtraData and
        // exportExtraStyles always get the same value.
        settings.exportExtraData = exportAllExtraCheck.isChecked
        settings.exportExtraStyles = exportAllExtraCheck.isChecked
        settings.displayAltitude = displayAltitudeCheck.isChecked
        settings.realAltitude = realAltitudeCheck.isChecked
        settings.fitMode = ExportSettings.FitMode.values()[fitModeSpinner.selectedItemPosition]
        settings.kmlTracksInclNavPoints = kmlTracksInclNavPointsCheck.isChecked
        settings.tcxMode = ExportSettings.TcxMode.values()[tcxModeSpinner.selectedItemPosition]

        // check targetDir access
        if (settings.output.type == 0 && !settings.shareExport && showMessages) {
            val dirCheck = DirCheck(settings.output.path)
            if (!dirCheck.writable()) {
                val toast = ToastMessage.Builder(ToastMessage.Type.WARNING, ToastMessage.Length.LONG)
                toast.text(Strings.format(R.string.problem_with_dir_read_only, dirCheck.path()))
                // Settings are already modified when false is returned, so the caller gets partly
                // applied settings along with the warning toast.
                toast.show(1000L)
                return false
            }
        }
        return true
    }
}
