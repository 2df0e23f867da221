package o

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.R

/**
 * The list item holder that stood inside [FragmentPagerStateAdapter] (nothing uses it there; it
 * needs the list item views of ListConfig).
 */
object FragmentPagerStateAdapterItems {

    /**
     * Class that represents one item used in ListView or RecyclerView.
     *
     * @param holderView root view from which holder will be created
     */
    class Type private constructor(
        holderView: View
    ) : RecyclerView.ViewHolder(holderView) {
        companion object {

            /**
             * Create default ViewHolder holder for specific view.
             *
             * @param inflater inflater to use in construction
             * @param parent parent view
             * @param style desired style for content
             * @return newly created view holder
             */
            fun create(
                inflater: LayoutInflater,
                parent: ViewGroup,
                style: ListConfig.ItemStyle
            ): Type {
                // STANDARD builds the content view directly, filling the width and wrapping its
                // height; CARDS inflates a card layout that must contain list_item_view.
                val view = when (style) {
                    ListConfig.ItemStyle.STANDARD -> {
                        ShapefileException(inflater.context).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        }
                    }
                    ListConfig.ItemStyle.CARDS -> {
                        // attachToRoot is false because RecyclerView attaches the holder view
                        // itself.
                        inflater.inflate(
                            R.layout.view_list_item_card,
                            parent,
                            false
                        )
                    }
                }
                return Type(view)
            }
        }

        /**
         * Reference to content.
         */
        val content: ShapefileException

        /**
         * Construct instance of [Type].
         *
         * @param holderView root view from which to build holder
         */
        init {
            // The content is the root view itself or the list_item_view child of a card; any other
            // view type is rejected.
            content = when (holderView) {
                is ShapefileException -> holderView
                is ViewGroup -> {
                    holderView.findViewById(R.id.list_item_view)
                }
                else -> {
                    throw IllegalArgumentException(
                        "Invalid view for holder: $holderView"
                    )
                }
            }
        }

        /**
         * Bind content to data.
         *
         * @param item item with other data
         */
        fun bind(item: ListItemData) {
            // set item edge
            content.setEdgeSymbol(
                AndroidComponentsImpl.Companion.edgeSymbol()
            )

            // set margins if needed
            content.updateMarginParams {
                // The height is fixed at 24dp converted to pixels on every bind.
                height = ScreenSize.dpToPx(24f).toInt()
                // The top margin is reset to 0 when not requested, so recycled holders do not keep
                // a previous margin.
                topMargin = if (content.useTopMargin()) {
                    ResourceUtils.getDimensionPx(R.dimen.component_padding)
                } else {
                    0
                }
            }

            // configure start padding
            if (content.startContentType() == 0) {
                // Double start padding is applied only when startContentType is 0; refreshPadding
                // makes it take effect.
                content.setInnerPaddingStart(
                    ResourceUtils.getDimensionPx(R.dimen.component_padding_double)
                )
                content.refreshPadding()
            }

            // set data
            ConstraintEnforcementException.Companion.bind(item, this, content.contentContainer())
        }
    }
}
