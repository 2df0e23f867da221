/*
 * A Compose modifier element that takes an AvailableItem through setAvailableItem.
 */
package o

import androidx.compose.ui.Modifier
import com.dradenia.android.library.store.domain.model.profile.AvailableItem

interface NtripCasterParams : Modifier.Element {

    fun setAvailableItem(item: AvailableItem)

}
