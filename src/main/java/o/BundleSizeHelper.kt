package o

import android.os.Bundle
import android.util.Size
import android.util.SizeF

/**
 * Puts sizes into a bundle for createBundle, as LocationResult does for binders.
 */
internal object BundleSizeHelper {
    @JvmStatic
    fun putSize(bundle: Bundle, key: String, value: Size?) {
        bundle.putSize(key, value)
    }

    @JvmStatic
    fun putSizeF(bundle: Bundle, key: String, value: SizeF?) {
        bundle.putSizeF(key, value)
    }
}
