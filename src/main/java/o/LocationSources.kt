package o

/** Location sources the app can switch to. */
object LocationSources {

    /** [source] is a joined receiver, one [GpsSourceManager.setSourceGnss] finds by its id. */
    fun isSupported(source: LocationSource): Boolean =
        GpsSourceManager.ExternalSources.findSource(source.getId()) != null
}
