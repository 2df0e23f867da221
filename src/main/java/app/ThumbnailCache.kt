/*
 * A single shared image cache whose directory comes from AppDirectories IMAGES_INT.
 */
package app

import java.io.File

object ThumbnailCache : ImageCache() {

    override fun createCacheDir(): File? {
        return AppDirectories.getFile(AppDirectories.Keys.IMAGES_INT)
    }
}
