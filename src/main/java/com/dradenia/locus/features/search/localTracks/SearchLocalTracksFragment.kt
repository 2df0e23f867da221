/*
 * Searches locally stored tracks around a chosen location, with an optional text query, a saved
 * full-text flag and a folder filter. onViewCreated10 must run before performSearch, because it
 * sets up the lateinit checkbox and folder chooser that performSearch reads. The collected values
 * then go to the bound LocalTracksPresenter. The class overrides neither the popup menu nor the
 * tools menu methods.
 */
package com.dradenia.locus.features.search.localTracks

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.dradenia.locus.core.R
import com.dradenia.locus.features.search.base.MvpSearchFragment
import o.AppSettings
import o.FolderChooserView as FolderChooser
import app.LocalTracksPresenter
import o.PresenterBinding
import app.TextViewHelper
import o.ResourceUtils

@PresenterBinding(LocalTracksPresenter::class)
class SearchLocalTracksFragment: MvpSearchFragment<LocalTracksPresenter>() {

    // folder chooser for selection of search folder
    private lateinit var folderChooser: FolderChooser

    // checkbox for full text search
    private lateinit var chbFullText: CheckBox


    override fun getContentLayoutId(): Int {
        return R.layout.search_local_tracks_fragment
    }

    override fun onViewCreated10(view: View, savedInstanceState: Bundle?) {
        // init input for search
        setupSearchInput(
                savedInstanceState,
                "KEY_S_SEARCH_LOCAL_TRACKS_ATV",
                ResourceUtils.getS(R.string.search_title) +
                        " (" + ResourceUtils.getS(R.string.optional) + ")")

        // init search location
        startToolSearch(20260)
        val tmpS = ResourceUtils.getS(R.string.search_in_tracks_around)
        searchHelper.setHint(tmpS)

        // set listener for full text checkbox
        chbFullText = view.findViewById(R.id.checkbox_fulltext_search)
        // The flag is written under a tracks-specific key, so this screen keeps its own full-text
        // setting, separate from the points search.
        chbFullText.setOnCheckedChangeListener { _, isSelected ->
            AppSettings.get().set(
                    "KEY_B_SEARCH_LOCAL_TRACKS_CHB_FULL_TEXT", isSelected)
        }

        // set initial state (default false)
        val chbFullTextValue = AppSettings.get().getBoolean(
                "KEY_B_SEARCH_LOCAL_TRACKS_CHB_FULL_TEXT", false)
        TextViewHelper.setChecked(chbFullText, chbFullTextValue)

        // prepare folder chooser
        folderChooser = view.findViewById(R.id.data_folder_chooser)
        folderChooser.setAllowAddNewFolder(false)
        folderChooser.setAllowAllFolders(true)

        // pre-select search folder if specified
        val folderIdRaw: String? = act.searchParams.extraMeta
        // A null or blank extraMeta means -3L. Any other value must be a valid Long, or toLong
        // throws NumberFormatException. The first argument to setSelectedFolder below is 2 here.
        val folderId = if (folderIdRaw.isNullOrBlank()) {
            -3L
        } else {
            folderIdRaw.toLong()
        }
        folderChooser.setSelectedFolder(
                2, folderId, null)

        // show header
        folderChooser.setHeaderVisibility(View.VISIBLE)
    }

    override fun performSearch() {
        val query = searchInput.editText.text.toString()
        // Returns without searching while no search location is set.
        val location = searchLocation ?: return
        // Although named allPoints, this carries the full-text checkbox state into the presenter.
        val allPoints = chbFullText.isChecked
        presenter.search(
                query,
                allPoints,
                location,
                folderChooser.getSelectedFolder(false))
    }

    companion object
}
