package o

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import com.dradenia.locus.core.R
import app.CustomSnackbar.Notify as Toaster

/**
 * Choice of an icon from the icon packs of the app (the zip files of its `icons/` folder) in a
 * dialog with a grid of their icons; the chosen icon is handed back as an image. The project
 * editor picks the icon of a project by it. Without any icon pack it only says so.
 */
object IconPackPicker {

    /**
     * Show the choice over [activity]; [onPicked] gets the chosen icon (`null` if it can't be
     * read). Nothing is handed back if the dialog is cancelled.
     */
    fun show(activity: Activity, onPicked: (Bitmap?) -> Unit) {
        // icons of all packs: pack and the name of the icon's entry in it
        val packs = IconArchive.listArchives(0)
        val icons = ArrayList<Pair<IconArchive, String>>()
        for (pack in packs) {
            for (entry in pack.iconEntryList()) {
                icons.add(pack to entry.name)
            }
        }
        if (icons.isEmpty()) {
            packs.forEach { it.close() }
            Toaster.showInfo(activity.getString(R.string.nothing_found))
            return
        }

        // grid of the icons, 48 dp a cell
        val cellSize = (48 * activity.resources.displayMetrics.density).toInt()
        val grid = GridView(activity).apply {
            numColumns = GridView.AUTO_FIT
            columnWidth = cellSize
            stretchMode = GridView.STRETCH_COLUMN_WIDTH
            adapter = object : BaseAdapter() {
                override fun getCount(): Int = icons.size

                override fun getItem(position: Int): Any = icons[position].second

                override fun getItemId(position: Int): Long = position.toLong()

                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    val iv = convertView as? ImageView ?: ImageView(activity).apply {
                        layoutParams = AbsListView.LayoutParams(cellSize, cellSize)
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }
                    val (pack, name) = icons[position]
                    iv.setImageBitmap(pack.getIcon(name))
                    return iv
                }
            }
        }

        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.custom_icons)
            .setView(grid)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        grid.setOnItemClickListener { _, _, position, _ ->
            val (pack, name) = icons[position]
            onPicked(pack.getIcon(name))
            dialog.dismiss()
        }
        // the packs stay open while their icons are shown
        dialog.setOnDismissListener { packs.forEach { it.close() } }
        dialog.show()
    }
}
