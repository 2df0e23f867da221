/*
 * Extends the base setup with GIS-specific handlers, library license entries and initialization
 * steps. createHandlers fills a new OAuthExpectationFailedException with ten handlers in a fixed
 * order and returns that same holder. registerLibraries calls the superclass first and then
 * appends thirteen more entries. initialize runs the superclass first, then adds missing default
 * WMS providers and initializes ServicesInitializer; only when the activity is a MainActivityGis
 * does it also bind it, register it as a DragEndListener and initialize NamespaceDecorator.
 */
package app
import o.ResourceUtils

import com.dradenia.locus.gis.core.MainActivityGis

/**
 * Base setup of the GIS variant of the application.
 */
abstract class GisAppSetup(
        mainActivity: DateTransform
) : CurrencyTransform(mainActivity) {

    /**
     * The with block ends with this, so the caller gets the holder with every handler below
     * already added.
     */
    override fun createHandlers(): OAuthExpectationFailedException = with(OAuthExpectationFailedException()) {
        // add handlers
        addHandler(DateHandler())
        addHandler(MatchTypeHandler())
        addHandler(FileTransform())
        addHandler(DoubleTransform())
        addHandler(DateFormatHandler())
        addHandler(GregorianCalendarTransform())
        addHandler(FloatTransform())
        addHandler(RenderEffectHandler())
        addHandler(ScrollBarFadeHandler())
        addHandler(DefaultMatcher())

        // return result
        this
    }

    override fun registerLibraries() {
        super.registerLibraries()

        LibraryRegistry.apply {
            add(LibraryLicenses.locus())
            add(LibraryLicenses.moshi())
            add(LibraryLicenses.twemoji())
            add(LibraryLicenses.kotlin())
            add(LibraryLicenses.okhttp())
            add(LibraryLicenses.okio())
            add(LibraryLicenses.retrofit2())
            add(wildMagic())
            add(LibraryLicenses.mapDataStore())
            add(LibraryLicenses.mapDataStoreExtension())
            add(LibraryLicenses.anitho())
            add(LibraryLicenses.exoPlayer())
            add(LibraryLicenses.signatureMarker())
        }
    }

    override fun initialize(
            mainActivity: BigIntegerTransform
    ) {
        super.initialize(mainActivity)
        addQueueItemsFromSettings()

        // Runs for every activity type, before the GIS-only steps below.
        ServicesInitializer.initialize()

        // special initialization only for Gis mode
        if (mainActivity is MainActivityGis) {
            GisActivityBinder.bind(mainActivity)
            GisListenerRegistry.register(mainActivity as DragEndListener)
            NamespaceDecorator.initialize()
        }
    }

    /**
     * Add default WMS services that are missing in the list of WMS providers.
     */
    private fun addQueueItemsFromSettings() {
        // Does nothing unless the default-WMS flag is on and ResourceHolder reports code 144.
        if (FeatureFlags.defaultWmsEnabled().value()) {
            when (ResourceHolder.currentCode()) {
                144 -> {
                    // get default WMS ids
                    val wmsQueue: String = ResourceUtils.get(com.dradenia.locus.core.gis.R.string.params_ws_wms_defaults)

                    // check if WMS is not in loaded WMS list - if not, add it
                    ListUtils.subset(wmsQueue.split("|"), 4)
                            .forEach { wmsId ->
                                if (WmsProvider.manager().providers().filter { it.id() == wmsId }.isEmpty()) {
                                    // An id is added only when no loaded provider has the same id;
                                    // for example, if a default id a already has a provider, a is
                                    // skipped and the others are still checked.
                                    WmsProvider.manager().addProvider(
                                            wmsId,
                                            save = false
                                    )
                                }
                            }
                }

                else -> {}
            }
        }
    }
}
