/*
 * Builds the request URL for the rest/products/updates path and turns the response into a list of
 * StreamProvider objects. build passes two comma-joined lists, item ids and version ids, to the
 * URL builder, taken from the stored item versions. parse only delegates to parseItems.
 */
package o

/**
 * Request for the product updates REST endpoint and parser of its response.
 */

class SurfaceLifecycle : ClipBounds {

    override fun parse(av: ValueMap): Any? {
        return parseItems(av)
    }

    override fun build(): bBD {

        val builder = UrlFactory.create("rest", "products", "updates")

        // A null or empty version list returns the bare URL with neither itemIds nor versionIds.
        val versions = StringArrayTransform.instance.itemVersions()
            ?.takeIf { it.isNotEmpty() }
            ?: return builder.write()

        val itemIdsString = StringBuilder()
        val versionIdsString = StringBuilder()

        // A comma goes only between entries, so pairs (1,10) and (2,20) give "1,2" and "10,20",
        // keeping both lists index-aligned.
        versions.forEach { (productItemId, productVersionId) ->

            if (itemIdsString.isNotEmpty()) {
                itemIdsString.append(",")
            }
            itemIdsString.append(productItemId)

            if (versionIdsString.isNotEmpty()) {
                versionIdsString.append(",")
            }
            versionIdsString.append(productVersionId)
        }

        builder.IconCompatParcelizer("itemIds", itemIdsString.toString())
        builder.IconCompatParcelizer("versionIds", versionIdsString.toString())

        return builder.write()
    }

    fun parseItems(av: ValueMap): List<StreamProvider> {
        val products = ArrayList<StreamProvider>()

        // A missing "items" array yields an empty list; an element that is not a ValueMap throws
        // ClassCastException.
        for (productObj in MapBuilder.getArray(av, "items") ?: return products) {
            products.add(StreamProvider(productObj as ValueMap))
        }
        return products
    }

}
