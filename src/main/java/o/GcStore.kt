package o

import android.os.Bundle
import java.io.File

/**
 * Geocaching data of points kept beside the points database: the original location of a moved
 * geocache and its spoiler images (files in the spoilers folder, one subfolder per geocache code).
 * Listing, images and logs pages are offered only for the data a geocache carries.
 */
class GcStore private constructor() {

    /** [point], a geocache, was moved away from [original]; the original place is kept with it. */
    fun updateLocation(point: ProfileRecord, original: Location2) {
        point.setExtra("gcOriginalLocation", Location2(original))
    }

    /** Arguments of the listing page of [gc] (its short and long description), null without a listing. */
    fun findListing(gc: EventData?): Bundle? {
        val text = gc?.descriptions?.filter { it.isNotEmpty() }?.joinToString("\n")
        if (gc == null || text.isNullOrEmpty()) return null
        return WebViewFragment.dataArgs(gc.url, HtmlTextHelper.toHtmlDocument(text), true)
    }

    /** Arguments of the images page of [gc] (OfflineImages' images tab), null without images. */
    fun findImages(gc: EventData?): Bundle? =
        OfflineImages.generateImagesTab(gc).takeIf { it.isNotEmpty() }?.let { WebViewFragment.dataArgs(null, it, true) }

    /** Arguments of the logs page of [gc], null when it has no logs. */
    fun findLogs(gc: EventData?): Bundle? {
        if (gc == null || gc.logs.isEmpty()) return null
        return WebViewFragment.dataArgs(null, gc.logs.joinToString("<br/>") { it.toString() }, true)
    }

    /** Folder of the spoiler images of [point]'s geocache under [root], null if there is none. */
    fun importSpoilers(point: ProfileRecord, root: File, create: Boolean): File? {
        val code = point.getGeocache()?.code ?: return null
        val dir = File(root, code)
        return if (dir.isDirectory) dir else null
    }

    /** Folder of all spoiler images. */
    fun getSpoilerRoot(): File = File(StateHolder.instance.get().getSettings().getSpoilerRoot())

    companion object {
        @JvmField
        val instance = GcStore()
    }
}
