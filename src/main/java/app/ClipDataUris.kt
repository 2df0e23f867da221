package app

import android.content.ClipData
import android.content.Context
import android.net.Uri

/**
 * Files handed over in an intent's clip data. (o/FileResolver.kt, still left out, is the fuller
 * resolver; LinkHandler reads only the uris.)
 */
object FileResolver {

    fun getUris(context: Context, clipData: ClipData?): List<Uri> {
        clipData ?: return emptyList()
        return (0 until clipData.itemCount).mapNotNull { clipData.getItemAt(it).uri }
    }
}
