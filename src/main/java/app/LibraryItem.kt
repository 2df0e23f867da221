/*
 * Describes one library entry for a list: it collects web links, one license with the asset
 * holding its text, and text replacements for that asset. build turns it into a ListItem that
 * carries this object as its tag, and populate later fills a PopupMenuEx with one entry per link
 * and, if a license is set, one entry that opens its text. Configure the entry, either in the
 * constructor block or by calls, before build or populate. The license text is read and its
 * replacements applied only when the menu entry is clicked.
 */
package app
import o.ResourceUtils

import o.BaseActivity

import o.ListItem

import android.app.Activity
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import o.AssetLoader
import o.Dialogs
import o.IntentHelper
import com.dradenia.android.library.core.R
import java.util.Hashtable

class LibraryItem(
    val name: CharSequence,
    private val textRes: Int = R.string._no_text,
    block: ((LibraryItem) -> Unit)? = null
) {
    // list of links for this object
    private val links = ArrayList<Pair<String, String>>()

    // information about global license - one per object
    private var license: LicenseType = LicenseType.UNDEFINED

    // asset path to license description
    private var assetPath = ""

    // hold additional attributes variable based on custom replacements
    private val attributes = Hashtable<String, String>()

    /**
     * Runs after the property initializers above, so the block can already add links, a license
     * and attributes.
     */
    init {
        block?.invoke(this)
    }

    /**
     * Links are kept as title/url pairs in insertion order, and their order sets their menu ids.
     */
    fun addLink(url: String, title: String = ResourceUtils.getString(R.string.web_page)) {
        links.add(Pair(title, url))
    }

    /**
     * The asset defaults to the license's own path, so UNDEFINED gives an empty path.
     */
    fun setLicense(license: LicenseType, asset: String = license.asset) {
        this.license = license
        this.assetPath = asset
    }

    /**
     * Aliases: add(url) and setUrl append a link, while put and setPlaceholder replace an
     * attribute with the same key.
     */
    fun add(license: LicenseType) = setLicense(license)
    fun add(url: String) = addLink(url)
    fun setUrl(url: String) = addLink(url)
    fun put(key: String, value: String) = addAttribute(key, value)
    fun setPlaceholder(key: String, value: String) = addAttribute(key, value)

    fun addAttribute(key: String, value: String) {
        attributes[key] = value
    }

    fun build(): ListItem {
        val item = ListItem(0L)
        item.name = name
        // The subtitle stays empty when textRes is the default _no_text resource.
        item.subtitle = if (textRes != R.string._no_text) {
            ResourceUtils.getString(textRes)
        } else {
            ""
        }
        item.setTag(this)
        return item
    }

    /**
     * Attributes alone don't count; a license or at least one link is needed.
     */
    fun hasContent() = license != LicenseType.UNDEFINED || links.size > 0

    // ******************************************
    // ** POPULATE TO VIEW **
    // ******************************************

    fun populate(context: BaseActivity, container: PopupMenuEx) {
        // processing links
        links.forEach { item ->
            container.add(links.indexOf(item).toLong(), item.first, R.drawable.ic_www) {
                IntentHelper.openUrl(context, item.second)
                true
            }
        }

        // processing license
        if (license != LicenseType.UNDEFINED) {
            // The license entry has the fixed id 100, while link entries use their list positions
            // 0, 1 and so on.
            container.add(100L, license.title, R.drawable.ic_question_circle_outline) {
                // acquire license text
                var source = AssetLoader.instance.readAsset(assetPath)
                attributes.forEach { (key, value) ->
                    source = source.replace(key, value)
                }

                // ... and show license
                Dialogs.TextDialog.show(context as Activity, name, source)
                true
            }
        }
    }

    /**
     * This empty companion object lets extension functions be declared on LibraryItem.Companion.
     */
    companion object
}
