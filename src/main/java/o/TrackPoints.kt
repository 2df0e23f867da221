package o

import androidx.recyclerview.widget.RecyclerView

/**
 * Setup of the lists of a track's values (the pages of the track screen).
 */
object TrackPoints {

    /** This object, under the name the pages use. */
    val get: TrackPoints
        get() = this

    /** Prepares [rv] for rows that don't change its size (it fills its page). */
    fun setup(rv: RecyclerView) {
        rv.setHasFixedSize(true)
    }
}
