package o

import android.app.AlertDialog
import android.content.Context
import com.dradenia.android.wsLibrary.data.network.model.WsTag
import com.dradenia.locus.core.R

/** The tags a user gives a shared web service: shown as chips, added from the library's tags. */
object TagHelper {

    /** What the tags are edited on: the tags it offers, and adding one. */
    interface Target {
        val available: List<WsTag>
        fun addTag(id: String)
    }

    /** Label of the tag [id] (its text "wsl_tag_ID", else the id). */
    private fun label(id: String): String = ResourceHelper.getString("wsl_tag_$id", id)

    /** Shows [tags] in [group], each chip closed removes its tag from [tags]. */
    fun showTags(group: TagChipGroup, tags: MutableList<String>) {
        group.removeAllViews()
        tags.forEach { id ->
            group.addView(TagChipView(group.context).apply {
                text = label(id)
                isCloseIconVisible = true
                setOnCloseIconClickListener {
                    tags.remove(id)
                    group.removeView(this)
                }
            })
        }
    }

    /** Lets the user pick one of the [target]'s tags not in [tags]; the one picked is added to it. */
    fun pickTags(context: Context, target: Target, tags: List<String>) {
        val ids = target.available.map { it.id }.filter { it !in tags }
        AlertDialog.Builder(context)
            .setTitle(R.string.tags)
            .setItems(ids.map { label(it) }.toTypedArray()) { _, which -> target.addTag(ids[which]) }
            .show()
    }
}
