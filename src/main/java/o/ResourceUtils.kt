package o

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import common.AppHolder

/**
 * Access to the application's resources (strings, booleans, integers, dimensions, colors and
 * drawables) by their id. The values are read from the application context held by [AppHolder].
 */
object ResourceUtils {

    /** Placeholder replaced by an image in [getSwithImage]. */
    private const val IMAGE_MARK = "\uFFFC"

    /** Context the resources are read from. */
    @JvmStatic
    val context: Context
        get() = AppHolder.application

    /** Application resources. */
    @JvmStatic
    val resources: Resources
        get() = context.resources

    // STRINGS

    /** Text of the string resource [resId]. */
    @JvmStatic
    fun getString(resId: Int): String = resources.getString(resId)

    /** Text of the string resource [resId] formatted with [args]. */
    @JvmStatic
    fun getString(resId: Int, vararg args: Any?): String = resources.getString(resId, *args)

    @JvmStatic
    operator fun get(resId: Int): String = getString(resId)

    @JvmStatic
    fun get(resId: Int, vararg args: Any?): String = getString(resId, *args)

    @JvmStatic
    fun getS(resId: Int): String = getString(resId)

    @JvmStatic
    fun getS(resId: Int, vararg args: Any?): String = getString(resId, *args)

    @JvmStatic
    fun s(resId: Int): String = getString(resId)

    @JvmStatic
    fun string(resId: Int): String = getString(resId)

    @JvmStatic
    fun text(resId: Int): String = getString(resId)

    @JvmStatic
    fun loadString(resId: Int): String = getString(resId)

    @JvmStatic
    fun getStringRes(resId: Int): String = getString(resId)

    @JvmStatic
    fun readText(resId: Int): String = getString(resId)

    @JvmStatic
    fun readString(resId: Int): String = getString(resId)

    @JvmStatic
    fun getByResId(resId: Int): String = getString(resId)

    @JvmStatic
    fun format(resId: Int, vararg args: Any?): String = getString(resId, *args)

    @JvmStatic
    fun formatS(resId: Int, vararg args: Any?): String = getString(resId, *args)

    @JvmStatic
    fun formatString(resId: Int, vararg args: Any?): String = getString(resId, *args)

    @JvmStatic
    fun getFormatted(resId: Int, vararg args: Any?): String = getString(resId, *args)

    @JvmStatic
    fun getFormattedString(resId: Int, vararg args: Any?): String = getString(resId, *args)

    @JvmStatic
    fun getSFormat(resId: Int, vararg args: Any?): String = getString(resId, *args)

    @JvmStatic
    fun getSFormatted(resId: Int, vararg args: Any?): String = getString(resId, *args)

    @JvmStatic
    fun getStringFormat(resId: Int, vararg args: Any?): String = getString(resId, *args)

    @JvmStatic
    fun getStringFormatted(resId: Int, vararg args: Any?): String = getString(resId, *args)

    /**
     * Text of the string resource named [name]; the name itself when no such string exists
     * (key strings hold their own name).
     */
    @JvmStatic
    fun getStringByName(name: String): String {
        val resId = resources.getIdentifier(name, "string", context.packageName)
        return if (resId == 0) name else getString(resId)
    }

    @JvmStatic
    fun resolveString(name: String): String = getStringByName(name)

    /** Same as [getStringByName]: a name (such as a theme layer's title) naming a string of the app gives its text. */
    @JvmStatic
    fun normalize(name: String): String = getStringByName(name)

