package app

import o.AppActivity

/**
 * The app's own links. None is defined in this build, so no link is handled here.
 * (Guess from LinkHandler's use.)
 */
object CustomLinkHandler {

    fun handle(context: AppActivity, uri: String): Boolean = false
}
