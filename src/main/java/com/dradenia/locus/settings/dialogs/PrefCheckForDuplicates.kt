/*
 * Keeps two duplicate-check modes for imported points, one for plain points and one for geocaches,
 * and stores them in AppSettings as enum ordinals. On load, an older single boolean key is turned
 * into both modes and then removed. resolveExistingPoint picks the mode that fits the point, can
 * narrow a whole-database check to one folder, and asks DataManager for a matching point ID. The
 * nested dialog shows one spinner per mode, and each spinner writes its choice straight into these
 * fields through a ModeSelector.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AppSettings
import o.BasePreference
import o.DataManager
import app.DialogBuilder
import o.WaypointUtils as GeocacheHelper
import o.ListSpinnerAdapter
import o.MapThemeListView
import o.ResourceUtils
import o.SpinnerItem
import o.ProfileRecord as Waypoint
import o.title

/**
 * Preference which stores how duplicates should be handled during import.
 */
class PrefCheckForDuplicates : BasePreference(
    R.string.pref_misc_import_check_duplicates,
    R.string.pref_misc_import_check_duplicates_desc,
    "KEY_DIA_CHECK_FOR_DUPLICATES"
) {

    /**
     * Determines how aggressive the duplicate check should be.
     */
    enum class Mode {
        /**
         * Ordinals are what gets saved and what the spinners use as positions, so reordering or
         * inserting constants changes how stored values and spinner rows are read.
         */
        DISABLED,
        SINGLE_FOLDER,
        WHOLE_DB
    }

    /**
     * Null until a value is set; saveSettings and the selectors unwrap with !!, so they need
     * loadSettings to have run first.
     */
    private var basicMode: Mode? = null
    private var geocacheMode: Mode? = null

    init {
        initialize(AppSettings.instance)
    }

    override fun loadSettings(settingsEx: AppSettings) {
        // Migration from the old boolean: true gives SINGLE_FOLDER (ordinal 1) and false gives
        // DISABLED (ordinal 0) for both kinds of point.
        if (settingsEx.contains("KEY_B_MISC_IMPORT_CHECK_DUPLICATES")) {
            // migrate old boolean settings to new structure
            val enabled = settingsEx.get("KEY_B_MISC_IMPORT_CHECK_DUPLICATES", true)
            basicMode = if (enabled) Mode.SINGLE_FOLDER else Mode.DISABLED
            geocacheMode = if (enabled) Mode.SINGLE_FOLDER else Mode.DISABLED
            settingsEx.remove("KEY_B_MISC_IMPORT_CHECK_DUPLICATES")
            // Saving before the reads below matters, because they read the new integer keys;
            // without it a migrated false would read back as the SINGLE_FOLDER default.
            saveSettings(settingsEx)
        }
        // A missing key defaults to SINGLE_FOLDER, and a stored number is used directly as an
        // index into values(), so it must be 0 to 2.
        basicMode = Mode.values()[settingsEx.get("KEY_I_IMPORT_CHECK_DUPLICATES_POINT_BASIC",
            Mode.SINGLE_FOLDER.ordinal)]
        geocacheMode = Mode.values()[settingsEx.get("KEY_I_IMPORT_CHECK_DUPLICATES_POINT_GC",
            Mode.SINGLE_FOLDER.ordinal)]
    }

    override fun saveSettings(settingsEx: AppSettings) {
        settingsEx.put("KEY_I_IMPORT_CHECK_DUPLICATES_POINT_BASIC", basicMode!!.ordinal)
        settingsEx.put("KEY_I_IMPORT_CHECK_DUPLICATES_POINT_GC", geocacheMode!!.ordinal)
    }

    override fun createDialog(act: ActivityBase): PrefDialogUi<*> {
        return PrefDialog()
    }

    /**
     * Lists only the kinds whose check is on: basic DISABLED with geocache WHOLE_DB gives just the
     * geocache label, both on gives "point, geocache", and both off gives an empty summary.
     */
    override fun getSummary(): CharSequence {
        val sb = StringBuilder()
        when (basicMode) {
            Mode.SINGLE_FOLDER,
            Mode.WHOLE_DB -> sb.append(ResourceUtils.getS(R.string.point))
            else -> Unit
        }
        when (geocacheMode) {
            Mode.SINGLE_FOLDER,
            Mode.WHOLE_DB -> {
                // The separator is added only when the point label was appended first.
                if (sb.isNotEmpty()) {
                    sb.append(", ")
                }
                sb.append(ResourceUtils.getS(R.string.geocache))
            }
            else -> Unit
        }
        return sb
    }

    /**
     * Check if point already exists in database. Returns result with ID -1 when the check
     * is disabled or no input is available.
     */
    fun resolveExistingPoint(
        dataManager: DataManager?,
        waypoint: Waypoint?,
        progressFolderId: Long,
        singleFolderOnly: Boolean
    ): PointResult {
        // Missing input is treated like a disabled check: ID -1 and no folder flag.
        if (dataManager == null || waypoint == null) {
            return PointResult(-1L, false)
        }

        var mode = basicMode
        // Geocaches use their own mode instead of the basic one.
        if (GeocacheHelper.isGeocache(waypoint)) {
            mode = geocacheMode
        }
        // The caller can cap the search: a geocache set to WHOLE_DB with singleFolderOnly true
        // searches only progressFolderId and returns false for the flag.
        if (singleFolderOnly && mode == Mode.WHOLE_DB) {
            mode = Mode.SINGLE_FOLDER
        }
        when (mode) {
            Mode.DISABLED,
            null -> Unit

            Mode.SINGLE_FOLDER -> {
                // The DataManager result is passed through unchanged, including whatever it
                // returns when nothing matches.
                val existingId = dataManager.findExistingPointId(waypoint, progressFolderId)
                return PointResult(existingId, false)
            }

            Mode.WHOLE_DB -> {
                // Here -1L goes in as the folder argument, and the result is flagged true, unlike
                // the single-folder branch.
                val existingId = dataManager.findExistingPointId(waypoint, -1L)
                return PointResult(existingId, true)
            }
        }

        // Reached only for DISABLED or a mode that was never set.
        return PointResult(-1L, false)
    }

    /**
     * Being inner, each result holds a reference to the preference that created it.
     */
    inner class PointResult(
        val existingPointId: Long,
        val isPreservePointFolder: Boolean
    )

    /**
     * Specification of dialog for this preference.
     */
    class PrefDialog : PrefDialogUi<PrefCheckForDuplicates>() {

        override fun createContent(savedInstanceState: Bundle?, factory: PrefCheckForDuplicates): CustomDialog {
            val view = View.inflate(context, R.layout.pref_check_for_duplicates, null)

            val basicSpinner = view.findViewById<Spinner>(R.id.spinner_basic_points)
            // Plain points are offered only DISABLED and SINGLE_FOLDER; geocaches also get
            // WHOLE_DB.
            setupSpinner(basicSpinner, BasicModeSelector(factory),
                Mode.DISABLED, Mode.SINGLE_FOLDER
            )
            val geocacheSpinner = view.findViewById<Spinner>(R.id.spinner_geocaches)
            setupSpinner(geocacheSpinner, GeocacheModeSelector(factory),
                Mode.DISABLED, Mode.SINGLE_FOLDER, Mode.WHOLE_DB)

            val builder = CustomDialog.Builder(requireContext(), true).apply {
                setPosition(CustomDialog.Position.MIDDLE)
                setTitle(factory.title, R.drawable.ic_settings_geocaching)
                setView(view, true)
                // State is logged once more when the dialog closes, on top of the logging after
                // each spinner pick.
                setOnDismissListener { this@PrefDialog.logState() }
            }
            return builder.create()
        }

        /**
         * Spinner positions are matched to enum ordinals, so modes must be passed in ordinal order
         * starting at DISABLED.
         */
        private fun setupSpinner(spinner: Spinner, selector: ModeSelector, vararg modes: Mode) {
            val items = ArrayList<SpinnerItem>()
            for (mode in modes) {
                items.add(buildSpinnerItem(mode))
            }

            // set adapter and handle spinner events
            spinner.adapter = object : ListSpinnerAdapter<SpinnerItem>(context!!, items) {
                override fun onBind(view: MapThemeListView, item: SpinnerItem, index: Int) {
                    view.setDisplayMode(0)
                    view.setMultiline(true)
                }
            }
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    // no row view yet when the selection is reported before the spinner's layout
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    // The row's value is cast back to the Mode stored by buildSpinnerItem.
                    val mode = items[pos].value as Mode
                    selector.setMode(mode)
                    // The field is already changed here, before the dialog is dismissed.
                    logState()
                }

                override fun onNothingSelected(parent: AdapterView<*>) = Unit
            }
            // Called after the listener is set, so the spinner can report this first selection and
            // write the same mode back.
            spinner.setSelection(selector.getModeIndex())
        }

        private fun buildSpinnerItem(mode: Mode): SpinnerItem {
            // Every item uses ID 0, so rows are told apart only by their value.
            return SpinnerItem(0L).apply {
                value = mode
                when (mode) {
                    // DISABLED has a title only and no description.
                    Mode.DISABLED -> setTitle(ResourceUtils.getS(R.string.disabled))
                    Mode.SINGLE_FOLDER -> {
                        setTitle(R.string.check_duplicates_single_folder)
                        setDescription(R.string.check_duplicates_single_folder_desc)
                    }
                    Mode.WHOLE_DB -> {
                        setTitle(R.string.check_duplicates_whole_db_gc)
                        setDescription(R.string.check_duplicates_whole_db_gc_desc)
                    }
                }
            }
        }

        /**
         * Writes the outer preference's private field directly, so a pick takes effect at once.
         */
        class BasicModeSelector(private val duplicates: PrefCheckForDuplicates) : ModeSelector {
            override fun getModeIndex(): Int = duplicates.basicMode!!.ordinal
            override fun setMode(mode: Mode) {
                duplicates.basicMode = mode
            }
        }

        class GeocacheModeSelector(private val duplicates: PrefCheckForDuplicates) : ModeSelector {
            override fun getModeIndex(): Int = duplicates.geocacheMode!!.ordinal
            override fun setMode(mode: Mode) {
                duplicates.geocacheMode = mode
            }
        }

        /**
         * Lets setupSpinner read and write either mode without knowing which field it is.
         */
        interface ModeSelector {
            fun getModeIndex(): Int
            fun setMode(mode: Mode)
        }
    }
}
