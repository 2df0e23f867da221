package o

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dradenia.locus.core.R

/**
 * List of supported flags for POI and record items from database.
 */
enum class ItemFlag constructor(private val textId: String, @StringRes val titleRes: Int, @DrawableRes val iconRes: Int) {

    /** Record is suitable for families with children and infants. */
    CHILDREN_FRIENDLY("children_friendly",
            R.string.item_flag_children_friendly,
            R.drawable.ic_symbol_children_friendly),

    /** Indication that free drinking water is available. */
    DRINKING_WATER("drinking_water",
            R.string.item_flag_drinking_water,
            R.drawable.ic_symbol_drinking_water),

    /** Indication that place is accessible by public transport. */
    PUBLIC_TRANSPORT("public_transport",
            R.string.item_flag_public_transport,
            R.drawable.ic_type_public_transport),

    /** Indication that food and drinks are sold directly. */
    REFRESHMENTS("refreshments",
            R.string.item_flag_refreshments,
            R.drawable.ic_symbol_refreshment)
}
