/*
 * Shows a non-cancelable dialog that first presents the analysis of a file to import, then lets
 * the user pick target folders and options, and finally reports import progress, the result or an
 * error. The companion show() hands the settings and an optional broadcast to ImportPresenter
 * before the fragment is created. onCreateDialog builds the view, observes the presenter's
 * analysis and state streams, and renders whichever one is current. An analysis result leads to
 * one of four outcomes: closing with a message, applying the broadcast, offering to only display
 * the content, or building ImportOptions. ImportOptions restores the last choices from DataStore,
 * writes them back on confirmation, and calls presenter.startImport or presenter.apply.
 */
package o

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Process
import android.view.View
import android.view.ViewConfiguration
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R
import app.Logger4

/**
 * File is imported to specific folders (points/tracks). Before it's imported it's analyzed, if
 * it has any importable data.
 */
class DataImportDialog : BaseDialogFragment() {

    /**
     * Built in onCreateDialog; its presenter shows progress, messages, errors and the option
     * content.
     */
    private lateinit var dialogView: DialogView
    /**
     * Built in onCreateDialog after the observers are registered; the show* methods and setText
     * replace its buttons.
     */
    private lateinit var dialogWrapper: AlertDialogWrapper
    /**
     * Assigned in onAttach, so it exists before onCreateDialog reads its settings.
     */
    private lateinit var presenter: ImportPresenter

    /**
     * Created on the first showOverwriteConfirm and reused after that, so checkbox states, chooser
     * callbacks and listeners survive repeated analysis results.
     */
    private var optionsHolder: ImportOptions? = null

