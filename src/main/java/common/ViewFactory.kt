package common

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import com.dradenia.locus.core.R

/** Small views that dialogs put into their content. */
object ViewFactory {

    /** The view of a titled collection of the store's items (a section of a store page). */
    fun create(context: Context, model: o.SignalStrengthUpdateRequest, parent: android.view.ViewGroup): View =
        object : app.Holder(android.view.LayoutInflater.from(context), parent) {}.also {
            it.request = model
            it.data = app.CardListAdapter(context, model.items, model.boxSize)
        }.buildView()

    /** A check box (id [R.id.check_box]) with the dialogs' padding around it. */
    fun createCheckBoxLayout(context: Context?): View {
        val ctx = context ?: throw IllegalStateException("no context")
        val pad = ctx.resources.getDimensionPixelSize(R.dimen.component_padding_double)
        return FrameLayout(ctx).apply {
            setPadding(pad, 0, pad, 0)
            addView(CheckBox(ctx).apply { id = R.id.check_box })
        }
    }
}
