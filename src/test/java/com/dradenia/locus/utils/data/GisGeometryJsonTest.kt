package com.dradenia.locus.utils.data

import com.squareup.moshi.Moshi
import o.CoordinateConverter
import o.Coordinate
import o.Geometry
import o.GeometryContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A feature geometry stored in JSON through the app's Moshi adapter (Base64 of its WKB) is read
 * back with the same rings, area and bounds.
 */
@RunWith(RobolectricTestRunner::class)
class GisGeometryJsonTest {

    @Test
    fun polygonWithHoleSurvivesJson() {
        val f = CoordinateConverter()
        val polygon = f.createPolygon(
            arrayOf(Coordinate(0.0, 0.0), Coordinate(10.0, 0.0), Coordinate(10.0, 10.0), Coordinate(0.0, 10.0)),
            arrayOf(arrayOf(Coordinate(2.0, 2.0), Coordinate(4.0, 2.0), Coordinate(4.0, 4.0), Coordinate(2.0, 4.0))))
        val adapter = Moshi.Builder().add(UtilsJsonLco.MoshiAdapterGeometry()).build()
            .adapter(Geometry::class.java)

        val json = adapter.toJson(polygon)
        val back = adapter.fromJson(json) as GeometryContainer

        assertEquals(polygon, back)
        assertEquals(1, back.innerRingCount())
        assertEquals(96.0, back.area(), 1e-9)
        assertEquals(10.0, back.maxX(), 0.0)
        assertEquals("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 4 2, 4 4, 2 4, 2 2))", back.toWkt())
        assertTrue(back.contains(5.0, 5.0) && !back.contains(3.0, 3.0))
    }
}