    companion object {

        /**
         * Long folder ID used as the initial points folder when the options are built. It is
         * written on confirmation and by setPreviousPointsFolder.
         */
        private const val KEY_L_IMPORT_PREVIOUS_POINTS_FOLDER = "KEY_L_IMPORT_PREVIOUS_POINTS_FOLDER"

        /**
         * Tracks counterpart of the points folder key, read and written the same way.
         */
        private const val KEY_L_IMPORT_PREVIOUS_TRACKS_FOLDER = "KEY_L_IMPORT_PREVIOUS_TRACKS_FOLDER"

        /**
         * Boolean for the only-display checkbox, read and written only when the settings allow
         * only-display.
         */
        private const val KEY_S_DATA_IMPORT_ONLY_DISPLAY = "KEY_S_DATA_IMPORT_ONLY_DISPLAY"

        /**
         * Remembered flush choice. It is written on confirmation only while its checkbox is
         * enabled.
         */
        private const val KEY_B_FLUSH_POINTS_FOL = "KEY_B_FLUSH_POINTS_FOL"

        private const val KEY_B_FLUSH_TRACKS_FOL = "KEY_B_FLUSH_TRACKS_FOL"

        /**
         * Remembered folder-style checkbox, written on every confirmation that passes folder
         * validation.
         */
        private const val KEY_B_USE_TRACK_FOLDER_STYLE = "KEY_B_USE_TRACK_FOLDER_STYLE"

        /**
         * Key for bool value if user wants to directly view data after import.
         */
        private const val KEY_B_VIEW_AFTER_IMPORT = "KEY_B_VIEW_AFTER_IMPORT"

        /**
         * Key for bool value if points from file should be merged with track.
         */
        private const val KEY_B_MERGE_POINTS_TO_TRACK = "KEY_B_MERGE_POINTS_TO_TRACK"

        /**
         * Set ID of previous folder.
         */
        fun setPreviousPointsFolder(id: Long) {
            // Uses the same key ImportOptions reads as its starting points folder, so the next
            // dialog preselects this ID.
            DataStore.get().put(KEY_L_IMPORT_PREVIOUS_POINTS_FOLDER, id)
        }

        /**
         * Set ID of previous folder.
         */
        fun setPreviousTracksFolder(id: Long) {
            // Uses the same key ImportOptions reads as its starting tracks folder.
            DataStore.get().put(KEY_L_IMPORT_PREVIOUS_TRACKS_FOLDER, id)
        }

        /**
         * Show dialog to import some file on device.
         */
        fun show(
                dc: DialogCloseIcon,
                settings: ImportSettings,
                broadcast: ImportBroadcast?
        ) {
            // set references
            ImportPresenter.setSettings(settings)
            // Both values are stored through ImportPresenter before the fragment exists.
            // onCreateDialog returns null when presenter.settings is missing, and a non-null
            // broadcast sends a data-bearing analysis to applyBroadcast instead of the options.
            ImportPresenter.setBroadcast(broadcast)

            // show dialog
            val dialog = DataImportDialog()
            // A fixed tag is used for this dialog.
            DialogHelper.show(dialog, dc, "DIALOG_TAG_DATA_IMPORT")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Obtained from PresenterProvider keyed on this fragment; it must be set here because
        // onCreateDialog reads it immediately.
        presenter = PresenterProvider(this).get(ImportPresenter::class.java)
    }

    override fun isCancelable(): Boolean {
        // Always returns false. The close, no and cancel buttons below end the dialog through
        // dismissDialog.
        return false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
        val logger = LogCategory.default
        // The debug message is formatted only when the default category's minimum priority lets
        // debug output through.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "createDialog($savedInstanceState)")
        }

        val context = requireContext()

        // prepare view
        dialogView = DialogViewBuilder(context) {
            setFullWidth(true)
            setContentType(DialogViewBuilder.ContentType.SCROLL_VIEW)
        }
                .build(R.layout.data_import_dialog)

        // we must have settings for import
        presenter.settings ?: run {
            val warnLogger = LogCategory.default
            if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(warnLogger, null), "createDialog(), missing params")
            }
            // Without settings the problem is reported and null is returned, so no dialog is
            // built.
            ErrorReporter.report(11215, "")
            return null
        }

        // add observables
        presenter.analysis.observe(this) {
            // Analysis updates are rendered only while the import state is Done. Otherwise the
            // state observer owns the content.
            if (presenter.state.value is ImportState.Done) {
                handleAnalyzer(it)
            }
        }
        // Every import state change is handled, including Done, which draws nothing.
        presenter.state.observe(this) {
            handleState(it)
        }

        // create dialog builder
        dialogWrapper = AlertDialogWrapper.Builder((requireHostActivity()), false).apply {

            // Uses the title from the settings, or the generic import title when it is null.
            setTitle(
                    presenter.settings!!.title ?: ResourceUtils.getString(R.string.import_data),
                    R.drawable.ic_import)
            AppModule.getInstance().dialogDecorator.decorate(this, 34)
            setView(dialogView.root, true)
        }.build()

        // Renders the current values once directly, using the same rule as the observers: the
        // analysis while the state is Done, otherwise the state itself.
        if (presenter.state.value is ImportState.Done) {
            handleAnalyzer(presenter.analysis.value as ImportState<out ImportAnalysis>)
        } else {
            handleState(presenter.state.value as ImportState<out ImportDescription>)
        }

        return dialogWrapper
    }

    /**
     * Renders the analysis stream. Progress shows the analyzing text with no buttons, a result
     * chooses the next step, and a failure shows the error with a single Close button.
     */
    private fun handleAnalyzer(res: ImportState<out ImportAnalysis>) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "handleAnalyzer($res)")
        }

        when (res) {
            is ImportState.Done -> {
                presenter.finish()
            }

            is ImportState.Progress -> {
                val text = ResourceUtils.getString(R.string.analyze)
                setText(text)
            }

            is ImportState.Result -> {
                // try to find out analysis
                val value = res.value as ImportAnalysis

                // handle different result options
                when {
                    // Checked first: a result that carries no data closes the dialog with its
                    // message before any other branch.
                    !value.hasData -> {
                        MessageNotifier.show(App.getContext(), value.message)
                        dismissDialog()
                    }

                    // When a broadcast is present, the options are skipped and the presenter
                    // applies the broadcast with the analysed data.
                    presenter.broadcast != null -> {
                        val op = presenter.broadcast!!
                        presenter.applyBroadcast(op)
                    }

                    // The file has data but nothing importable, so the user is offered to only
                    // display it.
                    !value.hasImportableData() -> showFileNotHaveData()

                    else -> showOverwriteConfirm()
                }
            }

            is ImportState.Failed -> {
                showError(res.error)
            }
        }
    }

    /**
     * Renders the import stream. Done draws nothing, Progress shows a percentage, Result may close
     * the dialog depending on the post action, and Failed shows the error.
     */
    private fun handleState(res: ImportState<out ImportDescription>) {
        when (res) {
            is ImportState.Done -> {
            }

            is ImportState.Progress -> {
                var text: CharSequence = ResourceUtils.getString(R.string.working)
                setText(text)
                // Requires the analysis to already hold a Result; the cast throws otherwise.
                val op = (presenter.analysis.value!! as ImportState.Result<*>).value as ImportAnalysis
                // Without a description only the working text is shown. Example: done 5, total 10,
                // count 20, total 10 gives (5 + 10) * 100 / (20 + 10) = 50.
                res.description?.let { desc ->
                    val progress = ((desc.done + desc.total) * 100.0 / (op.count + op.total)).toInt()
                    text = desc.text
                    updateProgress(progress, text)
                }
            }

            // show results dialog
            is ImportState.Result -> {
                val description = res.value as ImportDescription
                val settings = presenter.settings!!
                // SIMPLE marks the description with that mode and then closes. NO closes only when
                // the fragment still has a view. Any other action leaves the dialog open.
                when (settings.postAction) {
                    ImportSettings.PostImportAction.SIMPLE -> {
                        description.setMode(ImportSettings.PostImportAction.SIMPLE)
                        dismissDialog()
                    }

                    // close dialog too
                    ImportSettings.PostImportAction.NO -> view?.let {
                        dismissDialog()
                    }

                    else -> {}
                }
            }

            // show error dialog
            is ImportState.Failed -> {
                showError(res.error)
            }
        }
    }

    private fun setText(text: CharSequence) {
        // The buttons are cleared so nothing can be pressed while the progress text is shown.
        dialogWrapper.buttonBar.clearButtons()
        dialogView.presenter.showProgress(text, false)
    }

    private fun updateProgress(
            progress: Int,
            text: CharSequence
    ) {
        // The first progress update switches from the plain text to the importing progress view.
        // After that, each call only updates the percentage and the description text.
        if (!dialogView.presenter.hasProgress()) {
            setText(ResourceUtils.getString(R.string.importing))
        }
        dialogView.presenter.setProgress(progress, text)
    }

    private fun showError(error: ErrorResult) {
        // Replaces the content with the error, then leaves only a Close button.
        dialogView.presenter.showError(error)
        showDialogButtons()
    }

    /**
     * Asks whether a file without importable data should only be displayed. Yes calls
     * presenter.apply(false), and no closes the dialog. These buttons go on the dialog view's own
     * button bar, not on the wrapper's.
     */
    private fun showFileNotHaveData() {
        // show warning message
        dialogView.presenter.showMessage(
                R.drawable.ill_empty,
                UiText.Plain(""),
                UiText.Plain(ResourceUtils.getString(R.string.file_not_have_data_for_import)
                        + "\n\n"
                        + ResourceUtils.getString(R.string.do_you_want_to_load_and_display_content_on_map)
                        + "\n\n")
        )

        // Clears earlier buttons so only yes and no remain.
        dialogView.presenter.buttonBar.clearButtons()

        // yes - display content on map
        dialogView.presenter.buttonBar.setButton(DialogInterface.BUTTON_POSITIVE, R.string.yes) { _ ->
            presenter.apply(false)
            false
        }

        // no - close dialog
        dialogView.presenter.buttonBar.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.no) { _ ->
            dismissDialog()
            false
        }
    }

    /**
     * Reads the analysis Result through ImportOptions, so it may only run once the analysis holds
     * one. The options are built before the buttons are set.
     */
    private fun showOverwriteConfirm() {
        if (optionsHolder == null) {
            optionsHolder = ImportOptions(dialogView.contentView)
        }
        dialogWrapper.buttonBar.clearButtons()
        dialogWrapper.buttonBar.setButton(DialogInterface.BUTTON_POSITIVE, R.string.import_action) { _ ->
            optionsHolder!!.onPositiveButtonClick()
            false
        }
        dialogWrapper.buttonBar.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel) { _ ->
            dismissDialog()
            false
        }
        // Content is made visible last, after the buttons are in place.
        dialogView.presenter.setContentVisible(true)
    }

    /**
     * A single Close button is used after errors.
     */
    private fun showDialogButtons() {
        dialogWrapper.buttonBar.clearButtons()
        dialogWrapper.buttonBar.setButton(DialogInterface.BUTTON_POSITIVE, R.string.close) { _ ->
            dismissDialog()
            false
        }
    }

    /**
     * Binds the option widgets in the content view and shows only the sections that the analysis
     * and settings allow. It turns the user's choices into one presenter call. init loads the
     * defaults from DataStore, and onPositiveButtonClick validates the choices, stores them back
     * and starts the work.
     */
    private inner class ImportOptions(view: View) {
        /**
         * Holds presenter.settings; the can* checks decide which options are offered.
         */
        private val result: ImportSettings
        /**
         * Holds the analysed ImportAnalysis; it decides which sections are shown.
         */
        private val settingsResult: ImportAnalysis

        // option layouts
        private val pointsLayout: LinearLayout
        private val tracksLayout: LinearLayout
        private val settingsLayout: LinearLayout

        // IDs of selected folders
        private var pointsFolder = 0L
        /**
         * Current folder IDs. They start from the remembered ones (0 when none is stored) and are
         * updated by the chooser callbacks. These values, not selectedFolderId, are saved and
         * passed to startImport.
         */
        private var tracksFolder = 0L

        // flags that if points or tracks section is enabled
        private val mergeEnabled: Boolean
        /**
         * Both flags are set once in init: the points flag from hasPoints() and this one from
         * hasTracks(). They decide which sections are shown and which are validated on
         * confirmation.
         */
        private val tracksEnabled: Boolean

        // flag for flush all data from folder
        private val flushPoints: CheckBox

        // folder chooser for points and merge points with track option
        private val pointsChooser: FolderChooserView
        private val mergePoints: CheckBox

        // flush tracks folder
        private val flushTracks: CheckBox

        // use folder style for file imported
        private val folderStyle: CheckBox

        // folder chooser for tracks
        private val tracksChooser: FolderChooserView

        // simple view option
        private val viewAfterImport: CheckBox

        // show only option
        private val onlyDisplay: CheckBox

        // refresh elevation option
        private val fillElevation: CheckBox

        init {
            result = presenter.settings!!
            // Requires the analysis to hold a Result; the cast throws otherwise.
            settingsResult = (presenter.analysis.value!! as ImportState.Result<*>).value as ImportAnalysis

            // init components
            val pointsHeader = view.findViewById<SubheaderView>(R.id.subheader_points)
            pointsLayout = view.findViewById(R.id.linear_layout_group_points)
            val tracksHeader = view.findViewById<SubheaderView>(R.id.subheader_tracks)
            tracksLayout = view.findViewById(R.id.linear_layout_group_tracks)
            settingsLayout = view.findViewById(R.id.linear_layout_group_settings)
            val settingsHeader: SubheaderView = view.findViewById(R.id.subheader_settings)

            // init defaults
            pointsFolder = DataStore.get().get(KEY_L_IMPORT_PREVIOUS_POINTS_FOLDER, 0L)
            tracksFolder = DataStore.get().get(KEY_L_IMPORT_PREVIOUS_TRACKS_FOLDER, 0L)

            // what is enabled?
            mergeEnabled = settingsResult.hasPoints()
            tracksEnabled = settingsResult.hasTracks()

            // flush points folder option
            flushPoints = view.findViewById(R.id.checkbox_flush_points_cat)
            // When flushing is not allowed, the checkbox is hidden and unchecked, so later reads
            // of it give false.
            if (result.canFlushPoints()) {
                flushPoints.isChecked = DataStore.get().get(KEY_B_FLUSH_POINTS_FOL, false)
            } else {
                flushPoints.isChecked = false
                flushPoints.setGone()
            }

            // variable for points category
            pointsChooser = view.findViewById(R.id.data_folder_chooser_points)
            pointsChooser.setHeaderVisibility(View.GONE)
            mergePoints = view.findViewById(R.id.checkbox_merge_points_with_track)
            // Checking merge disables the points chooser and flush checkbox, because merged points
            // do not go to a points folder.
            mergePoints.setOnCheckedChangeListener { _, isChecked ->
                pointsChooser.isEnabled = !isChecked
                flushPoints.isEnabled = !isChecked
            }
            if (settingsResult.canMergePoints()) {
                mergePoints.setVisible()
                // Defaults to merging when no preference is stored.
                val havePointsFolder = DataStore.get().get(KEY_B_MERGE_POINTS_TO_TRACK, true)
                mergePoints.setCheckedState(havePointsFolder)
            } else {
                mergePoints.setGone()
            }

            // flush tracks folder option
            flushTracks = view.findViewById(R.id.checkbox_flush_tracks_cat)
            // Same rule as for points: hidden and unchecked when the settings disallow flushing
            // tracks.
            if (result.canFlushTracks()) {
                flushTracks.isChecked = DataStore.get().get(KEY_B_FLUSH_TRACKS_FOL, false)
            } else {
                flushTracks.isChecked = false
                flushTracks.setGone()
            }

            // folder style options
            folderStyle = view.findViewById(R.id.checkbox_use_folder_style)
            folderStyle.isChecked = DataStore.get().get(KEY_B_USE_TRACK_FOLDER_STYLE, false)

            // variable for tracks category
            tracksChooser = view.findViewById(R.id.data_folder_chooser_tracks)
            tracksChooser.setHeaderVisibility(View.GONE)

            // general info field
            val tvText = view.findViewById<TextView>(R.id.text_view_info)
            // The info text is hidden when the content is known; otherwise it shows a notice that
            // the content is not known.
            if (settingsResult.isContentKnown()) {
                tvText.setGone()
            } else {
                tvText.setText(R.string.content_of_file_is_not_known)
            }

            // if points are enabled, add headers
            if (mergeEnabled) {
                // prepare proper UI
                pointsHeader.setVisible()
                pointsLayout.setVisible()
                tracksHeader.setDrawLine(true)

                // show folder chooser
                pointsChooser.setup(1, pointsFolder) {
                    pointsFolder = it
                    val folder = Database.points().items().countInFolder(pointsFolder)
                    flushPoints.isEnabled = folder > 0 && !mergePoints.isChecked
                }
            } else {
                pointsHeader.setGone()
                pointsLayout.setGone()
            }

            // if tracks are enabled, add headers
            if (tracksEnabled) {
                tracksHeader.setVisible()
                tracksLayout.setVisible()
                // The callback records the chosen ID and enables flushing only when the folder
                // holds at least one track; merge plays no part here.
                tracksChooser.setup(2, tracksFolder) {
                    tracksFolder = it
                    val folder = Database.tracks().items().countInFolder(tracksFolder)
                    flushTracks.isEnabled = folder > 0
                }
            } else {
                tracksHeader.setGone()
                tracksLayout.setGone()
            }

            // if both tracks and points are enabled, add headers
            if (mergeEnabled && tracksEnabled) {
                // The shared settings header is shown only when both the points and the tracks
                // sections are.
                settingsHeader.setVisible()
            } else {
                settingsHeader.setGone()
            }

            // simple view option
            viewAfterImport = view.findViewById(R.id.checkbox_view)
            // Defaults to viewing after import when nothing is stored.
            viewAfterImport.isChecked = DataStore.get().get(KEY_B_VIEW_AFTER_IMPORT, true)

            onlyDisplay = view.findViewById(R.id.checkbox_only_display)
            if (result.canOnlyDisplay()) {
                // The listener is attached before the stored value is applied, so a stored true
                // immediately disables the sections through setEnabledState.
                onlyDisplay.setOnCheckedChangeListener { _, isChecked -> setEnabledState(isChecked) }
                onlyDisplay.isChecked = DataStore.get().get(KEY_S_DATA_IMPORT_ONLY_DISPLAY, false)
            } else {
                onlyDisplay.isChecked = false
                onlyDisplay.setGone()
            }

            // refresh elevation options
            fillElevation = view.findViewById(R.id.checkbox_fill_elevation)
            // Starts unchecked every time; only its label and enabled state come from the
            // elevation service.
            fillElevation.isChecked = false
            if (result.canFillElevation()) {
                // label and availability of the option are resolved reflectively
                val labelService = ElevationService.getInstance()
                val label: CharSequence = ResourceUtils.getString(R.string.update_elevation)
                // The label comes from a method invoked reflectively on the ElevationService
                // instance with the default label as its argument.
                val elevationLabel = try {
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    (ClassResolver.resolve(
                            13 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                            (53181 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                            9 - View.resolveSizeAndState(0, 0, 0)) as Class<*>)
                            .getMethod("write", CharSequence::class.java)
                            .invoke(labelService, label) as CharSequence?
                } catch (e: Throwable) {
                    // Rethrows the cause when there is one, so the invoked method's own exception
                    // surfaces instead of the reflection wrapper.
                    throw e.cause ?: e
                }
                fillElevation.text = elevationLabel
                val stateService = ElevationService.getInstance()
                // The enabled flag also comes from a reflectively invoked method on the service. A
                // false result leaves the option visible but disabled.
                val elevationEnabled = try {
                    (ClassResolver.resolve(
                            11 - ExpandableListView.getPackedPositionChild(0L),
                            (53181 - View.getDefaultSize(0, 0)).toChar(),
                            (Process.myTid() shr 22) + 9) as Class<*>)
                            .getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                            .invoke(stateService) as Boolean
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                fillElevation.isEnabled = elevationEnabled
            } else {
                fillElevation.setGone()
            }
        }

        /**
         * Validates folders, saves the choices, and then either only displays the data, imports
         * directly, or asks for confirmation before flushing non-empty folders. An invalid folder
         * returns early: the dialog stays open, nothing starts, and any preference written before
         * that point stays written.
         */
        fun onPositiveButtonClick() {
            // if user has disable points import, save it
            val pointsMergeToTrack = mergeEnabled && mergePoints.isChecked
            // Saved only when the checkbox is shown, so a hidden option keeps the stored
            // preference.
            if (mergePoints.visibility == View.VISIBLE) {
                DataStore.get().put(KEY_B_MERGE_POINTS_TO_TRACK, pointsMergeToTrack)
            }

            // finalize points import
            if (mergeEnabled) {
                when {
                    // check if points folder is correctly set
                    !pointsMergeToTrack && pointsChooser.selectedFolderId(true) < 0 -> {
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(null, LogFormatter.format(logger, null),
                                    "onPositiveButtonClick(), incorrect points folder")
                        }
                        return
                    }

                    // save points folder
                    else -> {
                        // Stores the callback-tracked ID, so the next dialog starts from it.
                        DataStore.get().put(KEY_L_IMPORT_PREVIOUS_POINTS_FOLDER, pointsFolder)
                    }
                }
            }

            // finalize tracks import
            if (tracksEnabled) {
                // Unlike points, tracks always need a valid folder when their section is enabled.
                if (tracksChooser.selectedFolderId(true) < 0) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null),
                                "onPositiveButtonClick(), incorrect tracks folder")
                    }
                    return
                }

                DataStore.get().put(KEY_L_IMPORT_PREVIOUS_TRACKS_FOLDER, tracksFolder)
            }

            // check points flush option
            val doFlushPoints = mergeEnabled && !pointsMergeToTrack && flushPoints.isChecked
            // Saved only when the checkbox is enabled, so a disabled state does not overwrite the
            // remembered choice.
            if (flushPoints.isEnabled) {
                DataStore.get().put(KEY_B_FLUSH_POINTS_FOL, flushPoints.isChecked)
            }

            // check tracks flush option
            val doFlushTracks = tracksEnabled && flushTracks.isChecked
            if (flushTracks.isEnabled) {
                DataStore.get().put(KEY_B_FLUSH_TRACKS_FOL, flushTracks.isChecked)
            }

            // save folder style options
            DataStore.get().put(KEY_B_USE_TRACK_FOLDER_STYLE, folderStyle.isChecked)

            // only display option
            if (result.canOnlyDisplay()) {
                DataStore.get().put(KEY_S_DATA_IMPORT_ONLY_DISPLAY, onlyDisplay.isChecked)
            }

            // display after import?
            val showAfterImport = viewAfterImport.isChecked
            DataStore.get().put(KEY_B_VIEW_AFTER_IMPORT, showAfterImport)
            // Viewing after import centers on the data; otherwise no view action is taken.
            val option = when {
                showAfterImport -> ImportSettings.ViewAction.VIEW_AND_CENTER
                else -> ImportSettings.ViewAction.NO
            }

            // display imported data
            if (onlyDisplay.isChecked) {
                // Only-display skips folders and flushing; only the elevation checkbox is passed
                // on.
                presenter.apply(fillElevation.isChecked)
                return
            }

            // check if we should remove content of selected folder
            val pf = when {
                // True only when flushing was asked for and the folder already holds items.
                doFlushPoints && Database.points().items().countInFolder(pointsFolder) > 0 -> true
                else -> false
            }
            val tf = when {
                doFlushTracks && Database.tracks().items().countInFolder(tracksFolder) > 0 -> true
                else -> false
            }

            // if we should not remove data from folder, try to run import
            if (!pf && !tf) {
                // Nothing needs deleting, so the import starts with both flush flags false. For
                // example, flush is checked but the folder has 0 items.
                presenter.startImport(pointsFolder, tracksFolder, false, false, option, folderStyle.isChecked, fillElevation.isChecked, pointsMergeToTrack)
                return
            }

            // create warning message
            val message = StringBuilder("")
            // Builds the folder list for the warning. Both folders give "A / B", a single folder
            // gives just its name, and a folder that is not found adds an empty name.
            if (doFlushPoints) {
                val pcf = Database.points().getFolder(pointsFolder)
                message.append(pcf?.name ?: "")
            }
            if (doFlushTracks) {
                if (message.isNotEmpty()) {
                    message.append(" / ")
                }
                val tcf = Database.tracks().getFolder(tracksFolder)
                message.append(tcf?.name ?: "")
            }

            // show warning dialog
            AlertDialogWrapper.Builder((this@DataImportDialog.requireHostActivity()), true).apply {
                setMessage(ResourceUtils.getString(R.string.do_you_want_to_import_to),
                        message.toString().styled(typeface = 1),
                        true)
                val importAction = R.string.import_action
                // Confirmation passes doFlushPoints and doFlushTracks, not pf and tf. For example,
                // if points flush was asked on an empty folder and the tracks folder is non-empty,
                // both flags reach startImport as true.
                setPositiveButton(importAction) { _, _, _ ->
                    this@DataImportDialog.presenter.startImport(pointsFolder, tracksFolder, doFlushPoints, doFlushTracks, option, folderStyle.isChecked, fillElevation.isChecked, pointsMergeToTrack)
                    true
                }
                setButtonsColor(ColorPalette.WARNING.color)
                setNegativeButton(R.string.cancel, AlertDialogWrapper.CLOSE)
                setNotice(IconBuilder.create(R.drawable.ic_warning)
                        .tint(ColorPalette.WARNING.color)
                        .build(),
                        ResourceUtils.getString(R.string.warning),
                        ResourceUtils.getString(R.string.data_in_folder_will_be_deleted))
                show()
            }
        }

        /**
         * Only-display greys out the points, tracks and settings sections and renames the positive
         * button to Display. Unchecking it restores both.
         */
        private fun setEnabledState(checked: Boolean) {
            ViewUtils.setEnabledAll(pointsLayout, !checked)
            ViewUtils.setEnabledAll(tracksLayout, !checked)
            ViewUtils.setEnabledAll(settingsLayout, !checked)
            if (checked) {
                dialogWrapper.buttonBar.setButtonText(DialogInterface.BUTTON_POSITIVE,
                        ResourceUtils.getString(R.string.display))
                // Re-enabled after the sections are disabled, so that if it sits inside one of
                // them the user can still uncheck it.
                onlyDisplay.isEnabled = true
                return
            }
            dialogWrapper.buttonBar.setButtonText(DialogInterface.BUTTON_POSITIVE,
                    ResourceUtils.getString(R.string.import_action))
        }
    }
}
