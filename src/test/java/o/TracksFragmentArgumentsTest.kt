package o

import android.os.Bundle
import o.TrackFragment.Companion.fromBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A track screen's fragment takes its track from the arguments it was given, in its stored form. */
@RunWith(RobolectricTestRunner::class)
class TracksFragmentArgumentsTest {

    @Test
    fun trackIsTakenFromTheArguments() {
        val track = Track2()
        track.id = 7L
        track.name = "Ridge walk"
        track.points.add(TrackPoint(49.5, 16.0).apply { time = 1000L })
        track.points.add(TrackPoint(49.501, 16.0).apply { time = 61000L })
        val args = Bundle()
        args.putByteArray(TrackFragment.ARG_TRACK, track.getAsBytes())

        val read = args.fromBundle()!!

        assertEquals(7L, read.id)
        assertEquals("Ridge walk", read.name)
        assertEquals(2, read.pointCount)
        assertEquals(61000L, read.getPoint(1).time)
        assertNull(Bundle().fromBundle())
    }
}
