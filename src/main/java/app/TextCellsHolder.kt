package app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Custom [RecyclerView.ViewHolder] holding a root view and its text cells.
 */
internal class TextCellsHolder(
    val root: View,
    val cells: List<TextView>
) : RecyclerView.ViewHolder(root)
