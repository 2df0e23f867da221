/*
 * Searches locally stored points around a chosen location, with an optional text query, a folder
 * filter and a full-text flag. onViewCreated10 sets up the search input, the location tool, a
 * checkbox whose state is saved in AppSettings, and a folder chooser preselected from the
 * activity's search params. performSearch later reads those same views and hands the values to the
 * bound LocalPointsPresenter. Both views are lateinit, so performSearch depends on onViewCreated10
 * having run first.
 */
package com.dradenia.locus.features.search.localPoints

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import com.dradenia.locus.features.search.base.MvpSearchFragment
import o.AppSettings
import o.FolderChooserView as FolderChooser
import app.LocalPointsPresenter
import o.PopupMenuHelper
import o.PresenterBinding
import app.TextViewHelper
import o.ResourceUtils

@PresenterBinding(LocalPointsPresenter::class)
class SearchLocalPointsFragment: MvpSearchFragment<LocalPointsPresenter>() {

    // folder chooser for selection of search folder
    private lateinit var folderChooser: FolderChooser

    // checkbox for full text search
    private lateinit var chbFullText: CheckBox


    override fun getContentLayoutId(): Int {
        return R.layout.search_local_points_fragment
    }

    override fun onViewCreated10(view: View, savedInstanceState: Bundle?) {
        // init input for search
        setupSearchInput(
                savedInstanceState,
                "KEY_S_SEARCH_LOCAL_POINTS_ATV",
                ResourceUtils.getS(R.string.search_title) +
                        " (" + ResourceUtils.getS(R.string.optional) + ")"
        )

        // init search location
        startToolSearch(20250)
        val tmpS = ResourceUtils.getS(R.string.points_around)
        searchHelper.setHint(tmpS)

        // set listener for full text checkbox
        chbFullText = view.findViewById(R.id.checkbox_fulltext_search)
        // Each toggle is saved at once, so the last choice comes back on the next visit through
        // the same key that is read below.
        chbFullText.setOnCheckedChangeListener { _, isSelected ->
            AppSettings.get().set("KEY_B_SEARCH_LOCAL_POINTS_CHB_FULL_TEXT", isSelected)
        }

        // set initial state (default false)
        val chbFullTextValue = AppSettings.get().getBoolean(
                "KEY_B_SEARCH_LOCAL_POINTS_CHB_FULL_TEXT", false
        )
        TextViewHelper.setChecked(chbFullText, chbFullTextValue)

        // prepare folder chooser
        folderChooser = view.findViewById(R.id.data_folder_chooser)
        folderChooser.setAllowAddNewFolder(false)
        folderChooser.setAllowAllFolders(true)

        // pre-select search folder if specified
        val folderIdRaw: String? = act.searchParams.extraMeta
        // A null or blank extraMeta falls back to -3L. Any other value must parse as a decimal
        // Long, because toLong throws NumberFormatException otherwise.
        val folderId = if (folderIdRaw.isNullOrBlank()) {
            -3L
        } else {
            folderIdRaw.toLong()
        }
        folderChooser.setSelectedFolder(
                1, folderId, null)

        // show header
        folderChooser.setHeaderVisibility(View.VISIBLE)
    }

    override fun performSearch() {
        val query = searchInput.editText.text.toString()
        // No search starts until a search location is resolved. The query text may be empty, since
        // the input hint marks it optional.
        val location = searchLocation ?: return
        // The full-text checkbox state reaches the presenter as its allPoints argument.
        val allPoints = chbFullText.isChecked
        presenter.search(
                query,
                allPoints,
                location,
                folderChooser.getSelectedFolder(false))
    }

    override fun onPopupMenuCreated(pm: PopupMenuEx) {
        PopupMenuHelper.addItems(pm)
        PopupMenuHelper.addActions(pm)
    }

    override fun showToolsMenu(): Boolean {
        return true
    }

    companion object
}
