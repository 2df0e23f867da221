/*
 * A dialog that lets the user pick one enumeration entry from a list narrowed by a search field.
 * The companion factory packs the attribute index, the current selection's id and the entries into
 * the fragment arguments. Content reads three flows from the fragment-scoped view model: the
 * selected id, the filter query (bound both ways to the text field) and the filtered entries. It
 * shows either an empty-state row or a list with a checkmark on the matching entry. Tapping any
 * row passes that entry's id to the view model's selectItem.
 */
package o

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.dradenia.locus.gis.gui.itemDetail.enumSelection.EnumerationSelectionViewModel

/**
 * Fragment for selecting an enumeration item from a searchable list.
 */
class EnumerationSelectionFragment : ComposeDialogFragment() {

    companion object {
        /**
         * Creates a new instance of the enumeration selection fragment.
         *
         * @param attributeIndex Index of the attribute being edited
         * @param items List of enumeration items to choose from
         * @param selectedItemId ID of the currently selected item
         * @return New fragment instance
         */
        fun newInstance(
            attributeIndex: Int,
            items: List<EnumerationEntry>,
            selectedItemId: String
        ): EnumerationSelectionFragment {
            val fragment = EnumerationSelectionFragment()
            // The argument keys are plain string literals, so whatever reads these arguments must
            // use exactly the same spelling.
            val args = bundleOf(
                "attribute_index" to attributeIndex,
                "selected_item_id" to selectedItemId
            )
            // The entries are added after bundleOf through putList rather than as a pair inside
            // it, and are stored under the key "items".
            args.putList("items", items)
            // Setting arguments before the fragment is attached lets Android restore them when it
            // recreates the fragment.
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * viewModels() creates the view model lazily on first access and scopes it to this fragment,
     * so it outlives configuration changes of the dialog.
     */
    override val viewModel: EnumerationSelectionViewModel by viewModels()

    @Composable
    override fun Content() {
        Column {
            // Title
            DialogHeader(
                UiText.Resource(com.dradenia.locus.core.R.string.value),
                onClose = ::dismiss
            )

            val selectedItemId by viewModel.selectedItemId.collectAsState()
            // This is a two-way binding, so each keystroke writes straight back into
            // viewModel.filterQuery.
            var query by viewModel.filterQuery.collectAsMutableState()
            // The list shown comes from filteredItems, not from the entries passed to newInstance,
            // so the search query decides what appears.
            val items by viewModel.filteredItems.collectAsState()

            // Search field
            AppTextField(
                null,
                value = query,
                onValueChange = { query = it },
                placeholder = UiText.Resource(com.dradenia.locus.core.gis.R.string.search),
                modifier = Modifier.padding(top = 16.dp)
            )

            // An empty filtered result replaces the whole list with a centred info icon and a
            // no-results message.
            if (items.isEmpty()) {
                // Empty state
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 32.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppIcon(
                        IconSource.Drawable(
                            com.dradenia.locus.core.gis.R.drawable.ic_info_outline,
                            { MaterialTheme.colorScheme.onSurfaceVariant }
                        )
                    )
                    Spacer(Modifier.width(8.dp))
                    AppText(
                        UiText.Resource(com.dradenia.locus.core.gis.R.string.no_search_results),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp
                    )
                }
            } else {
                // Items list
                LazyColumn {
                    // Capturing the list once makes the items shown and the lastIndex check refer
                    // to the same snapshot; with three entries lastIndex is 2, so dividers follow
                    // indices 0 and 1 only.
                    val list = items
                    itemsIndexed(list) { index, item ->
                        ItemRow(item, item.id == selectedItemId)
                        // divider between items, not after the last one
                        if (index < list.lastIndex) {
                            ListDivider(Modifier.padding(start = 16.dp, end = 16.dp))
                        }
                    }
                }
            }
        }
    }

    /**
     * isSelected is worked out by the caller as an id match, so at most the entries sharing the
     * selected id show the checkmark.
     */
    @Composable
    private fun ItemRow(item: EnumerationEntry, isSelected: Boolean) {
        AppListItem(
            headline = {
                // an item without an id is shown in italics, wrapped in dashes
                val text = if (item.id.isEmpty()) {
                    // An entry with an empty id still appears and stays clickable; a display name
                    // of "None" is rendered as "-- None --" in italics.
                    UiText.Plain("-- ${item.displayName()} --")
                } else {
                    UiText.Plain(item.displayName())
                }
                AppText(
                    text,
                    fontSize = 14.sp,
                    fontStyle = if (item.id.isEmpty()) FontStyle.Italic else FontStyle.Normal
                )
            },
            trailing = if (isSelected) SelectionIcons.Checked else null,
            modifier = Modifier.clickable { viewModel.selectItem(item.id) }
        )
    }
}
