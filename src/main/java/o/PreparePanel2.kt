/*
 * Writes a selection summary into the receiver: the all-selected text, or category titles joined
 * by commas, or the no-selection text when nothing else was written.
 */
package o

import com.dradenia.locus.core.R
import kotlin.jvm.internal.Lambda

internal class PreparePanel2(private val rule: BackupRestoreActivity, private val selection: List<Item>) : Lambda<Unit>(1), Function1<StringBuilderScope, Unit> {
    override fun invoke(receiver: StringBuilderScope) {
        // An empty item list also takes this branch, because all on an empty list is true.
        if (rule.state().items().all { selectionContains(it, selection) }) {
            receiver.append(ResourceUtils.get(R.string.backup_manager_all_selected))
        } else {
            for (category in BackupCategory.values()) {
                // Categories that have no items, or no selected items, add nothing.
                val grouped = rule.state().items().filter { it.category() == category }.takeIf { it.isNotEmpty() }
                if (grouped != null) {
                    val count = grouped.count { selectionContains(it, selection) }
                    if (count > 0) {
                        // Whether a separator is written depends on the receiver's current length,
                        // so any text already in it also gets a leading comma.
                        if (receiver.length() > 0) {
                            receiver.append(", ")
                        }
                        receiver.append(ResourceUtils.get(category.titleRes()))
                        // Only partly selected categories show a count; for example, 2 of 5
                        // selected appends " (2/5)", while 5 of 5 shows the title alone.
                        if (count != grouped.size) {
                            receiver.append(" (" + count + "/" + grouped.size + ")")
                        }
                    }
                }
            }
        }
        if (receiver.length() == 0) {
            receiver.append(ResourceUtils.get(R.string.no_selected_data))
        }
    }
}
