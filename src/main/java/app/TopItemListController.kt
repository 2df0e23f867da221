/*
 * Passes its arguments unchanged to ItemListController, adding true as the fifth argument.
 */
package app

import android.content.Context
import android.widget.LinearLayout

class TopItemListController(context: Context, linearLayout: LinearLayout, key: ItemKey, hashMap: HashMap<ItemKey, ItemState>) : ItemListController(context, linearLayout, key, hashMap, true)
