/*
 * Runs a data import as a dialog that moves through analysis, an options form, progress and a
 * closing summary, driven by two observable states on DataImportModel. show stores the parameters
 * and optional source on the model before the fragment exists, and createDialog2 later reads them
 * back and fails by returning null when none are set. Analyzer results go to handleAnalyzer only
 * while the importer is still idle; after that, importer updates go to handleImporter. A
 * successful analysis either loads the given source, offers display-only when nothing is
 * importable, or builds ImportOptions, whose Import button saves choices to AppSettings and calls
 * model.startImport.
 */
package com.dradenia.locus.features.dataImport.gui

import o.show
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import o.ActivityBase
import o.ActivityProvider
import o.AppCore
import o.AppSettings
import o.ContentBuilder
import o.ContentHolder
import common.CustomDialog as CoreDialog
import common.DataImportAnalyzer
import common.DataImportModel
import common.ElevationManager
import o.EmptyStateItem
import o.ErrorLogger
import o.FabHelper
import o.FolderChooserView as FolderChooser
import common.FolderManager
import app.IconLoader
import common.ImportCounter
import o.ImportContent as ImportParams
import o.ImportContent.DisplayType as DisplayMode
import o.ImportContent.CenterAction as ViewMode
import o.ImportSource
import o.InfoTextView
import o.FragmentUtils
import o.MessageHelper
import common.ResourceS
import app.TextViewHelper
import o.ThemeColors
import common.TextFormatter
import app.Logger4
import o.ResourceUtils


class DataImportDialog : DialogFragmentEx() {

    companion object {

        /**
         * Writes the same preference key that ImportOptions reads as its initial points folder, so
         * the next dialog preselects this folder.
         */
        fun setPointsFolder(folderId: Long) {
            AppSettings.prefs.put(
                "KEY_L_IMPORT_PREVIOUS_POINTS_FOLDER",
                folderId
            )
        }

        /**
         * Tracks counterpart of setPointsFolder, feeding the tracksFolder default of
         * ImportOptions.
         */
        fun setTracksFolder(folderId: Long) {
            AppSettings.prefs.put(
                "KEY_L_IMPORT_PREVIOUS_TRACKS_FOLDER",
                folderId
            )
        }

        /**
         * Parameters and source are handed to DataImportModel before the fragment is created,
         * because createDialog2 reads model.params and aborts when it is absent.
         */
        fun show(
            act: ActivityBase,
            params: ImportParams,
            importSource: ImportSource?
        ) {
            DataImportModel.setParams(params)
            DataImportModel.setImportSource(importSource)

            // show import dialog
            FragmentUtils.show(
                DataImportDialog(),
                act,
                "DIALOG_TAG_DATA_IMPORT"
            )
        }
    }

    private lateinit var model: DataImportModel

    private lateinit var dialog: CoreDialog
    private lateinit var content: ContentHolder

    /**
     * Maps each analyzer phase to a dialog state. Success with an error reports it on the current
     * activity and closes; success with a preset import source skips the options form and loads
     * that source; otherwise the result's hasData flag chooses between the display-only prompt and
     * the options form. Error shows the carried summary item with a Close button.
     */
    private fun handleAnalyzer(state: ResourceS<DataImportAnalyzer>) {
        Logger4.d("handleAnalyzer($state)")

        when (state) {
            is ResourceS.Idle -> {
                // An idle analyzer here calls runImporter on the model rather than showing
                // anything.
                model.runImporter()
            }
            is ResourceS.Loading -> {
                showMessage(ResourceUtils.getS(R.string.analyze))
            }
            is ResourceS.Success -> {
                val result = state.value
                if (result.hasError) {
                    MessageHelper.showError(ActivityProvider.getCurrentActivity(), result.errorMessage)
                    dismiss()
                } else {
                    if (model.importSource != null) {
                        model.loadSource(model.importSource!!)
                    } else {
                        if (!result.hasData) {
                            getLogTag()
                        } else {
                            logState()
                        }
                    }
                }
            }
            is ResourceS.Error -> {
                showSummary(state.value)
            }
            else -> {}
        }
    }

