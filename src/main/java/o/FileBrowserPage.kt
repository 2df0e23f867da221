package o

import android.content.Context
import android.text.SpannableStringBuilder
import com.dradenia.locus.core.R
import java.util.Collections

/**
 * Page for giving the list of files for FileBrowser
 *
 */
internal class FileBrowserPage(
    context: Context,
    val folder: FileItem?,
    items: MutableList<ItemBase>
) : ItemAdapter(context, items) {

    private var selectionMode: Boolean = false

    override fun setupItem(itemHolder: ItemHolder) {
        itemHolder.setTextSecStyle(R.style.TextAppearance_MyTheme_Header2)
    }

    /**
     * Set selection mode for all items.
     * @param enabled if all items are selectable or not.
     * @param resetCheckedState if also selected item states should be reset.
     */
    fun setSelectionMode(enabled: Boolean, resetCheckedState: Boolean = true) {
        selectionMode = enabled
        // Only selectable files are toggled; directories and untagged rows keep their state.
        for (i in 0 until itemCount) {
            getItem(i)?.let {
                (it.tag as? FileItem)?.let { f ->
                    if (!f.isDirectory) {
                        // check if element is selectable
                        if (it.isSelectable) {
                            // update state of item
                            it.isSelected = enabled
                            if (resetCheckedState) {
                                it.isChecked = false
                            }
                        }
                    }
                }
            }
        }
        // One refresh after the whole loop instead of one per item.
        notifyDataSetChanged()
    }

    companion object {

        /**
         * Create <code>FileBrowserPage</code> for given file item.
         * @param context app context
         * @param folder parent folder for which we defined a page
         * @param filter filter that defines which files are enabled
         * @param sortKey file sort key
         * @param sortType sort type (descending / ascending)
         * @return created page.
         */
        fun create(
                context: Context,
                folder: FileItem?,
                filter: ((FileItem) -> Boolean),
                sortKey: Long,
                sortType: Boolean
        ): FileBrowserPage {
            // sort list
            val list = folder?.children() ?: ArrayList()
            // Sorts the children list in place; directories come first, and the sort order applies
            // only to files.
            Collections.sort(list, FileItemComparator(sortType, sortKey))

            // create items
            val items = ArrayList<ItemBase>()
            for (file in list) {

                // prepare list item
                val item = ItemBase(file.id().hashCode().toLong(), {
                    // The item id is the hash of the file id widened to Long, so the up-directory
                    // item's -1L stays separate from these ids.
                    title = file.name()

                    // prepare info (size + count of files or date)
                    val styledBuilder = SpannableStringBuilder()

                    // file size
                    if (file.size() > 0) {
                        // Size is left out for zero or unknown-size entries, so a directory may
                        // show only its count, e.g. "12 files".
                        styledBuilder.append(
                            LabelFormatter.formatFileSize(file.size())
                        )
                    }

                    if (file.isDirectory) {
                        val cntr = file.childCount()
                        // A negative child count shows nothing; zero still shows "0 files".
                        if (cntr >= 0) {
                            // The separator is added only when size text came first, so the
                            // subtitle never starts with " • ".
                            if (styledBuilder.isNotEmpty()) {
                                styledBuilder.append(" • ")
                            }
                            styledBuilder.append("$cntr ${ResourceUtils.get(R.string.files)}")
                        }
                    } else {
                        // Files always show a date, e.g. "2 MB • <date>", or just the date for an
                        // empty file.
                        if (styledBuilder.isNotEmpty()) {
                            styledBuilder.append(" • ")
                        }
                        styledBuilder.append(
                            LabelFormatter.formatDate(file.date(), 0)
                        )
                    }
                    subtitle = styledBuilder

                    // setup info icon
                    icon = if (file.isDirectory) {
                        R.drawable.ic_folder
                    } else {
                        IconResolver.resolve(file.path(),
                            IconStyle.DEFAULT)
                    }

                    // Only files go through the filter; directories keep their default enabled
                    // state so they can always be opened.
                    if (!file.isDirectory) {
                        isEnabled = filter(file)
                    }

                    // setSelectionMode reads this tag back; items without a FileItem tag (the ".."
                    // entry) are skipped there.
                    tag = file
                })

                items.add(item)
            }

            // add upper directory if necessary
            val showUpperDir = TextHelper.isEmpty(folder?.basePath())
                    || (folder?.subItems()?.size ?: 0) > 0
            // Inserted at index 0 after the loop so ".." is always the first row.
            if (showUpperDir) {
                items.add(0, ItemBase(-1L, {
                    title = ".."
                    subtitle = ResourceUtils.get(R.string.one_up)
                }))
            }

            return FileBrowserPage(context, folder, items)
        }
    }
}
