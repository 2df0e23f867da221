package o

import android.app.Activity
import com.dradenia.locus.core.R

/** Shows the export screen's content. */
object ExportLauncher {

    /** Sets [content] as the view of [activity], titled with the number of [items] exported. */
    fun show(content: ExportDialogBuilder.Content, activity: Activity, items: List<Long>) {
        activity.setContentView(content.view())
        activity.title = activity.getString(R.string.export_x_items, items.size)
    }
}
