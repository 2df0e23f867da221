package o

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Builds the content of a layer list screen: a header on top ([header]) and below it the list
 * container ([layout]) with a [LayerRowAdapter]. [config] runs on the new builder.
 */
class LayerListBuilder(private val context: Context, config: (LayerListBuilder) -> Unit) {

    /** Look of the content: BASE has a header bar. */
    enum class Mode { BASE }

    /** Container of the rows. */
    enum class Layout { RECYCLER_VIEW }

    var mode: Mode = Mode.BASE

    /** Whether the header bar is shown. */
    var header: Boolean = false

    var layout: Layout = Layout.RECYCLER_VIEW

    init {
        config(this)
    }

    /** Creates the views. */
    fun inflate(): Holder {
        val builder = this
        val content = ContentBuilder(context) {
            hasToolbar = builder.header
            if (builder.mode == Mode.BASE && builder.header) {
                style = ContentBuilder.Style.BASE
            }
            scrollType = ContentBuilder.ScrollType.valueOf(builder.layout.name)
            matchParent = true
        }.build()
        val list = content.containerView as? RecyclerView
        val adapter = list?.let { LayerRowAdapter(context).also { a -> it.adapter = a } }
        return Holder(content, adapter)
    }

    /** Views made by [inflate]. */
    class Holder internal constructor(private val content: ContentHolder, val adapter: LayerRowAdapter?) {

        /** The whole content. */
        val root: View
            get() = content.view

        /** The list container. */
        val recyclerView: View?
            get() = content.containerView

        /** The header of the content, null when it has none. */
        fun createDialog(): BuilderDialog? = content.toolbar?.let { BuilderDialog(it) }
    }
}
