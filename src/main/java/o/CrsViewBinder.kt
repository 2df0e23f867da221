package o

/**
 * Shows a coordinate reference system in a list row: its name, and its authority code below.
 */
object CrsViewBinder {

    fun bind(crs: CrsEntity, view: ListItemView) {
        view.setTextPrim(crs.name)
        val code = crs.authName?.let { n -> crs.authSrid?.let { "$n:$it" } ?: n } ?: "EPSG:${crs.srid}"
        view.setTextSec(code)
    }
}
