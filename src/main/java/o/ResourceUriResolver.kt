package o

import android.content.ContentResolver
import android.net.Uri

/**
 * Builds a key for a [Uri]; for Android resource URIs the current configuration is appended.
 */
class ResourceUriResolver : UrlRequest<Uri> {
    override fun resolve(model: Uri, options: LoadOptions): String {
        return keyFor(model, options)
    }

    fun keyFor(uri: Uri, options: LoadOptions): String {
        // Android resource URIs get the configuration key appended, so one URI gives different
        // keys under different configurations. All other schemes use the plain URI string.
        if (ContentResolver.SCHEME_ANDROID_RESOURCE == uri.scheme) {
            return uri.toString() + "-" + ConfigurationUtils.keyOf(
                options.getContext().getResources().getConfiguration()
            )
        }
        return uri.toString()
    }
}
