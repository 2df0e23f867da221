package o

import java.util.Locale

/** A location as a short label: latitude and longitude in degrees, for logs and lists. */
object LocationLabel : (Location2) -> CharSequence {

    override fun invoke(location: Location2): CharSequence =
        String.format(Locale.ROOT, "(%.6f, %.6f)", location.lat, location.lon)
}
