package o

/**
 * Build-wide values of the app's look (see [BuildFlags] for the build switches).
 */
object Build {

    /**
     * Scale of toolbars and panel buttons against their dimension resources (see
     * PreferencesBackup.createSizes); 1 keeps the sizes as the resources define them.
     */
    @JvmField
    val uiScale: Float = 1.0f
}
