/*
 * Adapter whose binding only sets display mode 3 on the shapefile, ignoring the data and position.
 */
package o

import android.content.Context

class LineStyleEditorItemAdapter internal constructor(list: MutableList<EventBusException>, context: Context)
    : ItemListAdapter(context, list) {
    override fun bindItem(shapefile: ShapefileException, attrData: EventBusException, pos: Int) {
        shapefile.setDisplayMode(3)
    }
}
