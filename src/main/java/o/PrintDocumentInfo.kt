package o

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.dradenia.locus.core.R

/**
 * Fragment for local search. Provide asking for a text and localization and call
 * searching itself.
 */
@Caller(Voice::class)
class PrintDocumentInfo : BaseSearchFragment<Voice>() {

    /**
     * Both views are set in onViewCreated; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fullTextCheckBox: CheckBox

    private lateinit var folderChooser: FolderChooserView

    override val layoutRes: Int
        get() = R.layout.search_local_tracks_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initialize title
        initTitle(
            savedInstanceState, KEY_SEARCH_TITLE,
            ResourceUtils.getString(R.string.search_title) +
                    " (" + ResourceUtils.getString(R.string.optional) + ")"
        )

        // set help
        setHelpId(20260)

        // add subtitle
        coordinatesPanel.subtitle = ResourceUtils.getString(R.string.search_in_tracks_around)

        // initialize full-text search checkbox
        with(view.findViewById<CheckBox>(R.id.checkbox_fulltext_search)) {
            fullTextCheckBox = this
            setOnCheckedChangeListener { _, isChecked ->
                PreferenceStore.write.getPrefs().setBoolean(KEY_FULL_TEXT, isChecked)
            }
            // Without a stored value the checkbox starts unchecked.
            setChecked(
                this,
                PreferenceStore.write.getPrefs().getBoolean(
                    KEY_FULL_TEXT, false
                )
            )
        }

        // create base folder selector
        with(view.findViewById<FolderChooserView>(R.id.data_folder_chooser)) {
            setAllowAddNewFolder(false)
            allowAllFolders = true
            // A null or blank stored setting selects folder -3; a non-numeric one makes toLong
            // throw NumberFormatException.
            read(
                2,
                getSettings().read().string.takeUnless { it.isNullOrBlank() }?.toLong() ?: -3L,
                null
            )
            headerVisibility = View.VISIBLE
            folderChooser = this
        }
    }

    override fun performSearch() {
        // get query
        val query =
            editQueryView.editText.text.toString()

        // get current location if we are searching around it
        val tp = currentPoint ?: return
        // Reached only with a current point, since performSearch returns silently without one; an
        // empty query is still passed on.
        voice.search(
            query, fullTextCheckBox.isChecked,
            tp, folderChooser.getFolderId(false)
        )
    }

    companion object {

        // key of the stored title state
        private const val KEY_SEARCH_TITLE = "KEY_S_SEARCH_LOCAL_TRACKS_ATV"

        // key of the stored full-text search flag
        private const val KEY_FULL_TEXT = "KEY_B_SEARCH_LOCAL_TRACKS_CHB_FULL_TEXT"
    }
}
