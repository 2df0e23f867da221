/*
 * Stores how imports check for duplicates, with one mode for ordinary points and another for
 * geocaches, and turns those modes into a DuplicateCheck for a given track. load first migrates a
 * legacy boolean key into both modes, then reads both mode ordinals from the store, and save
 * writes them back. The nested fragment builds a dialog with one spinner per mode whose selection
 * listeners write straight into this object's fields. summary names which kinds currently have
 * checking turned on.
 */
package o

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.dradenia.locus.core.R

class CheckDuplicatesPref : Collector(
    R.string.pref_misc_import_check_duplicates,
    R.string.pref_misc_import_check_duplicates_desc,
    "KEY_DIA_CHECK_FOR_DUPLICATES"
) {

    /**
     * The ordinals are what gets persisted and what the spinners use as list positions, so the
     * order of these constants matters.
     */
    private enum class Mode { DISABLED, SINGLE_FOLDER, WHOLE_DB }

    private var basicMode: Mode = Mode.DISABLED
    private var geocacheMode: Mode = Mode.DISABLED

    init {
        setStore(AppSettings.defaultStore())
    }

    override fun load(store: AppSettings) {
        // migrate the old single boolean setting to separate modes for points and geocaches
        if (store.contains("KEY_B_MISC_IMPORT_CHECK_DUPLICATES")) {
            // A legacy true becomes SINGLE_FOLDER for both kinds, and a legacy false becomes
            // DISABLED for both.
            val legacy = store.getValue("KEY_B_MISC_IMPORT_CHECK_DUPLICATES", true)
            basicMode = if (legacy) Mode.SINGLE_FOLDER else Mode.DISABLED
            geocacheMode = if (legacy) Mode.SINGLE_FOLDER else Mode.DISABLED
            // Removing the old key makes the migration run once, and saving writes the migrated
            // ordinals so the reads below return them instead of the defaults.
            store.remove("KEY_B_MISC_IMPORT_CHECK_DUPLICATES")
            save(store)
        }
        // With no stored value both modes fall back to SINGLE_FOLDER; a stored ordinal is turned
        // back into a Mode by indexing Mode.values().
        basicMode = Mode.values()[(store.getValue("KEY_I_IMPORT_CHECK_DUPLICATES_POINT_BASIC", Mode.SINGLE_FOLDER.ordinal) as Number).toInt()]
        geocacheMode = Mode.values()[(store.getValue("KEY_I_IMPORT_CHECK_DUPLICATES_POINT_GC", Mode.SINGLE_FOLDER.ordinal) as Number).toInt()]
    }

    override fun save(store: AppSettings) {
        store.setValue("KEY_I_IMPORT_CHECK_DUPLICATES_POINT_BASIC", basicMode.ordinal)
        store.setValue("KEY_I_IMPORT_CHECK_DUPLICATES_POINT_GC", geocacheMode.ordinal)
    }

    override fun createFragment(host: PrefHost): PrefFragment<*> {
        return DuplicatesFragment()
    }

    /**
     * Lists the kinds whose mode is not DISABLED: basic DISABLED with geocache WHOLE_DB gives just
     * the geocache label, both enabled gives "point, geocache" in the localized words, and both
     * disabled gives an empty text.
     */
    override fun summary(): CharSequence {
        val builder = StringBuilder()
        if (basicMode == Mode.SINGLE_FOLDER || basicMode == Mode.WHOLE_DB) {
            builder.append(ResourceUtils.getString(R.string.point))
        }
        if (geocacheMode == Mode.SINGLE_FOLDER || geocacheMode == Mode.WHOLE_DB) {
            if (builder.isNotEmpty()) {
                builder.append(", ")
            }
            builder.append(ResourceUtils.getString(R.string.geocache))
        }
        return builder
    }

    /**
     * Picks the mode by track type, lets singleFolderOnly cap WHOLE_DB, then builds the check; a
     * null resolver or track gives the same result as DISABLED.
     */
    fun createReceiver(
        instance: IdResolver?,
        track: Track?,
        id: Long,
        singleFolderOnly: Boolean
    ): DuplicateCheck {
        if (instance == null || track == null) return DuplicateCheck(-1L, false)

        // geocaches use their own mode
        var mode = basicMode
        if (TrackTypes.isGeocache(track)) {
            mode = geocacheMode
        }
        // Example: a geocache track with geocacheMode WHOLE_DB and singleFolderOnly true ends up
        // as SINGLE_FOLDER, so resolveId gets the given id and wholeDb is false.
        if (singleFolderOnly && mode == Mode.WHOLE_DB) {
            mode = Mode.SINGLE_FOLDER
        }
        return when (mode) {
            Mode.SINGLE_FOLDER -> DuplicateCheck(instance.resolveId(track, id), false)
            // The whole-database case passes -1 instead of the folder id and marks the result with
            // wholeDb true.
            Mode.WHOLE_DB -> DuplicateCheck(instance.resolveId(track, -1L), true)
            Mode.DISABLED -> DuplicateCheck(-1L, false)
        }
    }

    /**
     * An id of -1 with wholeDb false is what a disabled mode or missing input produces.
     */
    inner class DuplicateCheck(val id: Long, val wholeDb: Boolean)

    class DuplicatesFragment : PrefFragment<CheckDuplicatesPref>() {

        override fun createView(bundle: Bundle?, pref: CheckDuplicatesPref): PrefDialog {
            val content = View.inflate(requireContext(), R.layout.pref_check_for_duplicates, null)

            val spinnerBasic = content.findViewById<Spinner>(R.id.spinner_basic_points)
            // Basic points offer only DISABLED and SINGLE_FOLDER, whose ordinals 0 and 1 match
            // their list positions.
            setupSpinner(spinnerBasic, object : ModeBinding {
                override fun setMode(mode: Mode) { pref.basicMode = mode }
                override fun selectedIndex(): Int { return pref.basicMode.ordinal }
            }, Mode.DISABLED, Mode.SINGLE_FOLDER)

            val spinnerGeo = content.findViewById<Spinner>(R.id.spinner_geocaches)
            // Geocaches are offered all three modes, so the stored ordinal is also the spinner
            // position here.
            setupSpinner(spinnerGeo, object : ModeBinding {
                override fun setMode(mode: Mode) { pref.geocacheMode = mode }
                override fun selectedIndex(): Int { return pref.geocacheMode.ordinal }
            }, Mode.DISABLED, Mode.SINGLE_FOLDER, Mode.WHOLE_DB)

            val builder = PrefDialog.Builder(requireContext(), true)
            builder.setButtonAlign(PrefDialog.ButtonAlign.MIDDLE)
            builder.setTitle(pref.title, R.drawable.ic_settings_geocaching)
            builder.setContentView(content, true)
            builder.setOnCloseListener { dismiss() }
            return builder.build()
        }

        private fun setupSpinner(spinner: Spinner, binding: ModeBinding, vararg modes: Mode) {
            val items = ArrayList<SpinnerItem>()
            for (mode in modes) {
                items.add(createItem(mode))
            }
            // Each row is switched to multiline in bindView.
            val adapter = object : ItemAdapter(dialogContext, items) {
                override fun bindView(convertView: RowView, value: SpinnerItem, position: Int) {
                    convertView.setDisplayMode(0)
                    convertView.setMultiline(true)
                }
            }
            spinner.adapter = adapter as android.widget.SpinnerAdapter

            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The mode comes from the item stored at the selected position rather than
                    // from the position itself.
                    val selected = items[position].value as Mode
                    // The dialog stays open: the spinner also reports its first selection on
                    // layout, and the other spinner may still be set. The close listener closes it.
                    binding.setMode(selected)
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            // list positions follow the mode ordinals
            spinner.setSelection(binding.selectedIndex())
        }

        private fun createItem(mode: Mode): SpinnerItem {
            // Every item shares id 0; the item is told apart by the Mode kept in value.
            val item = SpinnerItem(0L)
            item.value = mode
            when (mode) {
                Mode.DISABLED -> {
                    // DISABLED gets a resolved string and no description, while the other modes
                    // get resource ids for both label and description.
                    item.label = ResourceUtils.getString(R.string.disabled)
                }
                Mode.SINGLE_FOLDER -> {
                    item.label = R.string.check_duplicates_single_folder
                    item.description = R.string.check_duplicates_single_folder_desc
                }
                Mode.WHOLE_DB -> {
                    item.label = R.string.check_duplicates_whole_db_gc
                    item.description = R.string.check_duplicates_whole_db_gc_desc
                }
            }
            return item
        }

        private interface ModeBinding {
            fun setMode(mode: Mode)
            fun selectedIndex(): Int
        }
    }
}
