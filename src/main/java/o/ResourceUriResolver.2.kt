/*
 * Turns a resource id into an android.resource URI for the host's package, or returns null when
 * the id names no resource.
 */
package o

import android.content.Context
import android.content.res.Resources
import android.net.Uri

class ResourceUriResolver : UriResolver<Int> {
    override fun resolve(resId: Int, host: ResourceHost): Uri? {
        return if (this.isValidResource(resId, host.context)) Uri.parse("android.resource://" + host.context.packageName + '/' + resId) else null
    }

    /**
     * getResourceEntryName throws NotFoundException for unknown ids, which counts as invalid.
     */
    private fun isValidResource(resId: Int, context: Context): Boolean {
        return try {
            context.resources.getResourceEntryName(resId) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
    }
}
