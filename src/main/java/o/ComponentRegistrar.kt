package o

interface ComponentRegistrar {

    /**
     * read is private and defaults to returning its argument unchanged.
     */
    companion object {
        // identity mapping of a registrar
        private var read: (ComponentRegistrar) -> ComponentRegistrar = { registrar -> registrar }
    }
}
