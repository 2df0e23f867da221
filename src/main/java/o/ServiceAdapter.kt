/*
 * Fills the rows of the service search list. The view hook sets a multiline display of up to 4
 * lines and inflates the extra-info layout at the bottom of the row. The item hook then fills that
 * layout with three things: an info icon tinted by availability, a star rating with its count, and
 * tag chips. Item binding depends on the ServiceItem that ItemInitializer stores in the row's
 * extra.
 */
package o

import android.content.Context
import app.AppColors
import icons.IconBuilder
import android.widget.ImageView
import android.widget.TextView
import com.dradenia.locus.core.R

class ServiceAdapter(context: Context, items: List<ListItem>) : TagChipBinderBase(context, items) {

    override fun onBindHeader(view: ListItemView) {
        view.setDisplayMode(1)
        view.setMultiline(true, 4)
        view.setBottomExtra(view.inflateInfo(R.layout.wsl_adapter_service_extra, false))
    }

    override fun onBindItem(holder: ListItemView, item: ListItem, position: Int) {
        // The cast throws if extra is missing or holds another type.
        val serviceItem = item.extra!! as ServiceItem
        val layout = holder.getInfoContainer()
        val tint = when (serviceItem.availability) {
            Availability.GREEN -> {
                AppColors.colorGreen
            }
            Availability.ORANGE -> {
                AppColors.colorOrange
            }
            Availability.RED -> {
                AppColors.colorRed
            }
        }
        IconBuilder.create(R.drawable.ic_info)
            .tint(tint)
            .size(IconSize.SMALL)
            .into(layout, R.id.image_view_availability)

        // Rating views show only when at least one rating exists; for example, a count of 5 shows
        // "(5)", while a count of 0 hides all three views and leaves their old icon and text
        // untouched.
        val hasCount = serviceItem.ratingCount > 0
        val textViewRating = layout.findViewById<TextView>(R.id.text_view_rating)
        val imageViewRating = layout.findViewById<ImageView>(R.id.image_view_rating)
        val textViewRatingCount = layout.findViewById<TextView>(R.id.text_view_rating_count)
        if (serviceItem.ratingCount > 0) {
            imageViewRating.setImageResource(
                StarRatingIcons.resourceFor(
                    serviceItem.rating.toFloat()
                )
            )
            textViewRatingCount.text = "(${serviceItem.ratingCount})"
        }
        textViewRating.setVisible(hasCount)
        imageViewRating.setVisible(hasCount)
        textViewRatingCount.setVisible(hasCount)

        val textViewTags = layout.findViewById<TextView>(R.id.text_view_tags)
        val chipGroupTags = layout.findViewById<TagIconGroup>(R.id.chip_group_tags)
        // ServiceManager chooses how the tags are split between the text view and the chip group.
        ServiceManager.bindTags(textViewTags, chipGroupTags, serviceItem.tags)
    }


}