    /**
     * Maps importer phases to the dialog: Loading shows a percentage bar, Success finishes
     * according to the display mode, Error shows a summary. Idle does nothing, so the options form
     * stays in place until startImport changes the state.
     */
    private fun handleImporter(progress: ResourceS<ImportCounter>) {
        Logger4.d("handleImporter($progress)")

        when (progress) {
            is ResourceS.Idle -> {
                // import not started yet
            }
            is ResourceS.Loading -> {
                showMessage(ResourceUtils.getS(R.string.working))
                // Assumes the analyzer already succeeded, which holds because the importer only
                // runs after the options form built from a Success result; the cast would throw
                // otherwise.
                val analyzer = (model.analyzerState.value as ResourceS.Success<DataImportAnalyzer>).value
                val counter = progress.value
                if (counter != null) {
                    // Progress is done items over all analyzed items, in floating point then
                    // truncated: for 3 points and 1 track done out of 6 points and 2 tracks, 4 *
                    // 100.0 / 8 gives 50.
                    updateProgress(
                        percents = ((counter.pointsDone + counter.tracksDone) * 100.0 /
                                (analyzer.pointsCount + analyzer.tracksCount)).toInt(),
                        text = counter.generateProgressSimple()
                    )
                }
            }
            is ResourceS.Success -> {
                val counter = progress.value
                // Display modes other than NO and SIMPLE leave the dialog open on success, with no
                // buttons changed here.
                when (model.params!!.displayMode) {
                    DisplayMode.NO -> {
                        // no special options, leave immediately
                        if (view != null) {
                            dismiss()
                        }
                    }
                    DisplayMode.SIMPLE -> {
                        // The SIMPLE mode shows its result on the current activity before the
                        // dialog closes.
                        counter.prepareDisplay(ActivityProvider.getCurrentActivity(), DisplayMode.SIMPLE)
                        dismiss()
                    }
                    else -> {}
                }
            }
            is ResourceS.Error -> {
                showSummary(progress.value)
            }
            else -> {}
        }
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // The model is scoped to this fragment, so its states and options survive recreation and
        // the dialog can resume where it was.
        model = ViewModelProvider(this).get(DataImportModel::class.java)
    }

    override fun isAutoDisplayEnabled(): Boolean = false

    /**
     * Builds the scrollable content, registers both state observers, creates the dialog, then
     * dispatches the current state once so the dialog opens in the right phase.
     */
    override fun createDialog2(savedInstanceState: Bundle?): Dialog? {
        Logger4.d("createDialog($savedInstanceState)")

        // dialog setup
        content = ContentBuilder(requireContext()) {
            matchParent = true
            scrollType = ContentBuilder.ScrollType.SCROLL_VIEW
        }.build(R.layout.data_import_dialog)

        val params = model.params ?: run {
            Logger4.w("createDialog(), missing params")
            ErrorLogger.logError(11215, "")
            return null
        }

        // Analyzer updates are ignored once the importer leaves Idle, so a late analyzer value
        // cannot replace import progress or results.
        model.analyzerState.observe(this) {
            if (model.importerState.value is ResourceS.Idle) {
                handleAnalyzer(it)
            }
        }
        model.importerState.observe(this) {
            handleImporter(it)
        }

        dialog = CoreDialog.Builder(requireContext(), false).apply {
            setTitle(params.title, R.drawable.ic_import)
            AppCore.getInstance().dialogs.show(this, 34)
            setView(content.rootView, true)
        }.create()

        // Uses the same rule as the observers: while the importer is idle the analyzer state
        // decides the screen, otherwise the importer state does.
        if (model.importerState.value is ResourceS.Idle) {
            handleAnalyzer(model.analyzerState.value)
        } else {
            handleImporter(model.importerState.value)
        }

        return dialog
    }

    /**
     * Removes every dialog button, so no action is offered while analysis or import runs.
     */
    private fun showMessage(message: CharSequence?) {
        dialog.alertDialog.clearButtons()
        content.switcher!!.showMessage(message, false)
    }

