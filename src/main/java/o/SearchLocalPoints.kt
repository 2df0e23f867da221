/*
 * Builds a panel that collects a search phrase, a full-text flag and a folder, then passes them
 * with the current point to the owner's onSearch callback. setUpView must run before onDone,
 * because it fills the lateinit check box and folder chooser that onDone reads. The full-text flag
 * lives in Settings under one key: it is read back when the view is built and written on every
 * toggle.
 */
package o

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import com.dradenia.locus.core.R

/**
 * Panel definition for searching of local points.
 */
@ContentType(value = LocalPointsSearchCallback::class)
class SearchLocalPoints : BaseFragment<LocalPointsSearchCallback>() {

    /**
     * Check box that enables full text search.
     */
    private lateinit var fullTextCheckBox: CheckBox
    /**
     * Chooser of the folder to search in.
     */
    private lateinit var folderChooser: FolderChooserView

    companion object {

        const val TYPE_ID = 8
    }

    override fun layoutId(): Int {
        return R.layout.search_local_points_fragment
    }

    override fun setUpView(view: View, bundle: Bundle?) {
        putCharSequence(bundle, "KEY_S_SEARCH_LOCAL_POINTS_ATV",
                ResourceUtils.getString(com.dradenia.locus.core.R.string.search_title) + " (" + ResourceUtils.getString(com.dradenia.locus.core.R.string.optional) + ")")
        setHeaderId(20250)

        // set label for coordinates
        coordinatesPanel.setLabel(ResourceUtils.getString(R.string.points_around))

        // full text search, state is stored in settings
        fullTextCheckBox = view.findViewById(R.id.checkbox_fulltext_search)
        // Each toggle is saved to settings at once, so the choice persists even when the search is
        // never confirmed.
        fullTextCheckBox.setOnCheckedChangeListener { button, b -> onFullTextChanged(button, b) }
        ViewBinder.bind(fullTextCheckBox,
                Settings.current().getBoolean("KEY_B_SEARCH_LOCAL_POINTS_CHB_FULL_TEXT", false))

        // folder chooser, blank stored folder ID means all folders
        val folderChooserView = view.findViewById<FolderChooserView>(R.id.data_folder_chooser)
        folderChooserView.setAllowAddNewFolder(false)
        folderChooserView.setAllowAllFolders(true)
        var folderId = folderSetting.read().folderId
        // Blank text such as "  " is turned into null so it falls through to the -3L default
        // instead of reaching toLong.
        if (folderId.isNullOrBlank()) {
            folderId = null
        }
        folderChooserView.selectFolder(1,
                folderId?.toLong() ?: -3L,
                null)
        folderChooserView.setHeaderVisibility(View.VISIBLE)
        folderChooser = folderChooserView
    }

    private fun onFullTextChanged(button: CompoundButton,
                                  b: Boolean) {
        Settings.current().putBoolean("KEY_B_SEARCH_LOCAL_POINTS_CHB_FULL_TEXT", b)
    }

    override fun onDone() {
        // prepare data
        val searchText = searchPanel.searchInput.text.toString()
        // Without a point the search is dropped and onSearch is not called.
        val point = point ?: return
        val callback = owner
        val fullText = fullTextCheckBox.isChecked
        // The chooser is read here rather than saved on change, so the folder choice is not
        // written back to folderSetting.
        val iFolder = folderChooser.getSelected(false)
        callback.onSearch(searchText, fullText, point, iFolder)
    }

    override fun applyAttribute(attribute: Attribute) {
        SelectionActions.setup(attribute)
        SelectionActions.bind(attribute)
    }

    override fun usesOptionsMenu(): Boolean {
        return true
    }
}
