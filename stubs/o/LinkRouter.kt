/*
 * Stand-in for the router of the app's own deep links carried in a dynamic link
 * (o/DeepLinkHandler.kt, handleDynamicLink: store items, OAuth codes, permission and route-file
 * links), which is left out of the build: the handlers it routes to exist nowhere. It routes no
 * link, so every deep link goes on to the program's general link handler (o.UriHandler).
 */
package o

import android.app.Activity
import android.net.Uri

object LinkRouter {

    val instance: LinkRouter
        get() = this

    /** True when the link was consumed here: never. */
    fun route(activity: Activity, link: Uri): Boolean = false
}
