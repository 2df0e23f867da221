package o

/**
 * Callbacks of the feature screen's map ([ItemDetailActivity]): the map there shows one feature
 * and follows neither the location nor touches; it logs when it is shown and left.
 */
class DetailMapCallback : SessionCallbacks {

    override fun onMapLoaded() {
        app.Logger4.d("DetailMapCallback", "onMapLoaded()")
    }

    override fun onMapUnloaded() {
        app.Logger4.d("DetailMapCallback", "onMapUnloaded()")
    }
}
