/*
 * Exposes a slot's menu configs and content as state flows. Pair content is tagged with random
 * UUID keys so list items can be told apart while being reordered or deleted. moveItem and
 * removeItem edit the keyed list and push the bare pairs back into the slot's content. EventBus
 * handlers on the main thread reload the flows from the slot, and the factory routes creation
 * through a Creator.
 */
package o

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.gis.gui.layerDb.style.StyleFragment
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectionViewModel(
    private val owner: SavedStateHandle,
    private val params: Params
) : BaseViewModel(
) {

    val configs = MutableStateFlow(params.slot().menu()?.items(false) ?: emptyList())

    val content  = MutableStateFlow(params.slot().content())

    /**
     * Each pair gets a fresh random key; keys are regenerated whenever the content reloads, so
     * they do not persist across events.
     */
    val pairs = MutableStateFlow(
        (params.slot().content() as? Content.Pairs)?.pairs()?.map { pair ->
            UUID.randomUUID().toString() to pair
        } ?: emptyList()
    )

    val groups = MutableStateFlow(
        (params.slot().content() as? Content.Items)?.items()
    )

    /**
     * Puts item id just before beforeId. With keys [a, b, c, d], moving a before c gives fromIndex
     * 0 and toIndex 2, and the result is [b, a, c, d]. Moving d before b gives [a, d, b, c].
     */
    fun moveItem(id: String, beforeId: String) {
        val items = pairs.value.toMutableList()
        val toIndex = pairs.value.indexOfFirst { it.first == beforeId }
        val fromIndex = pairs.value.indexOfFirst { it.first == id }
        // Removing first shifts later indices down by one, hence toIndex - 1 when the source
        // precedes the target.
        items.add(if (fromIndex < toIndex) toIndex - 1 else toIndex, items.removeAt(fromIndex))
        pairs.value = items
        (params.slot().content() as? Content.Pairs)?.let {
            params.slot().setContent(it.copyWith(pairs.value.map { it.second }))
        }
    }

    fun removeItem(pos: Int) {
        val items = pairs.value.toMutableList()
        // pos indexes pairs.value; a position out of range throws IndexOutOfBoundsException.
        items.removeAt(pos)
        pairs.value = items
        (params.slot().content() as? Content.Pairs)?.let {
            params.slot().setContent(it.copyWith(pairs.value.map { it.second }))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(item: TabEvent) {
        configs.value = params.slot().menu()?.items(false) ?: emptyList()
    }

    /**
     * Content, pairs (with new keys) and groups all reload; the variant not currently held yields
     * an empty list or null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(item: StyleFragment.QueueItem) {
        content.value = params.slot().content()
        pairs.value = (params.slot().content() as? Content.Pairs)?.pairs()?.map { pair ->
            UUID.randomUUID().toString() to pair
        } ?: emptyList()
        groups.value = (params.slot().content() as? Content.Items)?.items()
    }

    interface Creator {

        /**
         * Create new [SelectionViewModel] instance.
         */
        fun create(
                owner: SavedStateHandle,
                params: Params
        ): SelectionViewModel
    }

    companion object {

        fun createFactory(creator: Creator, params: Params): ViewModelProvider.Factory {
            return SelectionFactory(creator, params)
        }

        /**
         * Ignores key and modelClass; the unchecked cast returns the creator's SelectionViewModel
         * for whatever T is requested.
         */
        class SelectionFactory(
                private val creator: Creator,
                private val params: Params
        ) : AbstractSavedStateViewModelFactory() {

            override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
            ): T {
                return creator.create(handle, params) as T
            }
        }
    }
}