    /** Name of a theme's style as shown: its text ([getStringByName]) with a capital first letter. */
    @JvmStatic
    fun formatStyleName(name: String): String =
        getStringByName(name).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }

    /** Same as [getStringByName]. */
    @JvmStatic
    fun resolve(name: String): String = getStringByName(name)

    /** [text] in double quotes. */
    @JvmStatic
    fun quote(text: String): String = "\"" + text + "\""

    /**
     * Text of the string resource [resId] with its first argument shown as the drawable
     * [drawableId].
     */
    @JvmStatic
    fun getSwithImage(resId: Int, drawableId: Int): CharSequence {
        val sb = SpannableStringBuilder(getString(resId, IMAGE_MARK))
        val index = sb.indexOf(IMAGE_MARK)
        val drawable = getDrawable(drawableId)
        if (index >= 0 && drawable != null) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            sb.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                index, index + IMAGE_MARK.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return sb
    }

    @JvmStatic
    fun getWithIcon(resId: Int, drawableId: Int): CharSequence = getSwithImage(resId, drawableId)

    @JvmStatic
    fun getStringWithIcon(resId: Int, drawableId: Int): CharSequence = getSwithImage(resId, drawableId)

    @JvmStatic
    fun getTextWithIcon(resId: Int, drawableId: Int): CharSequence = getSwithImage(resId, drawableId)

    @JvmStatic
    fun formatWithIcon(resId: Int, drawableId: Int): CharSequence = getSwithImage(resId, drawableId)

    // BOOLEANS

    /** Value of the boolean resource [resId]. */
    @JvmStatic
    fun getBoolean(resId: Int): Boolean = resources.getBoolean(resId)

    @JvmStatic
    fun getBool(resId: Int): Boolean = getBoolean(resId)

    @JvmStatic
    fun getB(resId: Int): Boolean = getBoolean(resId)

    @JvmStatic
    fun b(resId: Int): Boolean = getBoolean(resId)

    @JvmStatic
    fun read(resId: Int): Boolean = getBoolean(resId)

    @JvmStatic
    fun readBool(resId: Int): Boolean = getBoolean(resId)

    // INTEGERS

    /** Value of the integer resource [resId]. */
    @JvmStatic
    fun getInteger(resId: Int): Int = resources.getInteger(resId)

    @JvmStatic
    fun getInt(resId: Int): Int = getInteger(resId)

    @JvmStatic
    fun getI(resId: Int): Int = getInteger(resId)

    @JvmStatic
    fun i(resId: Int): Int = getInteger(resId)

    @JvmStatic
    fun integer(resId: Int): Int = getInteger(resId)

    @JvmStatic
    fun readInt(resId: Int): Int = getInteger(resId)

    // DIMENSIONS

    /** Value of the dimension resource [resId] in pixels. */
    @JvmStatic
    fun getDimension(resId: Int): Float = resources.getDimension(resId)

    @JvmStatic
    fun dimen(resId: Int): Float = getDimension(resId)

    /** Value of the dimension resource [resId] in whole pixels. */
    @JvmStatic
    fun getDimensionPixelSize(resId: Int): Int = resources.getDimensionPixelSize(resId)

    @JvmStatic
    fun getDimen(resId: Int): Int = getDimensionPixelSize(resId)

    @JvmStatic
    fun getDimenPx(resId: Int): Int = getDimensionPixelSize(resId)

    @JvmStatic
    fun dimenPx(resId: Int): Int = getDimensionPixelSize(resId)

    @JvmStatic
    fun getDimensionPx(resId: Int): Int = getDimensionPixelSize(resId)

    @JvmStatic
    fun getDimensionPixels(resId: Int): Int = getDimensionPixelSize(resId)

    @JvmStatic
    fun pixelSize(resId: Int): Int = getDimensionPixelSize(resId)

    // COLORS

    /** Value of the color resource [resId]. */
    @JvmStatic
    fun getColor(resId: Int): Int = ContextCompat.getColor(context, resId)

    /** Color of the theme attribute [attrId]. */
    @JvmStatic
    fun getAttrColor(attrId: Int): Int {
        val ta = context.obtainStyledAttributes(intArrayOf(attrId))
        try {
            return ta.getColor(0, 0)
        } finally {
            ta.recycle()
        }
    }

    @JvmStatic
    fun colorAttr(attrId: Int): Int = getAttrColor(attrId)

    @JvmStatic
    fun themeColor(attrId: Int): Int = getAttrColor(attrId)

    // DRAWABLES

    /** Drawable resource [resId]. */
    @JvmStatic
    fun getDrawable(resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    /** Name of the drawable resource [resId]. */
    @JvmStatic
    fun getDrawableName(resId: Int): String = resources.getResourceEntryName(resId)

    /** Same as [imageResId]. */
    @JvmStatic
    fun getDrawableId(name: String?): Int = imageResId(name)

    /** Id of the drawable resource named [name], 0 if there is none. */
    @JvmStatic
    fun imageResId(name: String?): Int {
        if (name.isNullOrEmpty()) {
            return 0
        }
        return resources.getIdentifier(name, "drawable", context.packageName)
    }

    @JvmStatic
    fun resourceId(name: String?): Int = imageResId(name)

    @JvmStatic
    fun hasBool(resId: Int): Boolean = getBoolean(resId)

    @JvmStatic
    fun dimenSize(resId: Int): Int = getDimensionPixelSize(resId)

    @JvmStatic
    fun getStringWithImage(resId: Int, drawableId: Int): CharSequence = getSwithImage(resId, drawableId)

    @JvmStatic
    fun getText(resId: Int, drawableId: Int): CharSequence = getSwithImage(resId, drawableId)

    @JvmStatic
    fun getResourceId(name: String?): Int = imageResId(name)

    /** [text] itself, for callers that hand over a text where a resource can stand. */
    fun getS(text: CharSequence): String = text.toString()

    /** Text named by a configured [name] (a string resource's name, or the text itself). */
    @JvmStatic
    fun getString(name: String): String = getStringByName(name)
}

/**
 * Texts of the resources, under the name these callers use: [ResourceUtils].
 */
typealias TextResources = ResourceUtils
