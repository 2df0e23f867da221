package o

/**
 * Row content naming the chosen GNSS source, or the internal receiver when none is set.
 */
class ResultReceiverWrapperLambda(private val gnssSource: setKeyline<Reflector>) : Function3<setOnConstraintsChanged, getPreferredLanguageCode, Int, Unit> {
    override fun invoke(scope: setOnConstraintsChanged, composer: getPreferredLanguageCode, changed: Int) {
        // Skip when nothing changed since the last composition
        if ((changed and 81) == 16 && composer.addContentView()) {
            composer.addMenuProvider()
        } else {
            setForceDarkBehavior.`MediaBrowserCompat$CustomActionResultReceiver`(setDownloadListener.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$CustomActionResultReceiver`(), ListPreferenceEx.read(composer, 2118834684, true, { c: getPreferredLanguageCode, i: Int ->
                if ((i and 11) == 2 && c.addContentView()) {
                    c.addMenuProvider()
                } else {
                    // Read inside the inner lambda, not at construction, so every run sees the
                    // current selection; null is allowed.
                    val reflector = setWebChromeClient.write(gnssSource)
                    // Without a selected source the internal GNSS is shown
                    setForceDark.RemoteActionCompatParcelizer(if (reflector != null) isAlgorithmicDarkeningAllowed.read(reflector.RemoteActionCompatParcelizer()) else isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.gis.R.string.pref_gnss_internal), 0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, c, isAlgorithmicDarkeningAllowed.write, 0, 4094)
                }
            }) as Function2<getPreferredLanguageCode, Int, Unit>, setDownloadListener.`MediaBrowserCompat$CustomActionResultReceiver`.read(), null, 0.0f, false, null, composer, 438, 120)
        }
    }
}