    private fun updateProgress(percents: Int, text: CharSequence?) {
        // Switches to the message view once before the first progress update; later updates only
        // move the bar.
        if (!content.switcher!!.isProgressShown) {
            showMessage(ResourceUtils.getS(R.string.importing))
        }
        content.switcher!!.showProgress(percents, text)
    }

    /**
     * Terminal screen: the summary item plus a single Close button.
     */
    private fun showSummary(emptyStateItem: EmptyStateItem) {
        content.switcher!!.showItem(emptyStateItem)
        showCloseButton()
    }

    /**
     * Shown when analysis succeeded but found nothing importable; offers to display the content on
     * the map instead.
     */
    private fun getLogTag() {
        content.switcher!!.showInfo(
            R.drawable.var_panel_info_empty_01,
            "",
            ResourceUtils.getS(R.string.file_not_have_data_for_import) + "\n\n" + ResourceUtils.getS(R.string.do_you_want_to_load_and_display_content_on_map) + "\n\n")

        dialog.alertDialog.clearButtons()
        dialog.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.yes, {
            // Display-only from this prompt always passes false, never requesting elevation
            // filling.
            model.displayOnMap(false)
            false
        })
        dialog.alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.no, {
            dismiss()
            false
        })
    }

    /**
     * Options of the import, shown once the analyzer found data to import.
     */
    private inner class ImportOptions(view: View) {

        private val params = model.params!!
        private val analyzer = (model.analyzerState.value as ResourceS.Success<DataImportAnalyzer>).value

        private val pointsGroup: LinearLayout = view.findViewById(R.id.linear_layout_group_points)
        private val tracksGroup: LinearLayout = view.findViewById(R.id.linear_layout_group_tracks)
        private val settingsGroup: LinearLayout =
            view.findViewById(R.id.linear_layout_group_settings)

        /** Used points folder id.  */
        private var pointsFolder: Long = AppSettings.prefs.get("KEY_L_IMPORT_PREVIOUS_POINTS_FOLDER", 0L)

        /** Used tracks folder id.  */
        private var tracksFolder: Long = AppSettings.prefs.get("KEY_L_IMPORT_PREVIOUS_TRACKS_FOLDER", 0L)

        /** Flags whether analyzed data contain points and tracks.  */
        private val hasPoints = analyzer.hasPoints
        private val hasTracks = analyzer.hasTracks

        /** Specify if selected data should be first deleted.  */
        private val flushPointsCheck: CheckBox = view.findViewById(R.id.checkbox_flush_points_cat)
        private val pointsChooser: FolderChooser = view.findViewById<FolderChooser>(
            R.id.data_folder_chooser_points
        ).also {
            it.setHeaderVisibility(View.GONE)
        }

        /**
         * Declared after pointsChooser and flushPointsCheck so both are initialized before this
         * listener can touch them; while merging is on, the points folder and its flush option are
         * disabled.
         */
        private val mergePointsCheck: CheckBox =
            view.findViewById<CheckBox>(R.id.checkbox_merge_points_with_track).also {
                it.setOnCheckedChangeListener { _, isChecked ->
                    pointsChooser.isEnabled = !isChecked
                    flushPointsCheck.isEnabled = !isChecked
                }
            }

        private val flushTracksCheck: CheckBox = view.findViewById(R.id.checkbox_flush_tracks_cat)
        private val folderStyleCheck: CheckBox = view.findViewById(R.id.checkbox_use_folder_style)
        private val tracksChooser: FolderChooser = view.findViewById<FolderChooser>(
            R.id.data_folder_chooser_tracks
        ).also {
            it.setHeaderVisibility(View.GONE)
        }

        private val viewAfterImportCheck: CheckBox = view.findViewById(R.id.checkbox_view)
        private val onlyDisplayCheck: CheckBox = view.findViewById(R.id.checkbox_only_display)
        private val fillElevationCheck: CheckBox = view.findViewById(R.id.checkbox_fill_elevation)

        /**
         * Sets each control from parameters, analyzer flags and stored preferences, and hides
         * options the parameters do not allow.
         */
        init {
            val subheaderPoints = view.findViewById<InfoTextView>(R.id.subheader_points)
            val subheaderTracks = view.findViewById<InfoTextView>(R.id.subheader_tracks)
            val subheaderSettings: InfoTextView = view.findViewById(R.id.subheader_settings)
            val infoView = view.findViewById<TextView>(R.id.text_view_info)

            // check if we can overwrite value from settings
            flushPointsCheck.also {
                // When flushing is not allowed the box is forced unchecked and hidden, so
                // onPositiveClick sees false for it.
                if (params.canFlushPoints) {
                    it.isChecked = AppSettings.prefs.get("KEY_B_FLUSH_POINTS_FOL", false)
                } else {
                    it.isChecked = false
                    FabHelper.hide(it)
                }
            }

            mergePointsCheck.also {
                // The merge box is shown only when the analyzer reports merging as possible;
                // onPositiveClick stores its value only while it is visible.
                if (analyzer.canMergePoints) {
                    FabHelper.show(it)
                    TextViewHelper.setCheckedSilently(
                        it, AppSettings.prefs.get("KEY_B_MERGE_POINTS_TO_TRACK", true)
                    )
                } else {
                    FabHelper.hide(it)
                }
            }

            flushTracksCheck.also {
                if (params.canFlushTracks) {
                    it.isChecked = AppSettings.prefs.get("KEY_B_FLUSH_TRACKS_FOL", false)
                } else {
                    it.isChecked = false
                    FabHelper.hide(it)
                }
            }

            folderStyleCheck.also {
                it.isChecked = AppSettings.prefs.get("KEY_B_USE_TRACK_FOLDER_STYLE", false)
            }

            // initialize dialog texts
            if (analyzer.isInfoHidden) {
                FabHelper.hide(infoView)
            } else {
                infoView.setText(R.string.content_of_file_is_not_known)
            }

            if (hasPoints) {
                FabHelper.show(subheaderPoints)
                FabHelper.show(pointsGroup)
                subheaderTracks.setDrawLine(true)

                // initialize points folder spinner
                pointsChooser.setSelectedFolder(
                    1,
                    pointsFolder
                ) {
                    pointsFolder = it

                    val isFilled =
                        FolderManager.pointsStorage.folders.countItems(pointsFolder) > 0
                    flushPointsCheck.isEnabled = isFilled && !mergePointsCheck.isChecked
                }
            } else {
                FabHelper.hide(subheaderPoints)
                FabHelper.hide(pointsGroup)
            }

            if (hasTracks) {
                FabHelper.show(subheaderTracks)
                FabHelper.show(tracksGroup)

                // initialize tracks spinner
                tracksChooser.setSelectedFolder(
                    2,
                    tracksFolder
                ) {
                    tracksFolder = it

                    val isFilled =
                        FolderManager.tracksStorage.folders.countItems(tracksFolder) > 0
                    flushTracksCheck.isEnabled = isFilled
                }
            } else {
                FabHelper.hide(subheaderTracks)
                FabHelper.hide(tracksGroup)
            }

            // The shared settings header appears only when both points and tracks are present.
            if (hasPoints && hasTracks) {
                FabHelper.show(subheaderSettings)
            } else {
                FabHelper.hide(subheaderSettings)
            }

            viewAfterImportCheck.isChecked = AppSettings.prefs.get("KEY_B_VIEW_AFTER_IMPORT", true)

            onlyDisplayCheck.also {
                if (params.canOnlyDisplay) {
                    // The listener is attached before the stored value is applied, so restoring a
                    // checked state immediately hides the groups and retitles the positive button.
                    it.setOnCheckedChangeListener { _, b -> updateDisplayMode(b) }
                    it.isChecked = AppSettings.prefs.get("KEY_S_DATA_IMPORT_ONLY_DISPLAY", false)
                } else {
                    it.isChecked = false
                    FabHelper.hide(it)
                }
            }

            fillElevationCheck.also {
                // Elevation filling always starts unchecked, and is enabled only when the
                // elevation provider reports availability.
                it.isChecked = false

                if (params.canFillElevation) {
                    it.text = ElevationManager.provider.formatLabel(
                        ResourceUtils.getS(R.string.update_elevation)
                    )
                    it.isEnabled = ElevationManager.provider.isAvailable
                } else {
                    FabHelper.hide(it)
                }
            }
        }

        /**
         * Update dialog according to selected method.
         * @param onlyDisplay <code>true</code> if data only display on the map is selected, otherwise
         * <code>false</code>
         */
        private fun updateDisplayMode(onlyDisplay: Boolean) {
            // special animation
            FabHelper.setVisible(pointsGroup, !onlyDisplay)
            FabHelper.setVisible(tracksGroup, !onlyDisplay)
            FabHelper.setVisible(settingsGroup, !onlyDisplay)

            // button text
            if (onlyDisplay) {
                dialog.alertDialog.setButtonText(
                    DialogInterface.BUTTON_POSITIVE,
                    ResourceUtils.getS(R.string.display)
                )
                onlyDisplayCheck.isEnabled = true
            } else {
                dialog.alertDialog.setButtonText(
                    DialogInterface.BUTTON_POSITIVE,
                    ResourceUtils.getS(R.string.import_action)
                )
            }
        }

        /**
         * User just clicked the 'Import' button, we can start with saving values and importing of
         * all files.
         */
        fun onPositiveClick() {

            // check on 'Merge points' option
            val isMergePoints = hasPoints && mergePointsCheck.isChecked
            if (mergePointsCheck.visibility == View.VISIBLE) {
                AppSettings.prefs.put(
                    "KEY_B_MERGE_POINTS_TO_TRACK", isMergePoints
                )
            }

            // prepare / check point categories
            if (hasPoints) {
                // A negative selected folder stops the whole action before anything else is saved
                // or started; merging skips this check because points go to the track.
                if (!isMergePoints && pointsChooser.getSelectedFolder(true) < 0) {
                    Logger4.w("onPositiveButtonClick(), incorrect points folder")
                    return
                }
                AppSettings.prefs.put("KEY_L_IMPORT_PREVIOUS_POINTS_FOLDER", pointsFolder)
            }

            // prepare / check tracks folders
            if (hasTracks) {
                if (tracksChooser.getSelectedFolder(true) < 0) {
                    Logger4.w("onPositiveButtonClick(), incorrect tracks folder")
                    return
                }
                AppSettings.prefs.put("KEY_L_IMPORT_PREVIOUS_TRACKS_FOLDER", tracksFolder)
            }

            // check if points folder will be flushed for importing
            val isFlushPoints = hasPoints && !isMergePoints && flushPointsCheck.isChecked
            if (flushPointsCheck.isEnabled) {
                AppSettings.prefs.put(
                    "KEY_B_FLUSH_POINTS_FOL", flushPointsCheck.isChecked
                )
            }
            // check if tracks folder will be flushed for importing
            val isFlushTracks = hasTracks && flushTracksCheck.isChecked
            if (flushTracksCheck.isEnabled) {
                AppSettings.prefs.put(
                    "KEY_B_FLUSH_TRACKS_FOL", flushTracksCheck.isChecked
                )
            }

            // check style for tracks
            AppSettings.prefs.put(
                "KEY_B_USE_TRACK_FOLDER_STYLE", folderStyleCheck.isChecked
            )

            // only display on map option
            if (params.canOnlyDisplay) {
                AppSettings.prefs.put(
                    "KEY_S_DATA_IMPORT_ONLY_DISPLAY", onlyDisplayCheck.isChecked
                )
            }

            // set option for view and center map in first imported element
            val viewAfterImport = viewAfterImportCheck.isChecked
            AppSettings.prefs.put("KEY_B_VIEW_AFTER_IMPORT", viewAfterImport)
            // Viewing after import maps to VIEW_AND_CENTER, otherwise NO.
            val viewMode = if (viewAfterImport) {
                ViewMode.VIEW_AND_CENTER
            } else {
                ViewMode.NO
            }

            val isOnlyDisplay = onlyDisplayCheck.isChecked
            if (isOnlyDisplay) {
                // check if we should only display elements on map
                model.displayOnMap(fillElevationCheck.isChecked)
            } else {
                // A warning is needed only when a folder chosen for flushing actually holds items;
                // flushing an empty folder goes straight to import.
                val containsImportantPoints = isFlushPoints &&
                        FolderManager.pointsStorage.folders.countItems(
                            pointsFolder
                        ) > 0
                val containsImportantTracks = isFlushTracks &&
                        FolderManager.tracksStorage.folders.countItems(
                            tracksFolder
                        ) > 0

                // check if we should show warning dialog for flushing data
                if (containsImportantPoints || containsImportantTracks) {
                    // Builds the folder label, for example points folder "Trips" and tracks folder
                    // "Runs" give "Trips / Runs"; a missing folder contributes an empty name and
                    // no separator.
                    var where = ""
                    if (isFlushPoints) {
                        where = FolderManager.pointsStorage.folders
                            .getFolder(pointsFolder)?.name.orEmpty()
                    }
                    if (isFlushTracks) {
                        if (where.isNotEmpty()) {
                            where += " / "
                        }
                        where += FolderManager.tracksStorage.folders
                            .getFolder(tracksFolder)?.name.orEmpty()
                    }

                    val builder = CoreDialog.Builder(
                        requireContext(), true
                    ).apply {
                        setMessage(
                            ResourceUtils.getS(R.string.do_you_want_to_import_to),
                            TextFormatter.format(where, style = 1),
                            true
                        )
                        // Only the confirmation button starts the import with the flush flags;
                        // Cancel just closes the warning and leaves the form as it was.
                        setPositiveButton(R.string.import_action) { _, _, _ ->
                            // start care about selected files
                            model.startImport(
                                pointsFolder = pointsFolder,
                                tracksFolder = tracksFolder,
                                isFlushPoints = isFlushPoints,
                                isFlushTracks = isFlushTracks,
                                viewMode = viewMode,
                                isApplyTrackFolderStyle = folderStyleCheck.isChecked,
                                isFillElevation = fillElevationCheck.isChecked,
                                isMergePointsWithTrack = isMergePoints
                            )
                            true
                        }
                        setColor(ThemeColors.accentColor)
                        setNegativeButton(R.string.cancel, CoreDialog.dismissListener)
                        setHeader(
                            IconLoader.create(R.drawable.ic_warning)
                                .tint(ThemeColors.accentColor)
                                .build(),
                            ResourceUtils.getS(R.string.warning),
                            ResourceUtils.getS(R.string.data_in_folder_will_be_deleted)
                        )
                    }
                    builder.show()
                } else {
                    // start import immediately
                    model.startImport(
                        pointsFolder = pointsFolder,
                        tracksFolder = tracksFolder,
                        isFlushPoints = false,
                        isFlushTracks = false,
                        viewMode = viewMode,
                        isApplyTrackFolderStyle = folderStyleCheck.isChecked,
                        isFillElevation = fillElevationCheck.isChecked,
                        isMergePointsWithTrack = isMergePoints
                    )
                }
            }
        }
    }

    /**
     * Replaces all buttons with a single Close that dismisses the dialog.
     */
    private fun showCloseButton() {
        dialog.alertDialog.also {
            it.clearButtons()
            it.setButton(DialogInterface.BUTTON_POSITIVE, R.string.close, {
                dismiss()
                false
            })
        }
    }

    /**
     * Shows the options form: the options object is created only on the first call and reused
     * afterwards, then the Import and Cancel buttons are set and the content is made interactive.
     */
    private fun logState() {
        if (options == null) {
            this.options = ImportOptions(content.contentView)
        }

        // set action for 'Import' button
        dialog.alertDialog.apply {
            clearButtons()
            setButton(DialogInterface.BUTTON_POSITIVE, R.string.import_action, {
                // Relies on options having been assigned just above.
                options!!.onPositiveClick()
                false
            })
            setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, {
                dismiss()
                false
            })
            // Restores the Display title that clearButtons removed when display-only is already
            // checked.
            if (content.contentView.findViewById<CheckBox>(R.id.checkbox_only_display).isChecked) {
                setButtonText(
                    DialogInterface.BUTTON_POSITIVE,
                    ResourceUtils.getS(R.string.display)
                )
            }
        }
        content.switcher!!.setInteractive(true)
    }

    /** Import options, created when they are shown for the first time.  */
    private var options: ImportOptions? = null
}
