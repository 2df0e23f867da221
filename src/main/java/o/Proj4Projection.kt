package o

import org.proj4.Projections

/**
 * Projected coordinate system given by its proj4 definition. Its coordinates go to and come from
 * the transformation as they are.
 */
class Proj4Projection(def: String) : Projections() {

    init {
        definition = def
    }

    override fun projectForward(data: ProjectionData) {
    }

    override fun projectInverse(data: ProjectionData) {
    }
}
