package o

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView

/**
 * Grid of the point icons (the files in [IconHelper.ICON_FOLDER]); a tap chooses one.
 */
object IconPickerView {

    /** Grid of the icons; [listener] gets the icon tapped. */
    @JvmStatic
    fun create(context: Context, listener: IconSelectListener): View {
        val names = try {
            context.assets.list(IconHelper.ICON_FOLDER.trimEnd('/'))?.sorted() ?: emptyList()
        } catch (e: java.io.IOException) {
            emptyList()
        }
        val size = (48 * context.resources.displayMetrics.density).toInt()
        return GridView(context).apply {
            numColumns = GridView.AUTO_FIT
            columnWidth = size
            adapter = object : BaseAdapter() {
                override fun getCount(): Int = names.size
                override fun getItem(position: Int): Any = names[position]
                override fun getItemId(position: Int): Long = position.toLong()
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    val iv = convertView as? ImageView ?: ImageView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(size, size)
                    }
                    IconHelper.loadIcon(names[position], iv)
                    return iv
                }
            }
            setOnItemClickListener { _, _, position, _ ->
                listener.onIconSelected(SelectedIcon(names[position]))
            }
        }
    }
}
