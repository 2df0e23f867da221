/*
 * Holds one version's news header and its items. Each NewsItem reads an optional prefix such as
 * "add:" from its text to pick a type. The type then chooses the item's icon and whether its text
 * is shown raw (titles) or passed through TextFormatter.
 */
package app

import o.Texts
import o.IconSize
import o.ThemeColors
import common.TextFormatter
import icons.IconBuilder
import android.graphics.drawable.Drawable
import com.dradenia.android.library.core.R

class NewsVersion internal constructor(
        val name: String,
        val id: Int,
        val time: String,
        val url: String?) {

    /**
     * Items enter only through addItem, which drops any item whose text ends up empty.
     */
    val items: MutableList<NewsItem> = ArrayList()

    /**
     * Add new item to news
     */
    fun addItem(
            text: String,
            url: String
    ) {
        val item = NewsItem(text, url)

        // add to race only if have any text
        if (item.hasText) {
            items.add(item)
        }
    }

    /**
     * Item for single news
     */
    class NewsItem(text: String, val url: String) {
        /**
         * The type stays UNDEFINED when there is no known prefix, and the icon then falls back to
         * the neutral small circle.
         */
        var type = NewsItemType.UNDEFINED
            private set
        private var text = ""

        val hasText: Boolean
            get() = Texts.isNotEmpty(text)

        val displayText: CharSequence
            get() {
                // Title text is returned as is; every other type is formatted by TextFormatter.
                if (type == NewsItemType.TITLE) {
                    return text
                }
                return TextFormatter.format(text)
            }

        val icon: Drawable?
            get() = when (type) {
                NewsItemType.ADDED -> IconBuilder
                        .create(R.drawable.ic_add_circle)
                        .tint(ThemeColors.colorPrimary())
                        .size(IconSize.BASIC)
                        .build()
                NewsItemType.REMOVED -> IconBuilder
                        .create(R.drawable.ic_minus_circle)
                        .tint(ThemeColors.current.secondary)
                        .size(IconSize.BASIC)
                        .build()
                NewsItemType.CHANGED -> IconBuilder
                        .create(R.drawable.ic_edit_circle)
                        .tint(ThemeColors.current.secondary)
                        .size(IconSize.BASIC)
                        .build()
                NewsItemType.FIXED -> IconBuilder
                        .create(R.drawable.ic_bug_check)
                        .size(IconSize.BASIC)
                        .build()
                NewsItemType.INFORMATION -> IconBuilder
                        .create(R.drawable.ic_info)
                        .tint(ThemeColors.colorPrimary())
                        .size(IconSize.BASIC)
                        .build()
                // Titles get an empty drawable with no size set.
                NewsItemType.TITLE -> IconBuilder
                        .create(R.drawable.var_empty)
                        .build()
                else -> IconBuilder
                        .create(R.drawable.ic_circle_small)
                        .tint(ThemeColors.getNeutral())
                        .size(IconSize.BASIC)
                        .build()
            }

        init {
            // Empty input leaves text as "", so hasText is false and the type stays UNDEFINED.
            if (Texts.isNotEmpty(text)) {
                this.text = text

                // check type
                val pos = text.indexOf(":")
                // pos > 0 means a leading colon is not treated as a prefix. "fix: crash" becomes
                // FIXED with text "crash" after trimming. An unknown prefix, as in "note: x", is
                // still stripped to "x", but the type stays UNDEFINED.
                if (pos > 0) {
                    // changed, fix string type
                    when (text.substring(0, pos)) {
                        "chg" -> type = NewsItemType.CHANGED
                        "add" -> type = NewsItemType.ADDED
                        "fix" -> type = NewsItemType.FIXED
                        "inf" -> type = NewsItemType.INFORMATION
                        "rem" -> type = NewsItemType.REMOVED
                        "title" -> type = NewsItemType.TITLE
                    }

                    // update string
                    this.text = text.substring(pos + 1)
                }

                // trim string
                this.text = this.text.trim { it <= ' ' }
            }
        }
    }
}
