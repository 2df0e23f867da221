/*
 * Loads release news from an XML asset, preferring a file for the current language, and turns it
 * into rows inside a ViewGroup. getNews and insertNewsFromTo both go through getNewsFromTo, which
 * reads the bytes, works out a version range and runs NewsParser over them with Node. The parser
 * appends a NewsVersion to a list each time an in-range update tag closes. insertNews then
 * inflates one item view per version and one row per news item, and wires the link buttons to
 * IntentHelper.openUrl. A parse failure yields an empty list, never a partial one.
 */
package app

import o.Texts
import o.AppInfo
import o.IntentHelper
import o.IconSize
import o.Node
import o.NumberParser
import o.StringUtils
import o.SubheaderView
import icons.IconBuilder
import o.FabHelper
import o.ResourceUtils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.android.library.core.R
import o.LogCategory
import o.LogFormatter
import o.LogLevel

object NewsUtils {

    /**
     * Obtain all news since the current version that user has.
     */
    fun getNews(): List<NewsVersion> {
        // Passes the two AppInfo version codes as bounds, and getNewsFromTo leaves out the lower
        // bound unless both are equal.
        return getNewsFromTo(
                AppInfo.lastVersionCode(),
                AppInfo.versionCode())
    }

    /**
     * Get news that are between App "from" service version
     * and App "to" service version.
     */
    private fun getNewsFromTo(
            from: Int,
            to: Int
    ): List<NewsVersion> {

        // log
        LogCategory.default.apply {
            // The message is built and logged only when the default category's minimum priority
            // lets DEBUG through.
            if (minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null,
                        LogFormatter.format(this, null),
                        "getNewsFromTo($from, $to)")
            }
        }

        // obtain names of localized and default file
        val nameBase = ResourceUtils.getString(R.string.param_assets_news_file_name)
        // The language suffix goes between the base name and the extension, so a base of "news"
        // with language "de" gives "various/news_de.xml".
        val nameLocale = "various/${nameBase}_${Locales.languageCode()}.xml"
        val nameDefault = "various/$nameBase.xml"

        // load data, fall back to default file
        var data = AssetUtils.readBytes(nameLocale)
        // An empty read counts as a missing localized file, so the un-suffixed default asset is
        // tried instead.
        if (data.isEmpty()) {
            data = AssetUtils.readBytes(nameDefault)
        }

