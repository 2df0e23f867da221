package o

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Stateless helpers; every input is passed per call.
 */
object AnnotationStrategy {

    /**
     * Hide action bar shadow to have same colors as a screen
     */
    @JvmStatic
    fun hideActionBarShadow(activity: AppCompatActivity) {
        val actionBar = activity.supportActionBar
        // Does nothing when the activity has no support action bar.
        actionBar?.elevation = 0f
    }

    /**
     * Get correct drawable with correct(styled) color.
     *
     * @param logiconResId icon resource
     * @param context      context used to resolve the color
     */
    fun getDrawableFor(logiconResId: Int, context: Context): Drawable {
        // Tinted with the on-primary color so the icon stays readable over primary-colored
        // surfaces.
        val drawable: Drawable = CompositeUnion.fromResource(logiconResId)
            .type(ConstructorScanner.DEFAULT)
            .color(getOnPrimaryColor(context))
            .build()
        return drawable
    }

    /**
     * Get correct drawable with correct(styled) color.
     *
     * @param actionBar    action bar whose themed context is used
     * @param logiconResId icon resource
     * @param widthDp      target width
     */
    fun getDrawableFor(actionBar: ActionBar, logiconResId: Int, widthDp: Int): Drawable {
        // prepare base drawable
        val context = actionBar.themedContext
        // The action bar's themed context is used, so colors resolve from its theme, which can
        // differ from the activity's.
        val drawable: Drawable = getDrawableFor(logiconResId, context)

        val ls = CompositeInlineMap(widthDp)
        ls.setStyle(CompositeList.DEFAULT.value())

        return ContactList.wrap(ls.compose(ContactList.wrap(drawable)))
    }

    /**
     * Get styled_primary_color from current skin
     */
    fun getPrimaryColor(context: Context): Int {
        // Resolved from the given context's theme, so different contexts can yield different
        // colors.
        return ThemeAttrs.getColor(
            com.dradenia.android.library.core.R.attr.colorPrimary,
            context
        )
    }

    /**
     * Get color for content drawn over the primary color from current skin
     */
    fun getOnPrimaryColor(context: Context): Int {
        return ThemeAttrs.getColor(
            com.dradenia.android.library.core.R.attr.colorOnPrimary,
            context
        )
    }
}
