/*
 * Builds a page's bounds from the positions of its start and end indices, and tests inclusively
 * whether packed coordinates fall inside.
 */
package o

fun boundsOf(pager: PagingEntity): PageBounds {
    val lookup = PageLookup.find(pager)
    val topLeft = pager.positionAt(lookup.startIndex())
    val bottomRight = pager.positionAt(lookup.endIndex())
    return RangeFactory.create(topLeft, bottomRight)
}

fun contains(area: PageBounds, coords: Long): Boolean {
    return area.minX() <= coords.toX() && coords.toX() <= area.maxX() &&
            area.minY() <= coords.toY() && coords.toY() <= area.maxY()
}
