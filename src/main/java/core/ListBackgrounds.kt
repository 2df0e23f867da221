package core

import android.graphics.drawable.Drawable
import com.dradenia.android.library.core.R
import o.ResourceUtils

/** Dividers a list made by [RecyclerViewBuilder] draws between its rows. */
object ListBackgrounds {

    /** The divider of a list whose rows have an icon. */
    fun getDefault(): Drawable? = ResourceUtils.getDrawable(R.drawable.var_divider_hor_list_icon)

    /** The divider across the whole width. */
    fun getAlternative(): Drawable? = ResourceUtils.getDrawable(R.drawable.var_divider_hor_full_width)
}