        // parse data
        val tmp = ArrayList<NewsVersion>()
        // If both reads come back empty, nothing is parsed and an empty list is returned.
        if (data.isNotEmpty()) {

            // have specified range of news ? ("==" means selected news only)
            val range = if (from == to) { from..to } else { (from + 1)..to }
            // isLatest lets the parser stop at the first update whose id is below from. Any update
            // tags after that point are skipped, so this is correct only when the asset lists
            // updates in descending id order.
            val isLatest = (to == AppInfo.versionCode())

            // parse
            try {
                // The parser appends finished versions straight into tmp while it runs.
                Node(data)
                        .parse(NewsParser(range, isLatest, from, to, tmp))
            } catch (e: Exception) {
                LogCategory.default.apply {
                    if (minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(e,
                                LogFormatter.format(this, null),
                                "getNewsFromTo($from, $to)")
                    }
                }
                // This discards any versions appended before the exception, so callers get either
                // the full list or nothing.
                tmp.clear()
            }
        }
        return tmp
    }

    /**
     * Insert news from specified range into view
     * @param view the view where news should be inserted
     * @param from number of first version
     */
    fun insertNewsFromTo(
            context: Context,
            view: ViewGroup,
            from: Int,
            to: Int
    ) {
        // Parsing and view inflation both run on the calling thread, and views are added here, so
        // this has to be called on Android's UI thread.
        insertNews(context, view, getNewsFromTo(from, to))
    }

    /**
     * Insert news into view
     * @param view the view where news should be inserted
     * @param news news to be inserted
     */
    fun insertNews(
            context: Context,
            view: ViewGroup,
            news: List<NewsVersion>
    ) {
        // get layout inflater
        val inf = LayoutInflater.from(context)

        // log
        LogCategory.default.apply {
            if (minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null,
                        LogFormatter.format(this, null),
                        "insertNews($context, $view, ${news.size}")
            }
        }

        // got through news
        for (r in news) {
            // prepare view
            val itemView = inf.inflate(R.layout.view_news_version_item, view, false)

            // check if we have any text
            val isLast = news.last() == r
            // A version with an empty name hides its whole header block, so neither subheader is
            // filled.
            val isEmpty = (r.name.isEmpty())

            // update subheaders
            if (isEmpty) {
                val llEmpty = itemView.findViewById<View>(R.id.linear_layout_ll01)
                FabHelper.hide(llEmpty)

            } else {
                // fill view
                itemView.findViewById<SubheaderView>(R.id.subheader_name).apply {
                    // The separator line is left off for the last version only. isLast compares
                    // with news.last() by reference, because NewsVersion does not override equals.
                    drawLine = !isLast
                    text = r.name
                }

                // fill time
                itemView.findViewById<SubheaderView>(R.id.subheader_time).apply {
                    drawLine = !isLast
                    // ifBlank turns a whitespace-only time into an empty string.
                    text = r.time.ifBlank { "" }
                }
            }

            val url = r.url
            val buttonUrl = itemView.findViewById<Button>(R.id.button_version_news)
            // The version-level button is wired only when the version has a URL; otherwise it is
            // hidden.
            if (Texts.isNotEmpty(url)) {
                // update button state
                buttonUrl.setOnClickListener { v ->
                    openNewsLink(context, r, v)
                }
            } else {
                // hide view
                FabHelper.hide(buttonUrl)
            }

            // update sub-items
            val lItems = itemView.findViewById<LinearLayout>(R.id.linear_layout_news)
            val items = r.items
            // The loop uses an index because the padding of a title depends on whether it is the
            // first item.
            for (j in items.indices) {
                // get item itself
                val rItem = items[j]

                if (rItem.type == NewsItemType.TITLE) {
                    // prepare first padding
                    val topPadding = if (j == 0) { 0 } else {
                        ResourceUtils.getDimen(R.dimen.component_padding)
                    }

                    // The subheader is inflated without a parent, so addView on lItems supplies
                    // its layout params.
                    val vt = View.inflate(context, R.layout.styled_subheader_secondary, null) as SubheaderView
                    vt.text = rItem.displayText

                    // update padding and add view
                    vt.setPadding(ResourceUtils.getDimen(R.dimen.component_padding_full_with_icon),
                            topPadding,
                            vt.paddingRight,
                            ResourceUtils.getDimen(R.dimen.component_padding_half))
                    lItems.addView(vt)

                } else {
                    // normal view
                    val vItem = inf.inflate(R.layout.view_news_single_info_item, lItems, false)

                    // init elements
                    val vIcon = vItem.findViewById<ImageView>(R.id.image_view_icon)
                    val vText = vItem.findViewById<TextView>(R.id.text_view_news)
                    val vUrl = vItem.findViewById<ImageButton>(R.id.image_button_url)

                    // fill view
                    vIcon.setImageDrawable(rItem.icon)
                    TextViewHelper.setText(vText, rItem.displayText, 0, false)
                    lItems.addView(vItem)

                    // update url
                    if (!Texts.isNotEmpty(rItem.url)) {
                        FabHelper.hide(vUrl)

                    } else {
                        IconBuilder
                                .create(R.drawable.ic_link)
                                .size(IconSize.BASIC)
                                .into(vUrl)

                        // update url state
                        vUrl.setOnClickListener { v ->
                            openInfoLink(context, rItem, v)
                        }
                        FabHelper.show(vUrl)
                    }
                }
            }

            // add new item
            view.addView(itemView)
        }

        // log
        LogCategory.default.apply {
            if (minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null,
                        LogFormatter.format(this, null),
                        "    insert done")
            }
        }
    }

    /**
     * Opens the version's URL; the clicked view is passed in but not read.
     */
    private fun openNewsLink(
            ctx: Context,
            news: NewsVersion,
            view: View
    ) {
        IntentHelper.openUrl(ctx, news.url)
    }

    /**
     * Opens the URL of a single news item through IntentHelper.
     */
    private fun openInfoLink(
            ctx: Context,
            news: NewsVersion.NewsItem,
            view: View
    ) {
        IntentHelper.openUrl(ctx, news.url)
    }

    /**
     * Parser for news
     */
    class NewsParser(
            private val range: IntRange,
            private val isLatest: Boolean,
            private val from: Int,
            private val to: Int,
            private val result: ArrayList<NewsVersion>
    ) : Node.NodeHandler {

        /**
         * True only between the start and end tags of an update whose id lies in range; only then
         * are li items collected.
         */
        private var isInRange = false
        /**
         * The last update that had both a name and a time. An update missing either attribute
         * never replaces it, but isInRange is already false at that point, so its li items are
         * dropped.
         */
        private var current: NewsVersion? = null

        override fun onStartTag(objAttr: Node, tagName: String): Boolean {
            if (StringUtils.isEqual(tagName, "update")) {
                val versionName = objAttr.attribute("name")
                val versionTime = objAttr.attribute("time")
                if (versionName != null && versionTime != null) {

                    // prepare new update
                    val id = NumberParser.parseInt(objAttr.attribute("id"))
                    val url = objAttr.attribute("url")
                    // isInRange is decided just below from the parsed id, before the early-stop
                    // check.
                    val update = NewsVersion(versionName, id, versionTime, url)

                    // check if we started parsing updates
                    isInRange = (id in range)

                    // check if this is end of unneeded parsing
                    if (isLatest && (id < from)) {
                        LogCategory.default.apply {
                            if (minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(null,
                                        LogFormatter.format(this, null),
                                        "getNewsFromTo($from, $to), " +
                                                "older version $id detected, parsing stopped")
                            }
                        }
                        // Returning false stops the parse. With from=5 and isLatest set, reaching
                        // an update with id 4 ends parsing there.
                        return false
                    }

                    // update current
                    current = update
                }

            } else if (StringUtils.isEqual(tagName, "li")) {
                // li tags outside an in-range update are ignored. The element's value becomes the
                // item text, and a missing url attribute becomes "" because addItem needs a
                // non-null URL.
                if (isInRange) {
                    val url = objAttr.attribute("url") ?: ""
                    current?.addItem(objAttr.value(), url)
                }
            }
            return true
        }

        override fun onEndTag(objAttr: Node, tagName: String): Boolean {
            // close old news
            if (StringUtils.isEqual(tagName, "update")) {
                // A version joins result only when its closing tag is reached while it is in
                // range; the flag is reset here so later li tags are not attached to it.
                if (isInRange) {
                    isInRange = false
                    current?.let {
                        result.add(it)
                    }
                }
                return true
            }
            // Returns false only at the closing document tag, which ends handling there.
            return tagName != "document"
        }

        override fun onFinish(wasStopped: Boolean) {}
    }
}
