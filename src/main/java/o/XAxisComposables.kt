package o

object XAxisComposables {

    // composable lambda without any content
    internal var lambda: (getPreferredLanguageCode, Int) -> Unit = ListPreferenceEx.`MediaBrowserCompat$CustomActionResultReceiver`(
        -1131826196, false) { composer: getPreferredLanguageCode, changed: Int ->
        if ((changed and 11 == 2 && composer.addContentView())) {
            // No content is emitted; addMenuProvider runs only when changed and 11 equals 2 and
            // addContentView() is true.
            composer.addMenuProvider()
        }
    } as (getPreferredLanguageCode, Int) -> Unit
}
