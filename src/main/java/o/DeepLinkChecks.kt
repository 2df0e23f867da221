package o

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.OAuthServiceV1
import app.OAuthServiceV2

/** Checks of a route file's link before the link handler loads it ([DeepLinkHandler]). */
object ResultCodeHandler {

    /** `true` when [link] names a file the link handler can load (a web, file or content address with a path). */
    fun handle(activity: Activity, link: Uri): Boolean =
        link.scheme in listOf("http", "https", "file", "content") && !link.lastPathSegment.isNullOrEmpty()
}

/** Links that ask for one of the app's permissions ([DeepLinkHandler]). */
object PermissionChecker {

    /** `true` when [link] asked for a permission and was handled: the app's links carry no such request. */
    fun check(activity: Activity, link: Uri): Boolean = false
}

/** OAuth answers entered by hand as a link ([DeepLinkHandler]). */
object OAuthChecker {

    /** `true` when [link] is the callback an OAuth sign-in of the app waits for. */
    fun isOAuth(link: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        return OAuthServiceV1.isReferred(intent) || OAuthServiceV2.isReferred(intent)
    }
}

/** Setting keys of the XML files opened by a link ([DeepLinkHandler]). */
object XmlFileKeys {

    /** Key of the flag that the XML file [link] was offered to the app. */
    fun keyFor(link: String): String = "KEY_B_XML_FILE_$link"
}
