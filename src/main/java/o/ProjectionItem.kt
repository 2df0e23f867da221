package o

/**
 * Row of the coordinate system picker: a projection (its code as the ID, its name and
 * description), or the header of a region.
 */
open class ProjectionItem(code: Int) : SpinnerItem(code.toLong()) {

    companion object headers {

        /** Header row of the region [region]. */
        @JvmStatic
        fun create(region: CharSequence): ProjectionItem = ProjectionItem(-1).apply {
            title = region
            isHeader = true
        }
    }
}
