package o

data class HyphenBuilder(
        val url: String,
        val userToken: String)
{
    override fun toString(): String {
        return "WslGetService(url=$url, userToken=$userToken)"
    }

    /**
     * Object for search.
     *
     * @param types supported types for next search
     * @param longitude longitude for search
     * @param latitude latitude for search
     */
    data class Parser(
            val types: Array<InputAttribute>,
            val longitude: Double,
            val latitude: Double)
    {
        /**
         * Overridden so the types array prints its contents through contentToString rather than
         * the array reference.
         */
        override fun toString(): String {
            return "WslGetFeatured(types=${types.contentToString()}, longitude=$longitude, latitude=$latitude)"
        }
    }
}
