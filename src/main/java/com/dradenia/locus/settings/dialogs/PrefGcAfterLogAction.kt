/*
 * Holds four after-log options for a geocache: hiding it, moving it, the target folder id and
 * starting guidance. They are loaded from the current AppSettings on construction, and save writes
 * them back under the same keys. The nested PrefDialog changes these fields directly on the
 * preference instance from checkbox and folder-chooser callbacks. The folder chooser is enabled
 * only while the move-to option is on.
 */
package com.dradenia.locus.settings.dialogs

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AppSettings
import o.BasePreference
import common.CustomDialog as CoreDialog
import o.FolderChooserView as FolderChooser

/**
 * Preference for actions performed after a geocache is logged.
 */
class PrefGcAfterLogAction : BasePreference(
        R.string.pref_gc_after_log_action,
        R.string.pref_gc_after_log_action_desc,
        KEY) {

    /**
     * Flag for hiding cache after log
     */
    var hideAfterLog = false
        private set

    /**
     * Flag for move to folder action.
     */
    var moveToEnabled = false
        private set

    /**
     * Folder used for moving.
     */
    var moveToFolderId = -1L
        private set

    /**
     * Flag for auto-starting guidance.
     */
    var startGuide = false
        private set

    /**
     * Property initializers run before this block because they are declared earlier, so the
     * defaults already hold when loadSettings reads them.
     */
    init {
        // load values
        loadSettings(AppSettings.instance.current())
    }

    /**
     * Load data from settings item.
     * @param settingsEx settings item
     */
    override fun loadSettings(settingsEx: AppSettings) {
        // Each read passes the field's current value as the second argument, so the defaults
        // declared above feed these calls.
        hideAfterLog = settingsEx.getValue(KEY_HIDE, hideAfterLog)
        moveToEnabled = settingsEx.getValue(KEY_MOVE_TO, moveToEnabled)
        moveToFolderId = settingsEx.getValue(KEY_MOVE_TO_FOLDER, moveToFolderId)
        startGuide = settingsEx.getValue(KEY_START_GUIDE, startGuide)
    }

    /**
     * Save data into settings item.
     * @param settingsEx settings items
     */
    public override fun save(settingsEx: AppSettings) {
        // These keys must stay identical to the ones in loadSettings, or saved values will not be
        // read back.
        settingsEx.setValue(KEY_HIDE, hideAfterLog)
        settingsEx.setValue(KEY_MOVE_TO, moveToEnabled)
        settingsEx.setValue(KEY_MOVE_TO_FOLDER, moveToFolderId)
        settingsEx.setValue(KEY_START_GUIDE, startGuide)
    }

    public override fun createDialog(act: ActivityBase): PrefDialogUi<*> {
        return PrefDialog()
    }

    /**
     * Dialog for editing of this preference.
     */
    class PrefDialog : PrefDialogUi<PrefGcAfterLogAction>() {

        /**
         * Chooser of the target folder.
         */
        private lateinit var mFolderChooser: FolderChooser

        /**
         * Dialog with checkboxes representing actions after log.
         * @param savedInstanceState saved state
         * @param factory reference to preference instance
         * @return created dialog
         */
        override fun createContent(savedInstanceState: Bundle?, factory: PrefGcAfterLogAction): CoreDialog {
            val root = View.inflate(
                    activity, R.layout.pref_gc_after_log_action, null)

            val checkboxHide: CheckBox = root.findViewById(R.id.checkbox_hide)
            // The listener is attached before the initial isChecked, so restoring a true value
            // fires it and writes the same value back.
            checkboxHide.setOnCheckedChangeListener { _, b ->
                factory.hideAfterLog = b
            }
            checkboxHide.isChecked = factory.hideAfterLog

            val checkboxMoveTo: CheckBox = root.findViewById(R.id.checkbox_move_to)
            this.mFolderChooser = root.findViewById(R.id.data_folder_chooser)
            // A picked folder id goes straight into the preference, with no separate confirm step.
            this.mFolderChooser.setSelectedFolder(1, factory.moveToFolderId) { folderId ->
                factory.moveToFolderId = folderId
            }
            this.mFolderChooser.setHeaderVisibility(View.GONE)
            // Checking or unchecking the box updates the flag and enables or disables the chooser
            // together.
            checkboxMoveTo.setOnCheckedChangeListener { _, b ->
                factory.moveToEnabled = b
                this.mFolderChooser.isEnabled = b
            }
            checkboxMoveTo.isChecked = factory.moveToEnabled
            // This is needed when moveToEnabled is false: the box is already unchecked, so the
            // listener never fires and the chooser would stay enabled.
            this.mFolderChooser.isEnabled = factory.moveToEnabled

            val checkboxStartGuide: CheckBox = root.findViewById(R.id.checkbox_start_guide)
            checkboxStartGuide.setOnCheckedChangeListener { _, b ->
                factory.startGuide = b
            }
            checkboxStartGuide.isChecked = factory.startGuide

            // build dialog
            return CoreDialog.Builder(requireActivity(), true)
                .setTitle(R.string.pref_gc_after_log_action)
                .setView(root, true)
                .setOnDismissListener { logState() }
                .create()
        }
    }

    companion object {

        /**
         * KEY identifies the preference to BasePreference, while the other keys store each field.
         */
        private val KEY = "PREF_GC_AFTER_LOG_ACTION"
        private val KEY_HIDE = "KEY_B_GC_AFTER_LOG_HIDE"
        private val KEY_MOVE_TO = "KEY_B_GC_AFTER_LOG_MOVE_TO"
        private val KEY_MOVE_TO_FOLDER = "KEY_L_GC_AFTER_LOG_MOVE_TO_FOLDER"
        private val KEY_START_GUIDE = "KEY_B_GC_AFTER_LOG_START_GUIDE"
    }
}
