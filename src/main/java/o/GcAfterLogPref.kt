/*
 * Holds what to do with a geocache after logging it: whether to hide it, whether to move it to a
 * chosen folder, and whether to start guidance, each persisted under its own key in the default
 * store. The fragment shows one checkbox per flag plus a folder chooser, and every control writes
 * straight back into this object's fields. The folder chooser is enabled only while the move
 * option is checked.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.dradenia.locus.core.R

class GcAfterLogPref : Collector(
    R.string.pref_gc_after_log_action,
    R.string.pref_gc_after_log_action_desc,
    "PREF_GC_AFTER_LOG_ACTION"
) {

    var hide: Boolean = false
        private set
    var moveTo: Boolean = false
        private set
    /**
     * Stays -1 until a stored folder is loaded or one is picked in the chooser.
     */
    var folderId: Long = -1L
        private set
    var startGuide: Boolean = false
        private set

    companion object {}

    init {
        setStore(AppSettings.defaultStore())
    }

    override fun load(store: AppSettings) {
        // The current field values serve as defaults, so a key that is missing keeps the field's
        // initial value.
        hide = store.getValue("KEY_B_GC_AFTER_LOG_HIDE", hide)
        moveTo = store.getValue("KEY_B_GC_AFTER_LOG_MOVE_TO", moveTo)
        folderId = (store.getValue("KEY_L_GC_AFTER_LOG_MOVE_TO_FOLDER", folderId) as Number).toLong()
        startGuide = store.getValue("KEY_B_GC_AFTER_LOG_START_GUIDE", startGuide)
    }

    override fun save(store: AppSettings) {
        store.setValue("KEY_B_GC_AFTER_LOG_HIDE", hide)
        store.setValue("KEY_B_GC_AFTER_LOG_MOVE_TO", moveTo)
        store.setValue("KEY_L_GC_AFTER_LOG_MOVE_TO_FOLDER", folderId)
        store.setValue("KEY_B_GC_AFTER_LOG_START_GUIDE", startGuide)
    }

    override fun createFragment(host: PrefHost): PrefFragment<*> {
        return GcAfterLogFragment()
    }

    class GcAfterLogFragment : PrefFragment<GcAfterLogPref>() {
        private lateinit var folderChooser: FolderChooserView

        override fun createView(bundle: Bundle?, pref: GcAfterLogPref): PrefDialog {
            val content = View.inflate(requireHost() as Context, R.layout.pref_gc_after_log_action, null)

            val checkHide = content.findViewById<CheckBox>(R.id.checkbox_hide)
            // The listener is attached before isChecked is set, so the initial assignment at most
            // writes the same value back into the field.
            checkHide.setOnCheckedChangeListener { _, z -> pref.hide = z }
            checkHide.isChecked = pref.hide

            val checkMove = content.findViewById<CheckBox>(R.id.checkbox_move_to)
            folderChooser = content.findViewById(R.id.data_folder_chooser)
            // The chooser's callback stores the picked folder id in folderId.
            folderChooser.initChooser(1, pref.folderId) { id -> pref.folderId = id }
            // 8 is View.GONE, so the chooser's header is hidden.
            folderChooser.setHeaderVisibility(8)

            // folder chooser is usable only while "move to" is checked
            checkMove.setOnCheckedChangeListener { _, z ->
                pref.moveTo = z
                folderChooser.isEnabled = z
            }
            checkMove.isChecked = pref.moveTo
            // A checkbox reports only changes, so when moveTo is false the listener never fires;
            // this line sets the chooser's enabled state in either case.
            folderChooser.isEnabled = pref.moveTo

            val checkStart = content.findViewById<CheckBox>(R.id.checkbox_start_guide)
            checkStart.setOnCheckedChangeListener { _, z -> pref.startGuide = z }
            checkStart.isChecked = pref.startGuide

            // Closing only dismisses the fragment, since every control has already written its
            // value into the fields.
            return PrefDialog.Builder(requireHost() as Context, true)
                .setTitle(R.string.pref_gc_after_log_action)
                .setContentView(content, true)
                .setOnCloseListener { dismiss() }
                .build()
        }
    }
}
