@file:JvmName("MapDescriptionBuilder")

package o

import android.graphics.Bitmap
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import java.io.File

// Helper functions for building a description for map items in lists.

/**
 * Get important information from [OnlineMapProvider] and encapsulate them
 * into standard representation interpretable by lists.
 * @param source map source for retrieving information.
 * @param id optional ID to be set.
 * @return [MapItemInfo] object with filled information.
 */
fun providerDescription(source: OnlineMapProvider, id: Long = source.id.toLong()): MapItemInfo =
        MapItemInfo(id).apply {
            // the built OnlineMapProvider's name is its provider's; the map's name is its full name
            title = source.getFullName()
            subtitle = source.description
            icon = source.icon
            bind(source)
        }

/**
 * Get important information from [MapSourceInfo] and encapsulate them into standard
 * representation interpretable by lists.
 *
 * @param source map source for retrieving information.
 * @param id optional ID to be set.
 * @return [MapItemInfo] object with filled information.
 */
@JvmOverloads
fun sourceDescription(source: MapSourceInfo, id: Long = 0): MapItemInfo {
    // With no layers the item gets only a placeholder title: no subtitle, icon or binding.
    // (the built MapSourceInfo's layers are its zoom levels)
    if (source.zoomLevels.isEmpty()) {
        return MapItemInfo(id).apply {
            title = ResourceHelper.getString(R.string.no_data_in_list)
        }
    }

    // prepare root source
    val root = File(source.path)

    // prepare item
    val mii = MapItemInfo(id).apply {
        title = source.name
        // the built MapSourceInfo has no description: its map title (name is the file's)
        subtitle = source.title
        bind(source)
    }

    // prepare secondary variables
    val identifier = mii.title.toString()
    // Holds either a drawable resource id or a loaded image; null means no logo found yet.
    var drawable: Any? = null
    var processed = false

    // check passed directory
    if (root.isDirectory) {
        // Directory names match case-insensitively; a match sets title and logo and skips the name
        // checks below.
        when {
            // compass.pl
            root.name.equals("compass.pl", true) -> {
                mii.title = "Compass.pl"
                drawable = ResourceUtils.getDrawable(R.drawable.var_logo_compass_pl)
                processed = true
            }

            // OS
            root.name.equals("ordnance_survey", true) -> {
                mii.title = "Ordnance Survey"
                drawable = ResourceUtils.getDrawable(R.drawable.var_logo_ordance_survey)
                processed = true
            }

            // Prahou na kole
            root.name.equals("Prahou_na_kole", true) -> {
                mii.title = "Prahou na kole"
                drawable = ResourceUtils.getDrawable(R.drawable.var_logo_prahou_na_kole)
                processed = true
            }
        }
    }

    // extract known variables
    if (!processed) {
        // These only rename the title; the icon is still chosen by the steps below.
        when {
            identifier.equals("map5.nl", true) -> {
                mii.title = MapProviderNames.getName(111)
            }

            identifier.equals("outdooractive - summer", true) -> {
                mii.title = MapProviderNames.getName(230)
            }

            identifier.equals("outdooractive - winter", true) -> {
                mii.title = MapProviderNames.getName(231)
            }

            identifier.equals("swisstopo - hiking trails", true) -> {
                mii.title = MapProviderNames.getName(221)
            }
        }
    }

    // attempt to find description and logo
    if (source.providerId > 10) {
        // subtitle
        if (mii.subtitle.isEmpty()) {
            // The provider name is used only when the source has no subtitle of its own.
            mii.subtitle = MapProviderNames.getName(source.providerId)
                    .style(color = ThemeColors.textSecondary())
        }

        // icon
        val provider = MapProviderRegistry.get(source.providerId)
        // A registered provider's icon replaces any logo set above, including the directory logos.
        if (provider != null) {
            drawable = provider.icon
        }
    }

    // set custom logo
    if (drawable == null) {
        // Only checked when nothing else gave a logo. A String is read as an image file path, an
        // Int as a resource id, and other types are ignored.
        when (val extra = source.extra) {
            // logo stored in a file
            is String -> {
                drawable = BitmapTools.fromBytes(FileUtils2.readBytes(File(extra)))
            }

            // logo defined by resource
            is Int -> {
                drawable = ImageResources.getImage(extra).getDrawable()
            }
        }
    }

    // if we have no special drawable, set default
    mii.icon = drawable ?: R.drawable.ic_map

    return mii
}

/**
 * Get bitmap described meaning of map source, if there is any.
 */
fun sourceBitmap(source: MapSourceInfo): Bitmap? {
    // Falls back to the source name, loaded with the second flag set, when the option gives no
    // bitmap.
    return IconLoader.getFlagBitmap(source.getParam("areaSec"), false)
            ?: IconLoader.getFlagBitmap(source.name, true)
}

/**
 * Get bitmap described meaning of map source, if there is any.
 */
fun mapSourceBitmap(source: MapSource): Bitmap? {
    // Same fallback as above, but tries the URL first.
    // the built MapSource has no URL: its country or region (subCategory) names the flag
    return IconLoader.getFlagBitmap(source.subCategory, false)
            ?: IconLoader.getFlagBitmap(source.name, true)
}

/**
 * Prepare title and subtitle descriptions for simple provider.
 * @param source source to process.
 * @return prepared item.
 */
fun simpleDescription(source: ProviderSimple): MapItemInfo =
        MapItemInfo(0L).apply {
            title = source.name

            // Only WMS, WMTS and WFS get a subtitle and icon; other types show just the title.
            when (source.type) {
                Type.WMS -> {
                    subtitle = "WMS"
                    icon = R.drawable.ic_wms
                }

                Type.WMTS -> {
                    subtitle = "WMTS"
                    icon = R.drawable.ic_wmts
                }

                Type.WFS -> {
                    subtitle = "WFS"
                    icon = R.drawable.ic_wfs
                }

                else -> {}
            }

            bind(source)
        }
