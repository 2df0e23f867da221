package o

import android.content.Context
import com.dradenia.locus.core.R

/**
 * Adapter showing icons of the given layers.
 * @param ctx current context
 * @param layers list of layers to show
 */
class LayerListAdapter (ctx: Context, layers: List<Layer>) :
        ItemListAdapter(ctx, createItems(layers)) {

    /**
     * Companion to allow quick access to the factory method.
     */
    companion object {

        /**
         * Create list items for all layers.
         * @param list source layers
         * @return list of items, one for every layer
         */
        private fun createItems(list: List<Layer>): List<LayerItem> {

            // prepare list for items
            val iconSources = mutableListOf<LayerItem>()

            // fill list with layers
            for (i in list.indices) {
                // get source layer
                val from = list[i]

                // create item
                val source = LayerItem(i)
                        .also { from.fillItem(it) }
                        .also { it.setLayer(from) }

                // save to list
                iconSources.add(source)
            }
            // Each item carries its own index, so the result has the same order and size as the
            // input. An empty list gives no items.
            return iconSources
        }

    }

    /**
     * Update view with icon of the item.
     * @param view view to update
     * @param item item to show
     * @param position index of item
     */

    override fun onBindItem(view: ItemView, item: LayerItem, position: Int) {
        // get model
        val model = item.getModel()
        // Only IconModel items get an icon set here.
        if (model is IconModel){
            // A non-null icon is shown and the return skips the fallback. A null icon falls
            // through to the exclamation drawable.
            model.getIcon()?.let {
                view.setIcon(it)
                return
            }

            // set unknown icon
            view.setIcon(R.drawable.ic_exclamation_circle)
        }
    }
}
