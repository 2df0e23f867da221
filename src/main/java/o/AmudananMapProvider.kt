package o

class AmudananMapProvider(id: Int) : OnlineMapProvider(id) {

    init {

        // This provider is disabled, unlike the other providers here, which are visible.
        visibility = Visibility.DISABLED
        tileSize = 16
        storageId = 23

        // basic data
        providerName = "Amudanan"

        // specific initialization
        val urlTemplate: String = when (id) {
            // Each branch sets the name and yields the URL template as the value of the when.
            TYPE_1 -> {
                // basic data
                name = "Topo"

                // return URL template
                "http://amudanan.co.il/tiles/I50_0908_4b/Z{z}/{x}/{y}.png"
            }
            TYPE_2 -> {
                // basic data
                name = "Tracks"

                // return URL template
                "http://amudanan.co.il/tiles/shvilimTrans_0907/Z{z}/{x}/{y}.png"
            }
            TYPE_3 -> {
                // basic data
                name = "PEF-1880"

                // return URL template
                "http://amudanan.co.il/tiles/PEF_0/Z{z}/{x}/{y}.png"
            }
            else -> throw IllegalArgumentException("Unsupported provider: $id")
        }

        // The same template goes to both tileConfig and loader; all three templates use plain
        // http.
        tileConfig.setUrl(urlTemplate, "{z}-8")
        loader.setUrl(urlTemplate, "{z}-8")
    }

    /**
     * Only ids 190 to 192 are accepted; any other id throws in init.
     */
    companion object {

        /**
         * Type of provider definition.
         */
        const val TYPE_1 = 190

        /**
         * Type of provider definition.
         */
        const val TYPE_2 = 191

        /**
         * Type of provider definition.
         */
        const val TYPE_3 = 192

    }
}
