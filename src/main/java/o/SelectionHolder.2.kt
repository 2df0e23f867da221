/*
 * Keeps a Compose state entry that starts from Entry.makeDefault().
 */
package o

import androidx.compose.runtime.mutableStateOf

class SelectionHolder(private var source: Source<Selection>) : ValueProvider {

    val state = mutableStateOf(Entry.makeDefault())
}
