package o

/**
 * Stand-in for the geocaching services (Geocaching.com, Opencaching) that the point screen logs a
 * visit to: no account is signed in, so no online log or field note is ever started or sent.
 */
object GcServiceManager {

    /** The service the user works with: here the one signed-out service. */
    @JvmStatic
    fun getActiveService(): GcService = GcService
}

object GcService {

    /** The service's wording of a text: the app's own string. */
    fun getText(resId: Int): CharSequence = AppContext.get().getText(resId)
}

/** The geocaching service's menu of the point screen: signed out, it starts nothing. */
class PointMenu {

    fun startLogVisit() {}

    fun startFieldNote() {}
}
