package o

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R

/**
 * Adapter that provide view items wrapped into AttachmentMediaItem instances.
 *
 * @param filePathProvider The file path provider for this adapter.
 * @param itemWidth width of column
 * @param itemHeight height of row
 * @param padding padding of content
 * @param onItemClick action on attachment click
 * @param onItemLongClick action on attachment long click
 * @param onSymbolClick optional action on symbol click in hybrid mode
 */
class GalleryAdapter(
    private val filePathProvider: FilePathProvider,
    private val itemWidth: Int,
    private val itemHeight: Int,
    private val padding: Int,
    private val onItemClick: (View, AttachmentMediaItem) -> Unit,
    private val onItemLongClick: (View, AttachmentMediaItem) -> Boolean,
    private val onSymbolClick: ((View, AttachmentMediaItem) -> Unit)?
) : ListAdapter<AttachmentMediaItem, GalleryAdapter.GalleryViewHolder>(
    GalleryDiffCallback()
) {

    /** Shows [items] in place of the current list. */
    fun setItems(items: List<AttachmentMediaItem>) {
        submitList(items)
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.view_panel_attachments_item, parent, false
        )
        // Replaces the inflated layout params, so every cell has the fixed column width and row
        // height passed to the adapter.
        view.layoutParams = LinearLayout.LayoutParams(itemWidth, itemHeight)
        return GalleryViewHolder(view)
    }

    /**
     * Class represents row in recycle view.
     */
    inner class GalleryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val imageButton: ImageButton = view.findViewById<ImageButton>(R.id.image_button_gallery_item)
            .apply {
                // Padding is applied once per holder, not per bind, because it is the same for
                // every item.
                setPadding(padding, padding, padding, padding)
            }

        private val imageViewSymbol: ImageView = view.findViewById(R.id.image_view_symbol)

        /**
         * Bind data for specific item.
         */
        fun bind(item: AttachmentMediaItem) {
            // thumbnail bitmap
            val thumbBitmap = FileIcons.getBitmap(item.attachment.fileName, IconSize.INFO)
            // content path
            val path = item.getPath(filePathProvider)
            // mode icon id
            val modeIconRes = when (filePathProvider.mode) {
                // Edit and hybrid modes both show the edit symbol. Every other mode hides it.
                PanelAttachments.Mode.EDIT_MODE,
                PanelAttachments.Mode.HYBRID_MODE -> R.drawable.ic_edit
                else -> null
            }
            // image view
            val imageView = imageButton
            // check attachment type and load content for appropriate way
            if (item.isValid) {
                // Photos load their real content asynchronously, with the file thumbnail as
                // placeholder. Other types show only the thumbnail, kept uncropped by
                // CENTER_INSIDE.
                if (item.attachment.type == Attachment.Type.PHOTO) {
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    ImageLoader.getInstance().loadImage(
                        path,
                        imageView,
                        thumbBitmap.toPlaceholder()
                    )
                } else {
                    imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    imageView.setImageBitmap(thumbBitmap)
                }
            } else {
                // Invalid items still try to load their path. Until that load finishes, or if it
                // fails, the placeholder is the file thumbnail overlaid with "!".
                ImageLoader.getInstance().loadImage(
                    path,
                    imageView,
                    FileIcons.drawOver(thumbBitmap, "!").toPlaceholder()
                )
            }
            // check mode icon resource id
            if (modeIconRes != null) {
                // show symbol view
                imageViewSymbol.visible()
                imageViewSymbol.setImageResource(modeIconRes)
                imageViewSymbol.setColorFilter(ThemeColors.getIconColor())
                // check special circumstances when symbol icon is shown in hybrid mode
                if (filePathProvider.mode ==
                    PanelAttachments.Mode.HYBRID_MODE
                ) {
                    // The symbol is clickable only in hybrid mode and only when a symbol action
                    // was given. In edit mode it is just an indicator.
                    onSymbolClick?.let { onClick ->
                        imageViewSymbol.setOnClickListener {
                            onClick(imageView, item)
                        }
                    }
                }
            } else {
                imageViewSymbol.gone()
            }
            // provide callbacks
            imageView.tag = item
            // Callbacks receive the image button, not the row view.
            imageView.setOnClickListener {
                onItemClick(imageView, item)
            }
            imageView.setOnLongClickListener {
                onItemLongClick(imageView, item)
            }
        }
    }

    class GalleryDiffCallback : DiffUtil.ItemCallback<AttachmentMediaItem>() {

        /**
         * Items count as the same only when equal as whole objects. Contents compare the file name
         * alone, so a change in any other attachment field does not rebind the row.
         */
        override fun areItemsTheSame(oldItem: AttachmentMediaItem, newItem: AttachmentMediaItem) =
            oldItem == newItem

        override fun areContentsTheSame(
            oldItem: AttachmentMediaItem,
            newItem: AttachmentMediaItem
        ) = oldItem.attachment.fileName == newItem.attachment.fileName
    }
}
